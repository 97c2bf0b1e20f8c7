/*
 * Changes the logged-in user's password through a direct HTTP PUT and then forces a new login. The
 * click listener checks that the two new entries match and hold no emoji, then sends the old and
 * new passwords as typed (trimmed) together with the user id, with a waiting dialog shown. The
 * callback decodes the reply as DataHelperNew.ResultOne; a resCode of 1 updates the "user_data"
 * preferences, tells the server the user is going offline, stops TrailMapService, opens
 * SplashActivity, clears the login user and closes every activity. Any other code shows the
 * server's message, and a transport failure only closes the dialog.
 */
package com.zenritro.hezz2.business.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ActivityManager;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.SplashActivity;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.EditTextUtil;

/**
 * 修改密码类
 */
public class EditPasswordV2Activity extends BaseActivity {

    /**
     * The "user_data" preferences, opened in onCreate before initView, so they exist before any
     * click can reach the callback.
     */
    private SharedPreferences mData;

    private TextView tvPs;
    private Button btnBack, btnEdit;
    private EditText etOldPwd, etNewPwd, etNewPwd2;

    View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_edit_pwd:
                    if (!etNewPwd.getText().toString().equals(etNewPwd2.getText().toString())) {
                        tvPs.setText("两次密码不相同！");
                        return;
                    }
                    if (EditTextUtil.isEmoji(etNewPwd.getText().toString())) {
                        tvPs.setText("密码不能为表情符号！");
                        return;
                    }

                    // The checks above use the untrimmed text while the values sent are trimmed,
                    // so "abc " typed twice passes and "abc" is sent.
                    String password = etNewPwd.getText().toString().trim();
                    String oldPassword = etOldPwd.getText().toString().trim();

                    RequestParams params = new RequestParams();
                    params.addBodyParameter("oldPassword", oldPassword);
                    params.addBodyParameter("newPassword", password);
                    params.addBodyParameter("id", user.getId());
                    showWaitingDialog("正在修改密码...");

                    // The callback runs when the request ends; both paths clear tvPs and hide the
                    // waiting dialog opened just above.
                    httpUtils.send(HttpRequest.HttpMethod.PUT, Config.HOST_URLs3 + "/uip/smUser/updatePassword", params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> objectResponseInfo) {
                            tvPs.setText("");
                            hideWaitingDialog();
                            DataHelperNew.ResultOne<String> stringResultOne = DataHelperNew.ResultOne.fromJson(objectResponseInfo.result, new TypeReference<DataHelperNew.ResultOne<String>>() {
                            });
                            // Only a resCode of exactly 1 counts as success; anything else shows
                            // getResMsg as a toast and stays on this screen.
                            if (stringResultOne.getResCode() == 1) {
                                Toast.makeText(mContext, "修改成功，请重新登录！", Toast.LENGTH_SHORT).show();
                                // Sets loginway_bycode only when isneed_temppwd is already true;
                                // otherwise that key is left as it was.
                                if (mData.getBoolean("isneed_temppwd", false)) {
                                    mData.edit().putBoolean("loginway_bycode", true).commit();
                                }
                                // Turns off save_pwd in every success case; each edit is written
                                // with commit, so it is stored before SplashActivity starts.
                                mData.edit().putBoolean("save_pwd", false).commit();

                                // Uses a Message obtained without a target handler, so no reply to
                                // this call is handled on this screen.
                                DataHelperNew.cancelUserOnline(Message.obtain());

                                Intent intent = new Intent(EditPasswordV2Activity.this, TrailMapService.class);
                                stopService(intent);

                                Intent logout = new Intent(EditPasswordV2Activity.this, SplashActivity.class);
                                startActivity(logout);

                                // The login user is cleared and all activities are closed after
                                // SplashActivity is started, so the login screen is what remains.
                                app.setLoginUser(null);
                                ActivityManager.getInstance().popAllActivity();
                            } else {
                                Toast.makeText(mContext, stringResultOne.getResMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            tvPs.setText("");
                            hideWaitingDialog();
                        }
                    });
                    break;

                case R.id.btn_back:
                    finishActivity();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setContentView(R.layout.activity_password_edit_v2);

        mData = getSharedPreferences("user_data", MODE_PRIVATE);

        initView();
    }

    public void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnEdit = (Button) findViewById(R.id.btn_edit_pwd);
        etOldPwd = (EditText) findViewById(R.id.et_oldpwd);
        etNewPwd = (EditText) findViewById(R.id.et_newpwd);
        etNewPwd2 = (EditText) findViewById(R.id.et_newpwd2);
        tvPs = (TextView) findViewById(R.id.tv_ps);

        btnEdit.setOnClickListener(onClick);
        btnBack.setOnClickListener(onClick);
    }
}
