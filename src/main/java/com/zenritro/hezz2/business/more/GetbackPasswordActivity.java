/*
 * Resets a forgotten password from a phone number and an SMS code. Tapping "get code" checks the
 * number, makes sure RECEIVE_SMS and READ_SMS are granted (asking with request code 100 if not)
 * and then starts a 60 second countdown and asks DataHelper.getPhoneCode for a "reset" code.
 * Tapping "find password" checks that both fields are filled and sends them to
 * DataHelper.resetUserPassword. Both replies arrive in mHandler, which shows a toast and closes
 * the screen after a successful reset. The countdownRunning flag, set by the timer, keeps a second
 * code request from starting while one is still counting down.
 */
package com.zenritro.hezz2.business.more;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.util.Utils;

/**
 * 找回密码界面
 * 
 */
public class GetbackPasswordActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mIvBack;// 返回
    private TextView getAuthTv;// 获取验证码
    private Button findPassBt, contactServiceBt;//找回密码,联系客服

    private EditText phoneEt, authEt;//手机号,验证码
    private String phoneNum, authNum;

    /**
     * True from the timer's first tick until onFinish; checked before every code request so a
     * running countdown is not restarted.
     */
    private boolean countdownRunning = false;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case DataHelper.RESET_USER_PASSWORD:// 重置密码回调
                    // On success the screen closes; on failure msg.obj is shown as the error text,
                    // so it is expected to hold a String.
                    if (DataHelper.isOk(msg)) {// 成功
                        ToastUtils.show(GetbackPasswordActivity.this, "密码已重置成功!");
                        finishActivity();
                    } else {// 失败
                        ToastUtils.show(GetbackPasswordActivity.this, (String) msg.obj);
                    }
                    break;

                case DataHelper.GET_PHONECODE_INFO:// 获取手机验证码回调
                    if (DataHelper.isOk(msg)) {
                        // The success toast appears only when the reply carries a non-null object;
                        // a successful reply with a null object shows nothing.
                        if ((String) msg.obj != null) {
                            ToastUtils.show(GetbackPasswordActivity.this, "获取验证码成功!");
                        }
                    } else {
                        ToastUtils.show(GetbackPasswordActivity.this, (String) msg.obj);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    // 计时器(验证码)
    private CountDownTimer downTimer = new CountDownTimer(60 * 1000, 1000) {
        // Counts down 60 seconds in 1 second ticks; e.g. with 42500 ms left the label shows 42500
        // / 1000 = "42秒", since the division truncates.
        @Override
        public void onTick(long millisUntilFinished) {
            countdownRunning = true;
            getAuthTv.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Clearing the flag here allows the next tap to request a new code, and the label
            // changes to "resend".
            countdownRunning = false;
            getAuthTv.setText("重新发送");
            getAuthTv.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passwork_getback);

        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        getAuthTv = (TextView) findViewById(R.id.tv_getauth);
        findPassBt = (Button) findViewById(R.id.find_pass_bt);
        contactServiceBt = (Button) findViewById(R.id.contact_service_bt);

        phoneEt = (EditText) findViewById(R.id.input_phone_et);
        authEt = (EditText) findViewById(R.id.input_auth_et);

        mIvBack.setOnClickListener(this);
        getAuthTv.setOnClickListener(this);
        findPassBt.setOnClickListener(this);
        contactServiceBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.iv_back:
                finish();
                break;
            // 获取验证码
            case R.id.tv_getauth:
                // Saved in the field so that onRequestPermissionsResult, which runs later, sends
                // the number that was checked here.
                phoneNum = phoneEt.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                } else if(!Utils.isMobileNO(phoneNum)){
                    Toast.makeText(mContext, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Both the countdown and the code request happen only after the SMS permissions
                // are held, either here or in onRequestPermissionsResult.
                requestPermissions();
                break;
            // 找回密码
            case R.id.find_pass_bt:
                phoneNum = phoneEt.getText().toString().trim();
                authNum = authEt.getText().toString().trim();

                // Only emptiness is checked here; the number's format is checked only on the code
                // request path.
                if (Strings.isNullOrEmpty(phoneNum)) {
                    ToastUtils.show(this, "手机号不能为空");
                    return;
                }
                if (Strings.isNullOrEmpty(authNum)) {
                    ToastUtils.show(this, "验证码不能为空");
                    return;
                }
                // The result arrives in mHandler under RESET_USER_PASSWORD.
                DataHelper.resetUserPassword(mHandler.obtainMessage(), phoneNum, authNum);
                break;
            // 联系客服
            case R.id.contact_service_bt:
                break;
            default:
                break;
        }
    }

    /**
     * 短信权限请求
     */
    @TargetApi(23)
    private void requestPermissions() {
        // The request dialog is shown if either permission is missing, and it asks for both.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS}, 100);
        } else {
            // The timer is started before the request is sent and runs whatever the server
            // replies, so a failed request still blocks a new one for 60 seconds.
            if (!countdownRunning) {
                downTimer.start();
                DataHelper.getPhoneCode(mHandler.obtainMessage(), phoneNum, "reset");
            }
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the request code used in requestPermissions; other codes fall through to the base
        // class only.
        if (requestCode == 100) {
            // Needs at least two results with both granted, in the order they were requested; a
            // partial grant counts as a refusal.
            if (grantResults.length > 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Same start-and-request step as in requestPermissions, using the phoneNum saved
                // when the button was tapped.
                if (!countdownRunning) {
                    downTimer.start();
                    DataHelper.getPhoneCode(mHandler.obtainMessage(), phoneNum, "reset");
                }
            } else {
                Toast.makeText(this, "已拒绝权限！", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
