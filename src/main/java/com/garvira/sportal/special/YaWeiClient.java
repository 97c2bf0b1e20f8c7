/*
 * Wraps SPVPNClient login for one fixed authentication server. login packs the endpoint,
 * credentials and extra_yawei_* fields into Properties. YWClientCallback turns the VPN login
 * result into a success flag and a message for the caller's listener. File encryption, decryption
 * and logout pass straight through to SPVPNTool and SPVPNClient.
 */
package com.garvira.sportal.special;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.garvira.sportal.entry.SPUserInfo;
import com.garvira.sportal.sdk.SPVPNClient;
import com.garvira.sportal.sdk.SPVPNTool;
import com.garvira.sportal.service.PortalSession;

import java.util.Properties;

/**
 * 说明
 *  用于亚微认证客户端的登录
 *  该功能用于亚微认证客户端的登录，登录过程同普通账号密码登录，在成功后返回相关数据
 *  示例如下
 * <pre>
 * YaWeiClient.login(this, "XXX.XXX.XX", 443,
 *     "YOUR_APP_ID", "USERNAME",
 *     "","",
 *     new YaWeiClient.OnLoginListener() {
 *         public void onLoginResult(boolean result, String message) {
 *         }
 *     });
 * </pre>
 */
public class YaWeiClient {
    private static class YWClientCallback implements SPVPNClient.OnVPNLoginCallback {
        private OnLoginListener listener;

        public YWClientCallback(OnLoginListener listener){
            this.listener = listener;
        }

        public void onVPNLoginMessage(int error, String desc) {
            // instance(null) returns the existing session and supplies no context.
            SPUserInfo me = PortalSession.instance(null).me();
            // Success needs both error 0 and a logged-in session user, so error 0 with uid 0 still
            // counts as failure.
            boolean success = (error == 0 && me.uid > 0);
            String message = "";
            if(me.extra != null) {
                // The message is the Base64-decoded xmldata from the user's extra, built with the
                // platform default charset, or empty when absent.
                message = me.extra.optString("xmldata");
                if (!TextUtils.isEmpty(message)) {
                    message = new String(Base64.decode(message, Base64.NO_WRAP));
                }
            }
            if(!success) {
                // On failure the client logs out before the listener is told.
                SPVPNClient.logout();
            }
            if(listener != null){
                listener.onLoginResult(success, message);
            }
        }
    }
    public interface OnLoginListener{
        void onLoginResult(boolean result, String message);
    }

    public static void login(Context context, String vpn_host, int vpn_port,
                             String appid, String username, String password,
                             String extinfo, OnLoginListener listener){
        Properties props = new Properties();
        props.put("vpn_host", vpn_host);
        props.put("vpn_port", vpn_port);
        // The same username and password go into both the auth_* fields and the extra_yawei_*
        // fields.
        props.put("auth_server", "亚微认证");
        props.put("auth_username", username);
        props.put("auth_password", password);
        props.put("extra_yawei_appid", appid);
        props.put("extra_yawei_accountname", username);
        props.put("extra_yawei_accountpwd", password);
        props.put("extra_yawei_extinfo", extinfo);
        SPVPNClient.login(context, props, new YWClientCallback(listener));

    }

    public static boolean encryptFile(String srcfile, String dstfile, String passwd){
        return SPVPNTool.encryptFile(srcfile, dstfile, passwd);
    }

    public static boolean decryptFile(String srcfile, String dstfile, String passwd){
        return SPVPNTool.decryptFile(srcfile, dstfile, passwd);
    }

    public static void logout(){
        SPVPNClient.logout();
    }
}
