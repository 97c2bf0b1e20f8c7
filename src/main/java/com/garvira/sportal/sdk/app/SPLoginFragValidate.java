/*
 * Drives the second login stage, where the user supplies a one-time code. onInflateView reads the
 * current auth server's sub_type to set hints, the target field and which request button shows,
 * then schedules a click on that button 100 ms later so a code or token is requested without user
 * action. SMS and mail requests go through vpnRequestVerifyCode, and the reply arrives in
 * onGatewayBrokerRsp. A successful send starts a countdown that keeps the request button disabled
 * for 60 seconds. Submit passes the code to authModel.vpnAuth, and onInactive aborts the pending
 * request and stops the countdown.
 */
package com.garvira.sportal.sdk.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvira.comm.app.SPResourseKit;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPViewUtil;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.gateway.GatewayBroker;
import com.garvira.sportal.gateway.GatewayErrorText;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.sdk.LibSecIDSDKLite;
import com.garvira.sportal.sdk.auth.SPAuthViewKit;

/** Login fragment for validate stage. */
public class SPLoginFragValidate extends SPLoginFragAbs implements GatewayBroker.BrokerCallback {
    /**
     * Row holding the target icon and field: shown for SMS and mail, made invisible for the plain
     * dynamic-password case, and left at its layout default for the token case.
     */
    private View mTargetPane;
    private ImageView mTargetImage;
    /**
     * mTargetText holds a phone number, mail address or user name depending on sub_type; mCodeText
     * receives the code or token the user types.
     */
    private EditText mTargetText, mCodeText;
    private TextView mRequestBtn, mSecTokenBtn;
    private View mBackBtn;

    @Override
    protected int layoutResID(Context context) {
        return SPResourseKit.getResId(context, "layout", "sportal_page_login_valid");
    }

    @Override
    protected void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTargetPane  = findSubView("sportal_login_pane_target");
        mTargetImage = (ImageView) findSubView("sportal_login_img_target");
        mTargetText  = (EditText) findSubView("sportal_login_edit_target");
        mCodeText    = (EditText) findSubView("sportal_login_edit_code");
        mRequestBtn  = (TextView) findSubView("sportal_login_btn_request");
        mSecTokenBtn = (TextView) findSubView("sportal_login_btn_secid");
        mSubmitBtn   = (Button) findSubView("sportal_login_btn_validate");
        mBackBtn     = findSubView("sportal_login_img_back");
        // Points the inherited mTokenText field at the code box, so both names refer to the same
        // EditText.
        mTokenText   = mCodeText;

        SPViewUtil.disableAutoKB(mContext, mCodeText);
        mRequestBtn.setOnClickListener(this);
        mSecTokenBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        // Defaults shared by every branch below; only the token branch swaps these two buttons.
        mRequestBtn.setVisibility(View.VISIBLE);
        mSecTokenBtn.setVisibility(View.GONE);

        final SPAuthServerInfo authServerInfo = authModel.currentAuthServer();
        if (authServerInfo.sub_type == SPAuthServerInfo.AUTH_TYPE_VCODE_SMS) { // authype-sms
            mTargetPane.setVisibility(View.VISIBLE);
            mTargetText.setText(authServerInfo.vcode_target);
            mTargetText.setHint("请输入手机号");
            mCodeText.setHint("请输入短信验证码");
            // The target field is read-only only when the server already supplied vcode_target; an
            // empty value leaves it editable so the user can type one.
            SPViewUtil.setTextReadonly(mTargetText, !TextUtils.isEmpty(authServerInfo.vcode_target));
            // Image levels used here are 1 for SMS, 2 for mail and 0 for the user-name case,
            // selecting the icon within the drawable.
            mTargetImage.setImageLevel(1);
            // The delayed click runs the normal request path, which sends nothing if the target
            // text is empty, so an empty vcode_target just waits for input.
            SPIntentUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onClick(mRequestBtn);
                }
            }, 100);
        } else if (authServerInfo.sub_type == SPAuthServerInfo.AUTH_TYPE_VCODE_MAIL) { // authtype-email
            mTargetPane.setVisibility(View.VISIBLE);
            mTargetText.setText(authServerInfo.vcode_target);
            mTargetText.setHint("请输入电子邮件地址");
            mCodeText.setHint("请输入电子邮件验证码");
            SPViewUtil.setTextReadonly(mTargetText, !TextUtils.isEmpty(authServerInfo.vcode_target));
            mTargetImage.setImageLevel(2);
            SPIntentUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onClick(mRequestBtn);
                }
            }, 100);
        }
        else if (authServerInfo.sub_type == SPAuthServerInfo.AUTH_TYPE_SECID) // authtype-360id
        {
            // sub_token 1 and 2 choose hints asking for a password or a prefix before the dynamic
            // token; any other value asks for the token alone.
            if (authServerInfo.sub_token == 1) {
                mCodeText.setHint("请输入密码+360ID动态口令");
            } else if (authServerInfo.sub_token == 2) {
                mCodeText.setHint("请输入前缀+360ID动态口令");
            } else {
                mCodeText.setHint("请输入360ID动态口令");
            }
            mTargetText.setHint("请输入用户名");
            mTargetText.setText(authModel.getUsername());
            mTargetImage.setImageLevel(0);
            // INVISIBLE rather than GONE keeps the button's layout space while the token button
            // takes its place.
            mRequestBtn.setVisibility(View.INVISIBLE);
            mSecTokenBtn.setVisibility(View.VISIBLE);
            SPIntentUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onClick(mSecTokenBtn); // -- 请360id动态口令
                }
            }, 100);
        }
        else { // authtype-dynamic-passwd
            mCodeText.setHint("请输入动态口令");
            mTargetPane.setVisibility(View.INVISIBLE);
        }
    } // End onInflateView()

    @Override
    public void onClick(View v) {
        if (v == mSubmitBtn) {
            final SPAuthServerInfo authServerInfo = authModel.currentAuthServer();
            // Only the token type sends the trimmed user name as unikey; the code text itself is
            // passed untrimmed.
            String unikey = "";
            if (authServerInfo.sub_type == SPAuthServerInfo.AUTH_TYPE_SECID) {
                unikey = mTargetText.getText().toString().trim();
            }
            authModel.vpnAuth(unikey, "", mCodeText.getText().toString(), null);
        }
        else if (v == mRequestBtn) { // -- 发送验证码
            final String target = SPStringUtil.opt(mTargetText.getText().toString());
            if (target.length() > 0) {
                // Disabled before sending so repeated taps cannot issue duplicate requests; it is
                // re-enabled on a failed reply or when the countdown ends.
                mRequestBtn.setEnabled(false);
                vpnRequestVerifyCode(target);
            }
        }
        else if (v == mSecTokenBtn) { // -- 360id动态口令
            LibSecIDSDKLite.generateToken(this, "", 443, "");
        }
        else if (v == mBackBtn) { // -- 返回登录页面
            onClickedBtnBack();
        }
    } // End Clicked

    /**
     * Called when the fragment stops being the active page: clears the busy indicator, aborts any
     * in-flight gateway request and removes the countdown callback.
     */
    @Override
    public void onInactive() {
        authModel.fireBusy(false, "");
        if (mPendingTask != null) {
            mPendingTask.abort();
        }
        mPendingTask = null;
        SPIntentUtil.removeMainCallbacks(mTimerTask);
        mTimerTask = null;
    } // -- End onInactive()

    @Override
    public int index() {
        return 2;
    }

    /**
     * Non-null only between authModel.vpnRequest and either its reply or onInactive.
     */
    private GatewayBroker mPendingTask;

    @Override
    public void onGatewayBrokerRsp(GatewayRsp rsp) {
        // The reply ends the request, so the reference and busy state are cleared before the
        // message is examined.
        mPendingTask = null;
        authModel.fireBusy(false, "");
        // Only sac_code_send replies are acted on; any other msgid is ignored after the busy state
        // is cleared.
        if ("sac_code_send".equals(rsp.msgid)) {
            if (rsp.errcode == 0) {
                Toast.makeText(mContext, "验证码已发送，请查收。", Toast.LENGTH_SHORT).show();
                sheduleTimerTask();
            } else {
                mRequestBtn.setEnabled(true); // --恢复发送按钮
                // Prefers the server's errmsg and falls back to GatewayErrorText's text for
                // errcode when errmsg is empty.
                SPAuthViewKit.showMsgBox(getActivity(), "提示", 
                                        "获取验证码失败: " + (TextUtils.isEmpty(rsp.errmsg) ? GatewayErrorText.getErrMsg(rsp.errcode) : rsp.errmsg));
            }
        }
    } // -- End onGatewayBrokerRsp()

    /**
     * Builds a sac_code_send request whose code_type is sms or email according to sub_type, with
     * the target as code_target; other sub_types send nothing.
     */
    private void vpnRequestVerifyCode(String target) {
        authModel.fireBusy(true, "请求验证码");
        GatewayReq req = new GatewayReq("sac_code_send");
        if (authModel.currentAuthServer().sub_type == SPAuthServerInfo.AUTH_TYPE_VCODE_SMS) {
            req.data.put("code_type", "sms");
        } else if (authModel.currentAuthServer().sub_type == SPAuthServerInfo.AUTH_TYPE_VCODE_MAIL) {
            req.data.put("code_type", "email");
        } else {
            return;
        }
        req.data.put("code_target", target);
        mPendingTask = authModel.vpnRequest(req, this);
    }

    private void sheduleTimerTask() {
        // Elapsed time is measured from this timestamp rather than by counting ticks, so late
        // ticks do not make the countdown drift. For example, 2.5 s after sending passed_s is 2
        // and the button shows 58. At 60 s or more the label and enabled state are restored.
        mCodeMS = System.currentTimeMillis();
        // The runnable is created once and reused; a later send only resets mCodeMS and restarts
        // the chain.
        if (mTimerTask == null) {
            mTimerTask = new Runnable() {
                @Override
                public void run() {
                    long passed_s = (System.currentTimeMillis() - mCodeMS) / 1000;
                    if (passed_s < 60) {
                        mRequestBtn.setText(String.valueOf(60 - passed_s));
                        SPIntentUtil.runOnMainThread(this, 1000);
                    } else {
                        mRequestBtn.setText("发送");
                        mRequestBtn.setEnabled(true);
                    }
                }
            };
        }
        SPIntentUtil.runOnMainThread(mTimerTask, 1);
    }

    private long mCodeMS; // -- 发送验证码的时间
    private Runnable mTimerTask; // --计时任务(每秒修改发送验证码按钮的剩余秒数等待时间)

} // End SPLoginFragValidate
