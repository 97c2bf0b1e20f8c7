/*
 * Runs a VPN login without any UI for the SDK. vpnAuth stores the caller's Properties and asks
 * SPAuthModel to connect. The model then reports progress through onAuthModelStageChanged, which
 * submits credentials taken from those Properties, starts or asks for a second-factor code, or
 * reports success. Every outcome reaches the caller as a login message through fireLoginMessage,
 * on the main thread. mState records how far the flow has got, and vpnVerifyCode uses it to decide
 * whether its input is a code target or the code itself. vpnAuth must run before any stage
 * callback, because those callbacks read mParams.
 */
package com.garvira.sportal.sdk.auth;

import android.content.Context;
import android.text.TextUtils;

import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.gateway.GatewayBroker;
import com.garvira.sportal.gateway.GatewayErrorText;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.SPVPNClient;

import java.util.Locale;
import java.util.Properties;

public class SPAuthSDKTask
        implements GatewayBroker.BrokerCallback, SPAuthModel.OnAuthModelCallback {
    /**
     * Created in the constructor with this task as its callback; it holds the connection and the
     * current auth-server info that every step below reads.
     */
    private SPAuthModel mModel;
    private Context mContext;
    private Properties mParams;
    private SPVPNClient.OnVPNLoginCallback mCallback;
    /**
     * The code-send request, kept so that abort can cancel it; it is cleared when its response
     * arrives or on abort.
     */
    private GatewayBroker mPendingTask;
    /**
     * Zero before any stage arrives, otherwise one of the STATE_ constants; only stage callbacks,
     * error callbacks and vpnVerifyCode change it.
     */
    private int mState;

    private static final int STATE_CONNECTED = 0x01;
    private static final int STATE_AUTHEN_ONE = 0x02;
    private static final int STATE_SENT_CODE = 0x03;
    private static final int STATE_FINISHED = 0x04;
    private static final int STATE_ERROR = 0x0A;

    public SPAuthSDKTask(Context context, SPVPNClient.OnVPNLoginCallback callback) {
        mContext = (context != null) ? context.getApplicationContext() : null;
        setCallback(callback);
        mPendingTask = null;
        mModel = new SPAuthModel(mContext, this, false);
        mState = 0;
    }

    public void setCallback(SPVPNClient.OnVPNLoginCallback callback) {
        // A null callback is ignored, so passing null later never removes the callback already
        // set.
        if (callback != null) mCallback = callback;
    }

    public boolean isPending() {
        // The task counts as busy while either its own code-send request or any request inside the
        // model is outstanding.
        return (mPendingTask != null || mModel.hasPendingTask());
    }

    public void abort() {
        if (mPendingTask != null) {
            mPendingTask.abort();
            mPendingTask = null;
        }
        mModel.vpnAbort();
    }

    public void vpnAuth(String server, int port, Properties params) {
        // Reset so that a vpnVerifyCode call meant for an earlier attempt cannot match a state in
        // this one.
        mState = 0;
        mParams = params;
        mModel.vpnConnect(server, port);
    }

    public void vpnVerifyCode(String target, String vcode) {
        target = SPStringUtil.opt(target);
        vcode = SPStringUtil.opt(vcode);

        // In AUTHEN_ONE a non-empty target is where to send the code; in SENT_CODE a non-empty
        // vcode is submitted. For example, target "" with vcode "123456" in SENT_CODE skips the
        // first branch and authenticates with the code.
        if (target.length() > 0 && mState == STATE_AUTHEN_ONE) {
            GatewayReq vcodeReq = new GatewayReq("sac_code_send");
            if (mModel.currentAuthServer().sub_type == SPAuthServerInfo.AUTH_TYPE_VCODE_SMS) {
                vcodeReq.data.put("code_type", "sms");
            } else if (mModel.currentAuthServer().sub_type == SPAuthServerInfo.AUTH_TYPE_VCODE_MAIL) {
                vcodeReq.data.put("code_type", "email");
            } else {
                // Other sub-types have no send step, so the call returns with no message and
                // leaves the state unchanged.
                return;
            }

            // Recorded on the server info, which the VCODE stage reads to decide whether it still
            // needs to ask for a target.
            mModel.currentAuthServer().vcode_target = target;
            vcodeReq.data.put("code_target", target);
            mPendingTask = mModel.vpnRequest(vcodeReq, this);
            mState = STATE_SENT_CODE;
        } else if (vcode.length() > 0 && mState == STATE_SENT_CODE) {
            // The username comes from the model and the password is empty; only the code is new at
            // this step.
            mModel.vpnAuth(mModel.getUsername(), "", vcode, null);
        } else {
            // Any other case, including empty input or a call outside the code stages, ends as a
            // login failure.
            fireLoginMessage(SPVPNClient.MSGID_LOGIN_FAIL, "[02000404]无效的认证会话");
        }
    }

    private void fireLoginMessage(final int msgid, final String msgtext) {
        if (mCallback != null) {
            // Off the main thread, delivery is posted with a 10 ms delay, so callbacks always run
            // on the main thread.
            if (SPSystemUtil.isRunInMainThread()) {
                mCallback.onVPNLoginMessage(msgid, msgtext);
            } else {
                SPIntentUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onVPNLoginMessage(msgid, msgtext);
                    }
                }, 10L);
            }
        }
    }

    private void fireErrorMessage(int errcode, String errmsg) {
        // With no server text, the code maps to a stock message. Otherwise the text is prefixed
        // with the code as eight hex digits when withErrorCode is set, e.g. errcode 255 gives
        // "[000000FF]" before the text.
        if (TextUtils.isEmpty(errmsg)) {
            fireLoginMessage(SPVPNClient.MSGID_LOGIN_FAIL, GatewayErrorText.getErrMsg(errcode));
        } else {
            if (GatewayErrorText.withErrorCode) {
                fireLoginMessage(SPVPNClient.MSGID_LOGIN_FAIL,
                        String.format(Locale.getDefault(), "[%08X]%s", errcode, errmsg));
            } else {
                fireLoginMessage(SPVPNClient.MSGID_LOGIN_FAIL, errmsg);
            }
        }
    }

    @Override
    public void onGatewayBrokerRsp(GatewayRsp rsp) {
        // Only failures are reported; a successful code send gives no message, because the caller
        // has already been prompted.
        mPendingTask = null;
        if (rsp.errcode != 0) {
            fireErrorMessage(rsp.errcode, rsp.errmsg);
        }
    }

    @Override
    public void onAuthModelBusy(SPAuthModel thiz, boolean busy, String txt) {
    }

    @Override
    public void onAuthModelError(SPAuthModel thiz, int errcode, String errmsg) {
        // Any model error moves the task to STATE_ERROR, so later vpnVerifyCode calls fail.
        mState = STATE_ERROR;
        fireErrorMessage(errcode, errmsg);
    }

    @Override
    public void onAuthModelStageChanged(SPAuthModel thiz, int stage) {
        // Primary credentials come from the keys auth_server, auth_username, auth_password and
        // sdcard_pin, plus every key that starts with extra_, passed on with its value trimmed.
        if (stage == SPAuthModel.STAGE_AUTH_UNAME) {
            mState = STATE_CONNECTED;
            mModel.setAuthServer(mParams.getProperty("auth_server"));
            SPAuthServerInfo currentAuthServer = mModel.currentAuthServer();

            String authUsername = mParams.getProperty("auth_username");
            String authPassword = mParams.getProperty("auth_password");
            String sdcardPin = mParams.getProperty("sdcard_pin");
            String verifyCode = "";

            SPLiteBundle extraBundle = new SPLiteBundle();
            for (Object key : mParams.keySet()) {
                String skey = key.toString();
                if (skey.startsWith("extra_")) {
                    extraBundle.put(skey, mParams.getProperty(skey, "").trim());
                }
            }

            // The certificate card must be found and must accept the PIN before authentication is
            // attempted; the username is then sent empty and the PIN goes as the password.
            if (currentAuthServer.sub_type == SPAuthServerInfo.AUTH_TYPE_CERT && mModel.portalInfo.smxCertEnable) {
                String sdRoot = SPFileUtil.getExtSdCardPath(mContext);
                if (sdRoot == null) {
                    onAuthModelError(null, 251658481,
                            "没有发现国密TF卡");
                    return;
                }

                int retPin = SPLibBridge.setSSLSMX(mModel.portalInfo.smxAlgCipher, mModel.portalInfo.smxContainer,
                        mModel.portalInfo.smxApp, sdcardPin);
                if (retPin != 0) {
                    onAuthModelError(null, 251658481,
                            "初始化国密TF卡失败");
                    return;
                }

                authUsername = "";
                authPassword = sdcardPin;
            } else if (currentAuthServer.sub_type == SPAuthServerInfo.AUTH_TYPE_CERT_SIGN) {
                verifyCode = sdcardPin;
            }
            mModel.vpnAuth(authUsername, authPassword, verifyCode, extraBundle);
        } else if (stage == SPAuthModel.STAGE_AUTH_VCODE) {
            mState = STATE_AUTHEN_ONE;
            SPAuthServerInfo currentAuthServer = mModel.currentAuthServer();

            // Token types only ask the caller for the token; no send request is made.
            if (currentAuthServer.sub_type == SPAuthServerInfo.AUTH_TYPE_SECID) {
                fireLoginMessage(SPVPNClient.MSGID_LOGIN_NEED_SECID_TOKEN, "");
            } else if (currentAuthServer.sub_type == SPAuthServerInfo.AUTH_TYPE_TOKEN_OTP) {
                fireLoginMessage(SPVPNClient.MSGID_LOGIN_NEED_VCCODE_TOKEN, "");
            } else {
                String codeTarget = SPStringUtil.opt(currentAuthServer.vcode_target);
                String codeType = null;
                int codeMsg = 0;

                if (currentAuthServer.sub_type == SPAuthServerInfo.AUTH_TYPE_VCODE_SMS) {
                    // With no known target the caller is first asked for a phone number or mail
                    // address; with one, the code is sent at once and the caller gets the code
                    // prompt with the target as its text.
                    codeMsg = (TextUtils.isEmpty(currentAuthServer.vcode_target)) ? SPVPNClient.MSGID_LOGIN_NEED_PHONE_NUM : SPVPNClient.MSGID_LOGIN_NEED_VCCODE_SMS;
                    codeType = "sms";
                } else if (currentAuthServer.sub_type == SPAuthServerInfo.AUTH_TYPE_VCODE_MAIL) {
                    codeMsg = (TextUtils.isEmpty(currentAuthServer.vcode_target)) ? SPVPNClient.MSGID_LOGIN_NEED_EMAIL_ADDR : SPVPNClient.MSGID_LOGIN_NEED_VCCODE_EMAIL;
                    codeType = "email";
                } else {
                    onAuthModelError(null, 251658464, "不支持的多步认证");
                    return;
                }

                if (!TextUtils.isEmpty(currentAuthServer.vcode_target)) {
                    GatewayReq vcodeReq = new GatewayReq("sac_code_send");
                    vcodeReq.data.put("code_target", currentAuthServer.vcode_target);
                    vcodeReq.data.put("code_type", codeType);
                    // Sending here moves straight to SENT_CODE, so the caller's next vpnVerifyCode
                    // call is treated as the code itself.
                    mPendingTask = mModel.vpnRequest(vcodeReq, this);
                    mState = STATE_SENT_CODE;
                }
                fireLoginMessage(codeMsg, codeTarget);
            }
        } else if (stage == SPAuthModel.STAGE_AUTH_OVER) {
            // Final stage: the task is marked finished and the caller gets the success message
            // with empty text.
            mState = STATE_FINISHED;
            fireLoginMessage(SPVPNClient.MSGID_LOGIN_SUCC, "");
        }
    }

    @Override
    public void onAuthModelAuthChanged(SPAuthModel thiz, SPAuthServerInfo auth) {
    }
}
