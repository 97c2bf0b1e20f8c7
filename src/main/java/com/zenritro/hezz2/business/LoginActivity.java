/*
 * Logs a user in either with account and password or with phone and SMS code, and then routes to
 * the next screen. The code path runs as a chain of requests whose replies all arrive in mHandler:
 * first the code is made a temporary password, then the account for the phone is looked up, then
 * the same login call as the password path runs. login runs on a worker thread, saves the user to
 * the database and preferences, and posts one LOGIN message; enter then stores the user,
 * broadcasts the login and opens the completion, supervision or main screen.
 */
package com.zenritro.hezz2.business;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.AppRole;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.more.GetbackPasswordActivity;
import com.zenritro.hezz2.business.socialsupervision.SupervisionMainActivity;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.util.AppUtil;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.Encrypt;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.util.Utils;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 登录界面
 * 	1,账号密码登录（/login/validate，与PagerActivity的重新登录同一请求）
 * 	2,手机验证码登录：验证码重置为临时密码，按手机号取账号后同样登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText etAccount, etPassword, etPhone, etCode;
    private CheckBox cbSavePwd;
    private TextView tvGetCode, tvLoginWay;
    private LinearLayout llByPwd, llByCode;
    /**
     * Preference file that holds the saved account, password, phone and login mode between
     * launches.
     */
    private SharedPreferences mData;
    /**
     * Current login mode, set only by showLoginWay; onClick and saveLogin both read it.
     */
    private boolean byCode;

    /**
     * Runs on the main thread and receives every reply; the waiting dialog opened at login stays
     * up across the code chain and is hidden only on a failed step or at LOGIN.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // arg1 of 1 means success with a User in obj, and arg2 of 1 means the profile is
                // complete; otherwise obj is the error text.
                case DataHelper.LOGIN:
                    hideWaitingDialog();
                    if (msg.arg1 == 1) {
                        enter((User) msg.obj, msg.arg2 == 1);
                    } else {
                        ToastUtils.show(LoginActivity.this, (String) msg.obj);
                    }
                    break;
                case DataHelper.GET_PHONECODE_INFO:
                    ToastUtils.show(LoginActivity.this, DataHelper.isOk(msg) ? "验证码已发送" : (String) msg.obj);
                    break;
                case DataHelper.RESET_USER_PASSWORD: // 验证码已成为临时密码，再按手机号取登录账号
                    if (DataHelper.isOk(msg)) {
                        // Reads the phone field again at reply time rather than the value that was
                        // sent.
                        DataHelper.getUserAccount(mHandler.obtainMessage(), etPhone.getText().toString().trim());
                    } else {
                        hideWaitingDialog();
                        ToastUtils.show(LoginActivity.this, (String) msg.obj);
                    }
                    break;
                case DataHelper.GET_USER_ACCOUNT:
                    if (DataHelper.isOk(msg)) {
                        // The account from the lookup goes with the SMS code, which is now the
                        // temporary password.
                        login((String) msg.obj, etCode.getText().toString().trim());
                    } else {
                        hideWaitingDialog();
                        ToastUtils.show(LoginActivity.this, (String) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mData = getSharedPreferences(BaseConstant.USER_DATA, MODE_PRIVATE);
        etAccount = (EditText) findViewById(R.id.et_account);
        etPassword = (EditText) findViewById(R.id.et_password);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        cbSavePwd = (CheckBox) findViewById(R.id.cb_save_pwd);
        tvGetCode = (TextView) findViewById(R.id.tv_get_code);
        tvLoginWay = (TextView) findViewById(R.id.tv_login_way);
        llByPwd = (LinearLayout) findViewById(R.id.ll_by_pwd);
        llByCode = (LinearLayout) findViewById(R.id.ll_by_code);
        tvGetCode.setOnClickListener(this);
        tvLoginWay.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);

        // Restores the saved fields; the password field is filled only if saving was on.
        boolean savePwd = mData.getBoolean(BaseConstant.SAVE_PWD, false);
        etAccount.setText(mData.getString(BaseConstant.ACCOUNT, ""));
        etPhone.setText(mData.getString(BaseConstant.SAVE_PHONE, ""));
        cbSavePwd.setChecked(savePwd);
        if (savePwd) {
            etPassword.setText(mData.getString(BaseConstant.PASSWORD, ""));
        }
        // Opens in the mode used at the last successful login.
        showLoginWay(mData.getBoolean(BaseConstant.LOGINWAY_BYCODE, false));
        // 从启动页进入且记住了密码时直接登录
        if (getIntent().getBooleanExtra("__flag__", false) && savePwd && !byCode
                && !Strings.isNullOrEmpty(etAccount.getText().toString()) && !Strings.isNullOrEmpty(etPassword.getText().toString())) {
            // Uses the same path as a button tap, so validation and the waiting dialog are the
            // same; this happens only in password mode with both fields filled.
            onClick(findViewById(R.id.btn_login));
        }
    }

    /**
     * Only the matching input group is visible, and the link text offers the other mode.
     */
    private void showLoginWay(boolean code) {
        byCode = code;
        llByPwd.setVisibility(code ? View.GONE : View.VISIBLE);
        llByCode.setVisibility(code ? View.VISIBLE : View.GONE);
        tvLoginWay.setText(code ? "账号密码登录" : "手机验证码登录");
    }

    @Override
    public void onClick(View v) {
        // Read once here and used by both the login and the get-code branches.
        String phone = etPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_login:
                // Code login: resetUserPassword leads to RESET_USER_PASSWORD, then getUserAccount
                // to GET_USER_ACCOUNT, then login to LOGIN.
                if (byCode) {
                    if (!Utils.isMobileNO(phone)) {
                        ToastUtils.show(this, "请输入正确的手机号");
                    } else if (Strings.isNullOrEmpty(etCode.getText().toString().trim())) {
                        ToastUtils.show(this, "验证码不能为空");
                    } else {
                        showWaitingDialog("正在登录...");
                        DataHelper.resetUserPassword(mHandler.obtainMessage(), phone, etCode.getText().toString().trim());
                    }
                } else {
                    String account = etAccount.getText().toString().trim();
                    String password = etPassword.getText().toString().trim();
                    if (Strings.isNullOrEmpty(account)) {
                        ToastUtils.show(this, "账号不能为空");
                    } else if (Strings.isNullOrEmpty(password)) {
                        ToastUtils.show(this, "密码不能为空");
                    } else {
                        showWaitingDialog("正在登录...");
                        login(account, password);
                    }
                }
                break;
            case R.id.tv_get_code:
                if (Utils.isMobileNO(phone)) {
                    // The "reset" purpose makes the code usable by resetUserPassword, the first
                    // step of code login.
                    DataHelper.getPhoneCode(mHandler.obtainMessage(), phone, "reset");
                } else {
                    ToastUtils.show(this, "请输入正确的手机号");
                }
                break;
            case R.id.tv_login_way:
                // Only switches the visible group; the choice is saved only after a successful
                // login.
                showLoginWay(!byCode);
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this, GetbackPasswordActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 与PagerActivity重新登录相同的请求；成功时key和user在返回的顶层
     */
    private void login(final String account, final String password) {
        // Obtained with what set to LOGIN and filled on the worker thread; it is always sent once
        // at the end.
        final Message msg = mHandler.obtainMessage(DataHelper.LOGIN);
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Default error text; every path that fails without a server message, including
                // exceptions and a "failure" result, keeps it.
                msg.obj = "网络异常，请稍后再试";
                try {
                    // The password goes into Encrypt.encrypt with "SHA-1", applied to the
                    // upper-cased account followed by the password; account "ab" with password "x"
                    // gives the input "ABx".
                    StringBuilder url = new StringBuilder(Config.HOST_URLs).append("/login/validate?username=")
                            .append(URLEncoder.encode(account, "UTF-8")).append("&password=")
                            .append(Encrypt.encrypt(account.toUpperCase() + password, "SHA-1"));
                    Map<String, String> info = Utils.getAppAndDeviceInfo();
                    // The device data parameter is added only when there is something to send.
                    if (!info.isEmpty()) {
                        url.append("&data=").append(URLEncoder.encode(new JSONObject(info).toString(), "UTF-8"));
                    }
                    String result = ToolUtil.getWebGetData(url.toString());
                    // "failure" from getWebGetData counts as a network error, so the default text
                    // is kept.
                    if (!"failure".equals(result)) {
                        JSONObject jo = new JSONObject(result);
                        // On success key and user are top-level fields; key is stored on the User.
                        if ("success".equals(jo.getString("result"))) {
                            JSONObject userInfo = jo.getJSONObject("user");
                            User user = User.parseUser(userInfo);
                            user.setKey(jo.getString("key"));
                            user.setOnline(true);
                            // Runs on the worker thread before the message is sent, so preferences
                            // and the database are written before the UI moves on.
                            saveLogin(user, account, password);
                            msg.arg1 = 1;
                            msg.obj = user;
                            // 完善信息界面所填的三项
                            msg.arg2 = Strings.isNullOrEmpty(user.getName()) || Strings.isNullOrEmpty(user.getCellphone())
                                    || Strings.isNullOrEmpty(userInfo.optString("idcard")) ? 0 : 1;
                        } else {
                            // Falls back to "登录失败" if the server gives no message.
                            msg.obj = jo.optString("message", "登录失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent even after an exception, so the waiting dialog is always hidden.
                msg.sendToTarget();
            }
        });
    }

    /**
     * Stores the user and the login preferences after a successful login, using the mode that was
     * active for it.
     */
    private void saveLogin(User user, String account, String password) {
        try {
            // A database failure is only logged and does not stop the login.
            dbUtils.saveOrUpdate(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The password is always written, but SAVE_PWD is true only for password mode with the box
        // checked, so a temporary SMS password is never put back into the field on the next
        // launch.
        SharedPreferences.Editor editor = mData.edit()
                .putString(BaseConstant.ACCOUNT, account)
                .putString(BaseConstant.PASSWORD, password)
                .putBoolean(BaseConstant.LOGINWAY_BYCODE, byCode)
                .putBoolean(BaseConstant.ISNEED_TEMPPWD, byCode)
                .putBoolean(BaseConstant.SAVE_PWD, !byCode && cbSavePwd.isChecked());
        if (byCode) {
            // The phone is saved only in code mode, so it is prefilled next time.
            editor.putString(BaseConstant.SAVE_PHONE, etPhone.getText().toString().trim());
        }
        editor.commit();
    }

    /**
     * Order: incomplete profile goes to CompletionInfoActivity, then the RDDB role to
     * SupervisionMainActivity, and everyone else to PagerActivity; finish keeps back from
     * returning here.
     */
    private void enter(User user, boolean complete) {
        app.setLoginUser(user);
        // Broadcast after the user is set on the app, so receivers can read it.
        sendBroadcast(new Intent(BaseConstant.USER_LOGIN));
        Class<?> next = !complete ? CompletionInfoActivity.class
                : AppUtil.judgeRole(user.getRoles(), AppRole.RDDB) ? SupervisionMainActivity.class : PagerActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
