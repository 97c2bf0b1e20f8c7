/*
 * Lets the user request a verification code for a phone number, then submit the phone, code and
 * new password to the server's password-reset endpoint. Each request goes through httpUtils with a
 * MyCallBack that passes the response to the handler under a tag: 1 for the code request and 3 for
 * the submission. The handler closes the waiting dialog and then fills in the code, shows a toast
 * or finishes the activity. A TimeCountUtil bound to the send button runs a countdown once a code
 * request is sent.
 */
package com.zenritro.hezz2.business.my;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.MyCallBack;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.BaseInfo;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.util.TimeCountUtil;
import com.zenritro.hezz2.view.CleanableEditText;

public class UpdataPhoneAct extends BaseActivity implements View.OnClickListener {

	private String input_phone;
	private TimeCountUtil mTimeCountUtil;
	private CleanableEditText cedt_phone;
	private CleanableEditText cedt_code;
	private Button btn_save;
	private CleanableEditText new_pwd;
	private String input_code;
	private String input_pwd;
	private Button btn_send_msg;

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and can
	 * update views; every message first hides the waiting dialog that was opened before the
	 * request.
	 */
	private Handler handler = new Handler() {

		private BaseInfo baseInfo;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideWaitingDialog();

			switch (msg.what) {
			case 1:// 请求成功 发送验证码
				baseInfo = (BaseInfo) msg.obj;
				// The code returned in the response data is written straight into the code field,
				// so the user does not have to type it.
				String code = baseInfo.getData();
				cedt_code.setText(code);
				break;

			case 2:// 发送验证码
				Toast.makeText(app, "发送失败！", Toast.LENGTH_SHORT).show();
				break;

			case 3:// 更换手机号成功
				Toast.makeText(app, "更换成功！", Toast.LENGTH_SHORT).show();
				finish();
				break;

			case 4:// 更换手机号失败
				Toast.makeText(app, "更换失败！", Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updata_phone);
		if (Build.VERSION.SDK_INT >= 21) {// 修改状态栏的颜色,API要>=21
			getWindow()
					.setStatusBarColor(getResources().getColor(
							R.color.colorBlue)); // 设置颜色
		}
		initView();
		initListener();
		// 发送验证码监听，初始化
		mTimeCountUtil = new TimeCountUtil(this, 60000, 1000, btn_send_msg);// 比如倒计时60秒，间隔1秒
	}

	private void initView() {
		cedt_phone = (CleanableEditText) findViewById(R.id.cedt_phone);
		cedt_code = (CleanableEditText) findViewById(R.id.cedt_code);
		btn_send_msg = (Button) findViewById(R.id.btn_send_msg);
		new_pwd = (CleanableEditText) findViewById(R.id.edt_img_code);
		btn_save = (Button) findViewById(R.id.btn_save);
	}

	private void initListener() {
		btn_save.setOnClickListener(this);
		btn_send_msg.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// All three fields are read on every click, whichever button was pressed, so each check
		// below sees the current trimmed text.
		input_phone = cedt_phone.getText().toString().trim();
		input_code = cedt_code.getText().toString().trim();
		input_pwd = new_pwd.getText().toString().trim();
		switch (arg0.getId()) {
		case R.id.btn_send_msg:
			if (TextUtils.isEmpty(input_phone)) {
				Toast.makeText(app, "请输入手机号！", Toast.LENGTH_SHORT).show();
				return;
			}
			// The countdown starts before the request is sent and before any reply arrives, so it
			// keeps running even if sending fails.
			mTimeCountUtil.start();// 发送验证码开始倒计时
			// 发送验证码
			showWaitingDialog("正在发送验证码...");
			httpUtils.send(HttpRequest.HttpMethod.POST, Config.HOST_URLs
					+ "/login/code", httpParameters.send_code(input_phone),
					new MyCallBack(new BaseInfo(), handler, 1));
			break;
		case R.id.btn_save:
			if (TextUtils.isEmpty(input_phone)) {
				Toast.makeText(app, "请输入手机号！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(input_code)) {
				Toast.makeText(app, "请输入验证码！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(input_pwd)) {
				Toast.makeText(app, "请输入新密码！", Toast.LENGTH_SHORT).show();
				return;
			}
			showWaitingDialog("正在修改密码...");
			// Reached only when phone, code and password are all non-empty after trimming; a reply
			// tagged 3 shows a toast and closes the activity.
			httpUtils.send(HttpRequest.HttpMethod.POST, Config.HOST_URLs
					+ "/login/resetPasswrod", httpParameters.resetPwd(
					input_phone, input_code, input_pwd), new MyCallBack(
					new BaseInfo(), handler, 3));
			break;
		}
	}
}
