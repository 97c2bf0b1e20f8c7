/*
 * Shows a feedback form with a title and a content field. The submit button trims both, rejects an
 * empty one with a long toast, and only then calls sendWebData, which queues a Runnable on the
 * shared ToolUtil.executorService. A main-thread Handler turns message code 1001 into a failure
 * toast. Code 1002 gives a success toast and closes the screen.
 */
package com.zenritro.hezz2.business.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.util.ToolUtil;

public class SuggestActivity extends BaseActivity {

    private Button mBtnback, mSubmit;
    private EditText mTitle, mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature must be requested before setContentView, because Android throws if a window
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_suggest);
        initView();
    }

    private void initView() {
        mBtnback = (Button) findViewById(R.id.btn_back);
        mSubmit = (Button) findViewById(R.id.btn_submit);
        mTitle = (EditText) findViewById(R.id.tv_cardname);
        mContent = (EditText) findViewById(R.id.content);
        mBtnback.setOnClickListener(onClick);
        mSubmit.setOnClickListener(onClick);
    }

    /**
     * This is a field initialiser, so the listener already exists when onCreate runs initView and
     * attaches it to both buttons.
     */
    View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_submit:
                    // 提交意见
                    String title = mTitle.getText().toString().trim();
                    String content = mContent.getText().toString().trim();
                    // The title is checked before the content, so when both are blank only the
                    // title toast appears. Because of the trim above, input made only of
                    // whitespace counts as empty.
                    if (TextUtils.isEmpty(title)) {
                        Toast.makeText(SuggestActivity.this, "标题不能为空", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(SuggestActivity.this, "内容不能为空", Toast.LENGTH_LONG).show();
                        return;
                    }
                    sendWebData();
                    break;
                case R.id.btn_back:
                    finish();
                    break;
            }
        }
    };

    private void sendWebData() {
        // The Runnable runs on a pool thread rather than the UI thread. Any view change from it
        // must go through mHandler, because Android views may only be touched on the main thread.
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                String title = mTitle.getText().toString().trim();
                String content = mContent.getText().toString().trim();
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. Code 1001 leaves the form open so it can be sent again, while 1002 calls
     * finish after its toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1001://提交失败
                    Toast.makeText(SuggestActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                    break;
                case 1002://提交成功
                    Toast.makeText(SuggestActivity.this, "提交成功", Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        }
    };

}
