/*
 * Counts down on a verification-code button: while the countdown runs, the button is disabled and
 * shows the seconds left, and when it ends the button is re-enabled with the resend label. The
 * caller starts it with CountDownTimer's start().
 */
package com.zenritro.hezz2.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 自定义验证码倒计时类
 */
public class TimeCountUtil extends CountDownTimer {
	
	private Button btn;
	private Activity mActivity;
	
	public TimeCountUtil(Activity mActivity, long millisInFuture, long countDownInterval, Button btn) {
		super(millisInFuture, countDownInterval);
		this.mActivity = mActivity;
		this.btn = btn;
	}

	@SuppressLint("NewApi")
	@Override
	public void onTick(long millisUntilFinished) {
		btn.setClickable(false);
		btn.setEnabled(false);
		// Integer division truncates, so 59,800 ms left shows 59.
		btn.setText(millisUntilFinished / 1000 + "秒后可重发");
	}

	@SuppressLint("NewApi")
	@Override
	public void onFinish() {
		btn.setText("重新获取验证码");
		btn.setClickable(true);
		btn.setEnabled(true);
	}

}
