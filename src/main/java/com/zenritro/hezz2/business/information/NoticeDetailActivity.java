/*
 * Shows one Notice received as the Parcelable "data" extra: its title, its creation time and its
 * HTML content rendered as styled text. Without the extra it shows a toast and finishes before any
 * layout is set.
 */
package com.zenritro.hezz2.business.information;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.entity.Notice;
import com.zenritro.hezz2.util.DateUtil;

public class NoticeDetailActivity extends BaseActivity {

	private TextView tvTitle;
	private TextView tvCreateTime;
	private TextView tvContent;
	private Button btnBack;
	private Notice notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The check comes before setContentView, so a missing notice never inflates the layout.
		notice = (Notice) getIntent().getParcelableExtra("data");
		if (notice == null) {
			Toast.makeText(app.getApplicationContext(), R.string.data_error, Toast.LENGTH_LONG).show();
			finishActivity();
		} else {
			setContentView(R.layout.activity_notice_detail);
			tvTitle = (TextView) findViewById(R.id.notice_title);
			tvCreateTime = (TextView) findViewById(R.id.notice_createTime);
			tvContent = (TextView) findViewById(R.id.notice_content);

			tvTitle.setText(notice.getTitle());
			tvCreateTime.setText(DateUtil.formatDate(notice.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
			// Html.fromHtml turns the content's tags into styled spans rather than showing them as
			// raw markup.
			tvContent.setText(Html.fromHtml(notice.getContent()));
			btnBack = (Button) findViewById(R.id.btn_back);
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finishActivity();
				}
			});
		}
	}
}
