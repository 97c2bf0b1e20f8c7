/*
 * Drives a staged VPN login through the SDK client and reports tunnel and session changes back to
 * the screen. loginFirstStep sends the server address and credentials, and later steps send either
 * a target for the verification code (vcode_target) or the code itself (verify_code), often read
 * from a popup input box. Every step passes the same callback, so the caller learns each step's
 * outcome there and chooses the next step. The two receivers are registered and unregistered as a
 * pair. The constructor casts its Context to Activity, so callers must pass an Activity.
 */
package com.zenritro.hezz2.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.view.SPPopupInputBox;
import com.garvira.sportal.sdk.LibSecIDSDKLite;
import com.garvira.sportal.sdk.SPVPNClient;

import java.util.Properties;

public class VPNUtils {
    /**
     * Created once per instance so that unRegisterReceiver passes the same objects that
     * registerReceiver registered.
     */
    private VPNTunnelStateReceiver tunnelStateReceiver = new VPNTunnelStateReceiver();
    private SessionStatusReceiver sessionStatusReceiver = new SessionStatusReceiver();
    /**
     * Shared by every login call below; the SDK reports each step's outcome through this single
     * callback.
     */
    private SPVPNClient.OnVPNLoginCallback vpnLoginCallback;
    private Activity activity;
    private Context mContext;


    public VPNUtils(Context mContext,SPVPNClient.OnVPNLoginCallback vpnLoginCallback) {
        this.mContext=mContext;
        // Throws ClassCastException if the Context is not an Activity, for example an application
        // context.
        this.activity = (Activity) mContext;
        this.vpnLoginCallback=vpnLoginCallback;
        SPFileUtil.verifyStoragePermissions(activity);
    }

    /**
     * 登录第一步
     */
    public void loginFirstStep() {
        // First-step properties carry the server host and port, the name of the authentication
        // server and the account credentials, all as strings.
        Properties p = new Properties();
        p.setProperty("vpn_host", "203.0.113.10");
        p.setProperty("vpn_port", "443");
        p.setProperty("auth_server", "本地认证");
        p.setProperty("auth_username", "<VPN_USERNAME>");
        p.setProperty("auth_password", "<VPN_PASSWORD>");
        SPVPNClient.login(mContext, p, vpnLoginCallback);
    }

    /**
     * 360-IDToken登录第二步
     *
     * @param vcode_data 验证码
     */
    public void loginSecondaryWith360IDToken(String vcode_data) {
        // Only the code is sent here, without host or credentials, so this is meant to follow
        // loginFirstStep.
        Properties p = new Properties();
        p.setProperty("verify_code", vcode_data);
        SPVPNClient.login(mContext, p, vpnLoginCallback);
    }

    public void setPhone() {
        // Empty text is dropped and the confirmed flag is not read, so any non-empty entry is sent
        // as the code target.
        SPPopupInputBox.inputBox(mContext, "请输入接收短信验证码的手机号码", "",
                new SPPopupInputBox.SPInputBoxCallback() {
                    public void OnInputBoxText(String text, boolean confirmed) {
                        // Null or empty input returns without calling the SDK, so no login step is
                        // sent for it.
                        if (TextUtils.isEmpty(text))
                            return;
                        Properties p = new Properties();
                        // The same vcode_target key carries either a phone number here or an email
                        // address in setEmail.
                        p.setProperty("vcode_target", text);
                        SPVPNClient.login(mContext, p, vpnLoginCallback);
                    }
                });
    }

    public void setEmail() {
        SPPopupInputBox.inputBox(mContext,
                "请输入接收验证码的电子邮件地址", "",
                new SPPopupInputBox.SPInputBoxCallback() {

                    public void OnInputBoxText(String text, boolean confirmed) {
                        if (TextUtils.isEmpty(text))
                            return;
                        Properties p = new Properties();
                        p.setProperty("vcode_target", text);
                        SPVPNClient.login(mContext, p, vpnLoginCallback);
                    }
                });
    }

    /**
     * 360-vcode/短信登录流程
     */
    public void setVccdeSMS(String phone) {
        // The phone value only appears in the prompt text; the request carries just the typed
        // code.
        SPPopupInputBox.inputBox(mContext, "请输入["+phone+"]接收到的短信验证码", "",
                new SPPopupInputBox.SPInputBoxCallback() {

                    public void OnInputBoxText(String text, boolean confirmed) {
                        if (TextUtils.isEmpty(text))
                            return;
                        Properties p = new Properties();
                        // Uses the same verify_code key as loginSecondaryWith360IDToken, so the
                        // SDK gets an identical request whether the code came by SMS or email.
                        p.setProperty("verify_code", text);
                        SPVPNClient.login(mContext, p, vpnLoginCallback);
                    }
                });
    }

    /**
     * 360-vcode/邮件登录流程
     */
    public void setEmailCode(String email) {
        SPPopupInputBox.inputBox(mContext,
                "请输入[" + email + "]接收到的 EMail 验证码", "",
                new SPPopupInputBox.SPInputBoxCallback() {

                    public void OnInputBoxText(String text, boolean confirmed) {
                        if (TextUtils.isEmpty(text))
                            return;
                        Properties p = new Properties();
                        p.setProperty("verify_code", text);
                        SPVPNClient.login(mContext, p, vpnLoginCallback);
                    }
                });
    }

    /**
     * 360-idtoken登录流程
     */
    public void setVccodeToken() {
        SPPopupInputBox.inputBox(mContext,
                "请输入接收到的 EMail 验证码", "",
                new SPPopupInputBox.SPInputBoxCallback() {

                    public void OnInputBoxText(String text, boolean confirmed) {
                        // As in the other prompts, a non-empty entry is sent as verify_code.
                        if (TextUtils.isEmpty(text))
                            return;
                        Properties p = new Properties();
                        p.setProperty("verify_code", text);
                        SPVPNClient.login(mContext, p, vpnLoginCallback);
                    }
                });
        LibSecIDSDKLite.generateToken(activity, "", 443, "");
    }

    /**
     * 完成登录
     */
    public void accomplishVPNLogin() {
        // Only shows a toast; it makes no SDK call and changes no state.
        ToastUtils.show(mContext,"VPN服务器登录成功");
    }

    /**
     * 注册vpn模块广播
     */
    public void registerReceiver() {
        // Both receivers should be registered together here and later unregistered together in
        // unRegisterReceiver.
        SPVPNClient.registVPNTunnelStateReceiver(mContext, tunnelStateReceiver);
        SPVPNClient.resitSessionStateReceiver(mContext, sessionStatusReceiver);
    }

    /**
     * 注销vpn模块广播
     */
    public void unRegisterReceiver() {
        SPVPNClient.unregistBroadcastReceiver(mContext, tunnelStateReceiver);
        SPVPNClient.unregistBroadcastReceiver(mContext, sessionStatusReceiver);
    }

    /**
     * VPN隧道广播接收器
     */
    private class VPNTunnelStateReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            StringBuilder sb = new StringBuilder();
            sb.append("VPN隧道状态变化 ");
            // A missing extra defaults to 0, which falls through to the stopped branch.
            int state = intent.getIntExtra("com.garvira.sportal.sdk.vpn.MSG_EXTRA_STATE", 0);
            // State mapping: 1 is connecting, 2 is connected, 3 is an error, and any other value
            // counts as stopped.
            if (state == 1) {
                sb.append("连接中");
            } else if (state == 2) {
                sb.append("已连接");
                //发送广播
                Intent tunnel = new Intent("connected");
                // Sends a broadcast with action "connected" through the stored Activity, not the
                // receiver's context, so other app components can react to the tunnel coming up.
                activity.sendBroadcast(tunnel);
            } else if (state == 3) {
                sb.append("出错了");
            } else {
                sb.append("已停止");
            }
            // A long toast and a debug log line appear for every state change, not only for
            // errors.
            Toast.makeText(context, sb.toString(), Toast.LENGTH_LONG).show();
            Log.d("demo", sb.toString());
        }
    }

    /**
     * 会话状态广播接收器
     */
    private class SessionStatusReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String topic = intent.getStringExtra("topic");
            String content = intent.getStringExtra("content");
            Log.d("demo", "SSLVPN-Session-State topic: " + topic);
            Log.d("demo", "SSLVPN-Session-State content: " + content);
            // Other topics are only logged and trigger no action.
            if ("session_status".equals(topic)) {
                // Content is parsed as JSON. An "offline" session_state logs the client out. The
                // constant is placed first in equals, so a null value cannot throw there.
                if ("offline".equals(SPJSONUtil.parseObject(content).optString("session_state"))) {
                    SPVPNClient.logout();//退出vpn service
                    ToastUtils.show(context, "VPN服务器退出");
                }
            }
        }
    }
}
