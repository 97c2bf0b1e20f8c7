/*
 * Exposes the VPN session to the host app: login and logout, the NC tunnel, bypass rules and
 * connections through the local HTTP proxy on 127.0.0.1. Login keeps one SPAuthSDKTask in the
 * static mAuthTask. A call with a usable host aborts the previous task and starts a new one, while
 * a call without one passes a verification code to the current task. Every proxy helper reads the
 * port from SPLibBridge.getProxyPort on each call. Bypass rules are written straight into static
 * lists on PortalSession and are shared with anything else that reads them.
 */
package com.garvira.sportal.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.garvira.comm.app.SPApplication;
import com.garvira.comm.net.SPInetAddress;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPUriUtil;
import com.garvira.comm.utils.SPWebViewUtil;
import com.garvira.sportal.entry.SPServiceInfo;
import com.garvira.sportal.gateway.GatewayBroker;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.jni.LibSecurePortal;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.auth.SPAuthSDKTask;
import com.garvira.sportal.sdk.vpn.SPNCServiceManagement;
import com.garvira.sportal.service.PortalSession;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

public class SPVPNClient {

    /**
     * Local broadcast action for tunnel state, subscribed through registVPNTunnelStateReceiver;
     * the two EXTRA_KEY_* names are its extras for state and error code.
     */
    public static final String  ACTION_NC_TUNNEL_STATE  = "com.garvira.sportal.sdk.vpn.MSG_ACTION";
    public static final String EXTRA_KEY_NC_TUNNEL_STATE = "com.garvira.sportal.sdk.vpn.MSG_EXTRA_STATE";
    public static final String EXTRA_KEY_NC_TUNNEL_ERRCODE = "com.garvira.sportal.sdk.vpn.MSG_EXTRA_ERRCODE";

    public static final int NC_TUNNEL_STATE_STOPED = 0;
    public static final int NC_TUNNEL_STATE_CONNECTING = 1;
    public static final int NC_TUNNEL_STATE_CONNECTED = 2;
    public static final int NC_TUNNEL_STATE_ERROR = 3;

    // 用于startActivityForResult的请求码
    public static final int REQUEST_CODE_VPN_TUNNEL = 36010;


    public static final String ACTION_SESSION_NOTIFY = "com.garvira.sdk.session.notification";
    /**
     * Holds the current login flow across calls: replaced on each full login, aborted by logout,
     * and while it reports pending a new login is refused.
     */
    private static AtomicReference<SPAuthSDKTask> mAuthTask = new AtomicReference<SPAuthSDKTask>(null);

    // 加载自定义的lib
    public static void loadNativeLibrary(String libname) {
        LibSecurePortal.systemLoadLibrary(libname);
    }

    public static final String PARAM_VPN_HOST       = "vpn_host";
    public static final String PARAM_VPN_PORT       = "vpn_port";
    public static final String PARAM_AUTH_PASSWORD  = "auth_password";
    public static final String PARAM_AUTH_USERNAME  = "auth_username";
    public static final String PARAM_AUTH_SERVER    = "auth_server";
    public static final String PARAM_VERIFY_CODE    = "verify_code";
    public static final String PARAM_VCODE_TARGET   = "vcode_target";
    public static final String PARAM_SDCARD_PIN     = "sdcard_pin";

    public static interface OnVPNLoginCallback {
        public void onVPNLoginMessage(int code, String message);
    }

    /**
     * Codes delivered to OnVPNLoginCallback; this class itself sends only MSGID_LOGIN_FAIL.
     */
    public static final int MSGID_LOGIN_SUCC = 0;
    public static final int MSGID_LOGIN_NEED_PHONE_NUM      = 17; // 需要手机号码
    public static final int MSGID_LOGIN_NEED_EMAIL_ADDR     = 18; // 需要Email地址
    public static final int MSGID_LOGIN_NEED_VCCODE_SMS     = 33; // 需要短信验证码
    public static final int MSGID_LOGIN_NEED_VCCODE_EMAIL   = 34; // 需要邮件验证码
    public static final int MSGID_LOGIN_NEED_VCCODE_TOKEN   = 35; // 需要动态密码
    public static final int MSGID_LOGIN_NEED_SECID_TOKEN    = 36; // 需要使用360ID计算动态密码
    public static final int MSGID_LOGIN_FAIL                = 0x100; // 登录失败

    public static void login(Context context, Properties bodyParams, OnVPNLoginCallback listener) {
        // A second login while the task is pending fails at once and leaves the running flow
        // untouched.
        if (mAuthTask.get() != null && mAuthTask.get().isPending()) {
            if (listener != null) listener.onVPNLoginMessage(MSGID_LOGIN_FAIL, "[0F000009]另一个登录流程正在进行中");
            return;
        }
        String vpnHost = bodyParams.getProperty(PARAM_VPN_HOST, "");
        int vpnPort = SPStringUtil.propOptInt(bodyParams, PARAM_VPN_PORT, 443);

        //----------------------------------------------------------------
        URL url = SPUriUtil.parseURL(vpnHost);
        if (url != null) {
            if (!TextUtils.isEmpty(url.getHost())) vpnHost = url.getHost();
            if (vpnPort < 1 && url.getPort() > 0) vpnPort = url.getPort();
        }
        //----------------------------------------------------------------

        vpnHost = SPStringUtil.opt(vpnHost);
        // An empty host or non-positive port makes this call a verification-code step rather than
        // a new login. It needs an existing task, which gets the new listener plus vcode_target
        // and verify_code.
        if (vpnHost.length() <= 0 || vpnPort <= 0) {
            if (mAuthTask.get() == null) {
                if (listener != null) listener.onVPNLoginMessage(MSGID_LOGIN_FAIL, "[02000404]无效的登录会话");
            } else {
                // 验证码
                mAuthTask.get().setCallback(listener);
                mAuthTask.get().vpnVerifyCode(bodyParams.getProperty(PARAM_VCODE_TARGET), bodyParams.getProperty(PARAM_VERIFY_CODE));
            }
        } else {
            // 重新登录
            if (mAuthTask.get() != null) mAuthTask.get().abort();
            // The earlier task is aborted before the new one takes its place in mAuthTask, so only
            // one task is referenced at a time.
            mAuthTask.set(new SPAuthSDKTask(context, listener));
            mAuthTask.get().vpnAuth(vpnHost, vpnPort, bodyParams);
        }
    }

    // 向后台主动发送注销
    public static void logout() {
        // The login task is aborted and the NC tunnel stopped before the server is told. The
        // server request is sent only for a logged-in session, but the local login is cleared
        // whenever an app context exists.
        if (mAuthTask.get() != null) mAuthTask.get().abort();
        SPNCServiceManagement.stopNC(null);
        if (SPApplication.appContext() != null) {
            PortalSession session = PortalSession.instance(SPApplication.appContext());
            if (session.isLogin()) {
                GatewayReq greq = new GatewayReq("sac_logout");
                greq.ticketstr = SPStringUtil.opt(session.me().ticketstr);
                // No callback is given, so the server's answer to the logout is neither awaited
                // nor checked.
                GatewayBroker.request(greq, PortalSession.vpnHost(), PortalSession.vpnPort(), PortalSession.vpnSNI(), null);
            }
            session.setLogin(null, null);
        }
    }

    public static void updateAuthExtras(Properties bodyParams) {
        if (bodyParams != null) {
            // Sends all properties as one JSON object in a single command; a null argument does
            // nothing.
            SPLibBridge.exeCmdEx("session_set_auth_extra", SPJSONUtil.propertiesToObject(bodyParams));
        }
    }

    public static boolean needsNCVpnTunnel() {
        PortalSession session = PortalSession.instance(null);
        // True only for a logged-in session with at least one NC service.
        return session.isLogin() && session.userdata().ncSvcList.size() > 0;
    }

    public static void startVPNTunnel(Context context, boolean toastMsg, int errorTimes) {
        // Always passes true as the second argument to startOrStopNC; toastMsg and errorTimes are
        // passed through unchanged.
        SPNCServiceManagement.startOrStopNC(context, true, toastMsg, true, errorTimes);
    }

    //--------------------------------------------------------------------------------
    // VPN/NC通道的连接状态变更广播
    public static void registVPNTunnelStateReceiver(Context context, BroadcastReceiver receiver){
        // Registration goes through SPIntentUtil's local receiver path; each receiver registered
        // here should later be passed to unregistBroadcastReceiver.
        SPIntentUtil.registLocalReceiver(context, ACTION_NC_TUNNEL_STATE, receiver);
    }
    // 会话状态变更广播
    public static void resitSessionStateReceiver(Context context, BroadcastReceiver receiver){
        SPIntentUtil.registLocalReceiver(context, ACTION_SESSION_NOTIFY, receiver);
    }
    // 注销接收器，注销LocalBroadcastReceiver监听器
    public static void unregistBroadcastReceiver(Context context, BroadcastReceiver receiver){
        SPIntentUtil.unregistLocalReceiver(context, receiver);
    }
    //--------------------------------------------------------------------------------

    // 判断是否正在进行HTTP代理通道的加解密
    public static boolean isNetHooking() {
        return SPLibBridge.isNetHooking();
    }

    //----------------------------------------------------------------------------------
    // HTTP代理通道（127.0.0.1）
    //----------------------------------------------------------------------------------
    public static Proxy getHttpProxy() {
        // The port is read from the native library on each call, so a Proxy built earlier keeps
        // whatever port was current then.
        InetSocketAddress isa = new InetSocketAddress("127.0.0.1", SPLibBridge.getProxyPort());
        return new Proxy(Proxy.Type.HTTP, isa);
    }
    public static int getProxyPort() {
        return SPLibBridge.getProxyPort();
    }

    public static void setSSLTimeout(int connectTimeoutMillis, int ioTimeoutMillis) {
        // Both timeouts are written as quoted decimal strings inside the JSON; for example (5000,
        // 30000) gives {"vpn_timeout_connect":"5000", "vpn_timeout_io":"30000"}.
        SPLibBridge.exeCmd("sys_set_ssl_timeout", String.format(Locale.ENGLISH, "{\"vpn_timeout_connect\":\"%d\", \"vpn_timeout_io\":\"%d\"}", connectTimeoutMillis, ioTimeoutMillis), null);
    }
    //--------------------------------------------------------------------------------
    // 设置绕过VPN加密处理的App包名 add（"") 或 add(null) 相当于清空
    //--------------------------------------------------------------------------------
    public static void addBypassPackageName(String packageName) {
        // An empty or null name clears every entry; otherwise the name is added once and repeats
        // are ignored.
        if (TextUtils.isEmpty(packageName)) {
            PortalSession.bypassPkgNames.clear();
        } else { // 尝试追加该包名
            if (!PortalSession.bypassPkgNames.contains(packageName)) PortalSession.bypassPkgNames.add(packageName);
        }
    }

    //--------------------------------------------------------------------------------
    // 设置绕过VPN加密处理的资源地址 add("", _1, _2) 或 add(null, _1, _2) 相当于清空
    //--------------------------------------------------------------------------------
    public static void addBypassAddress(String remoteHost, int remotePort1, int remotePort2) {
        // An empty or null host clears the list. Otherwise the host is resolved to an IP string,
        // which can mean a DNS lookup, and the two ports are ordered, so (8080, 80) gives
        // 80..8080. A failed resolution adds nothing.
        if (TextUtils.isEmpty(remoteHost)) {
            PortalSession.bypassAddresses.clear();
            return;
        }

        try {
            SPInetAddress sockaddr = new SPInetAddress();
            sockaddr.ip = InetAddress.getByName(remoteHost).getHostAddress();
            sockaddr.port1 = Math.min(remotePort1, remotePort2);
            sockaddr.port2 = Math.max(remotePort1, remotePort2);
            // A range starting at 0 or 1, or reaching 65536, is dropped without notice.
            if (sockaddr.port1 <= 1 || sockaddr.port2 >= 65536) return;

            // 相同IP地址的端口段是否可合并到已有范围内
            for (int i = 0; i < PortalSession.bypassAddresses.size(); i++) {
                SPInetAddress host = PortalSession.bypassAddresses.get(i);
                // No entry is added when one with the same IP absorbs the range through mergePort;
                // otherwise the range becomes a new entry.
                if (host.ip.equals(sockaddr.ip) && host.mergePort(sockaddr.port1, sockaddr.port2)) {
                    // 已包含在列表中
                    return;
                }
            }
            // 尝试追加该端口段
            PortalSession.bypassAddresses.add(sockaddr);
        } catch (Exception ex) {
            // unknown host
        }
    }
    public static void setWebViewProxy(WebView webView) {
        SPWebViewUtil.setProxy(webView, "127.0.0.1", getProxyPort());
    }

    public static List<SPServiceInfo> getServiceList() {
        List<SPServiceInfo> svcList = new ArrayList<SPServiceInfo>();
        // Proxy services come first, then NC services, in a new list built on each call.
        svcList.addAll(PortalSession.instance(SPApplication.appContext()).userdata().proxySvcList);
        svcList.addAll(PortalSession.instance(SPApplication.appContext()).userdata().ncSvcList);
        return svcList;
    }

    //--------------------------------------------------------------------------------
    // 通过本地HTTP代理的CONNECT请求建立到远端的Socket连接
    //--------------------------------------------------------------------------------
    public static Socket sconnect(String remoteHost, int remotePort, int requestTimeout, int ioTimeout) throws IOException {
        // Opens a plain TCP connection to the local proxy and sends a CONNECT request for
        // remoteHost:remotePort. The socket is returned once the proxy answers 200, and is then
        // ready for traffic to the remote end.
        Socket socket = new Socket();
        socket.connect(getHttpProxy().address(), requestTimeout);
        // An ioTimeout of 0 or less leaves the socket's read timeout unset.
        if (ioTimeout > 0) socket.setSoTimeout(ioTimeout);

        String request = "CONNECT " + remoteHost + ":" + remotePort + " HTTP/1.1\r\n\r\n";

        socket.getOutputStream().write(request.getBytes());

        // receive
        byte[] buffer = new byte[128];

        InputStream socketReceive = socket.getInputStream();
        int recvsize = 0;
        // Reads one byte at a time so nothing past the header's blank line is consumed; reading
        // stops at the first CRLFCRLF or after 128 bytes.
        while (recvsize < buffer.length) {
            buffer[recvsize++] = (byte) socketReceive.read();
            if (recvsize > 4 &&
                    buffer[recvsize - 4] == '\r' &&
                    buffer[recvsize - 3] == '\n' &&
                    buffer[recvsize - 2] == '\r' &&
                    buffer[recvsize - 1] == '\n') break;
        }
        String reply = new String(buffer, 0, Math.min(recvsize, buffer.length), "UTF-8");
        // Any status line other than "HTTP/1.1 200 ", such as a "HTTP/1.1 403" reply, closes the
        // socket and throws IOException.
        if (reply.startsWith("HTTP/1.1 200 ")) {
            return socket;
        }

        try {
            socket.close();
        } catch (Exception ex) {
            // ignore;
        }
        throw new IOException("Connect failed");
    }
    public static Socket sconnect(String remoteHost, int remotePort, int timeout) throws IOException {
        // Passes 0 as ioTimeout, so no read timeout is set.
        return sconnect(remoteHost, remotePort, timeout, 0);
    }
    public static Socket sconnect(String remoteHost, int remotePort) throws IOException {
        // Uses a 6000 ms connect timeout and no read timeout.
        return sconnect(remoteHost, remotePort, 6000);
    }

    //--------------------------------------------------------------------------------
    public static int mapToLoopback(String remoteHost, int remotePort) {
        // Returns the value from SPLibBridge.openProxyMapping unchanged.
        return SPLibBridge.openProxyMapping(0, remoteHost, remotePort);
    }
    //---------------------------------------------------------------------
}
