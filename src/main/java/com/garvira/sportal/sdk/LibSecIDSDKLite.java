/*
 * Builds request bundles for the separate SecID app and delivers them in two ways. The launching
 * methods (login, logout, generateToken, authorizeApp) fill a Bundle through putBundleStr and
 * putBundleInt and pass it to launchSecID. launchSecID starts the SecID home activity for a result
 * from an Activity or a Fragment, so the caller's onActivityResult later sees one of the
 * REQUEST_CODE_* values. The silent* methods first check through canInvoke that the package is
 * installed, then hand the bundle and a callback to SPSecIDClient.request with no activity launch.
 * Both paths use the KEY_* names as the bundle contract, and both store the port as a String with
 * 0 turned into "443".
 */
package com.garvira.sportal.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garvira.sportal.secid.SPSecIDClient;

import java.util.Locale;

public class LibSecIDSDKLite {

    /**
     * Package that secIDInstalled looks up and that launchSecID targets, together with
     * SECID_MAIN_ACTIVITY, as an explicit component.
     */
    public static final String SECID_PKGNAME = "com.garvira.secid";
    private static final String SECID_MAIN_ACTIVITY = "com.garvira.secid.activity.HomeActivity";

    /**
     * Command names sent under KEY_REQUEST_CMD; the same string is used whether the request goes
     * through an activity launch or through SPSecIDClient.request.
     */
    private static final String REQUEST_CMD_LOGIN = "login";
    private static final String REQUEST_CMD_LOGOUT = "logout";
    private static final String REQUEST_CMD_AUTH_APP = "authorize_app";
    private static final String REQUEST_CMD_GEN_TOKEN = "generate_token";

    /**
     * Request codes passed to startActivityForResult, one per command, so the caller can tell
     * which launch a result in onActivityResult belongs to.
     */
    public static final int REQUEST_CODE_LOGIN = 36021;
    public static final int REQUEST_CODE_LOGOUT = 36022;
    public static final int REQUEST_CODE_AUTH_APP = 36023;
    public static final int REQUEST_CODE_GEN_TOKEN = 36024;

    /**
     * Non-zero results of launchSecID and so of every launching public method; a successful start
     * returns 0.
     */
    public static final int ERR_SECID_LAUNCH_FAILED = 251658753;
    public static final int ERR_SECID_NOT_INSTALLED = 251658754;

    public static final String KEY_SECID_ERRCODE = "secid_errcode";
    /**
     * launchSecID writes these keys after the caller's bundle, so same-named values in that bundle
     * are replaced.
     */
    public static final String KEY_REQUEST_PKGNAME = "secid_requset_pkgname"; // String
    public static final String KEY_REQUEST_CMD = "secid_requset_cmd"; // String
    public static final String KEY_REQUEST_TIME = "secid_request_time";
    // 失败时的提示信息
    public static final String KEY_SECID_ERRMSG = "secid_errmsg"; // String

    // input
    public static final String KEY_SECID_HOST = "secid_svr_host";
    /**
     * Input keys; the port is stored as a String, never an int, by both the launching and the
     * silent paths.
     */
    public static final String KEY_SECID_PORT = "secid_svr_port";
    public static final String KEY_SECID_USERNAME = "secid_username";
    public static final String KEY_SECID_PASSWORD = "secid_password";

    public static final String KEY_SECID_APP_QRCODE = "secid_app_qrcode";
    public static final String KEY_SECID_APP_UNAME = "secid_app_uname";
    public static final String KEY_SECID_APP_PASSW = "secid_app_passw";
    public static final String KEY_SECID_VERIFY_CODE = "secid_verify_code";

    // output
    public static final String KEY_TOTP_TOKEN = "totp_token";
    public static final String KEY_TOTP_EXPIRES = "totp_expires";

    /**
     * Returns true when the package manager knows SECID_PKGNAME; a NameNotFoundException is the
     * only case mapped to false, and other exceptions propagate.
     */
    private static final boolean secIDInstalled(Context ctx) {
        try {
            ctx.getPackageManager().getPackageInfo(SECID_PKGNAME, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Resolves the host Activity from an Activity, a framework Fragment or a support Fragment,
     * fills the intent and starts it for a result. Returns 0 once startActivityForResult returns
     * without throwing; any other object type yields ERR_SECID_LAUNCH_FAILED before anything is
     * started.
     */
    private static final int launchSecID(Object object, String commandName, Bundle bun, int requestCode) {
        // 判断参数类型
        boolean useSupportLib = false;
        try {
            if (object instanceof android.support.v4.app.Fragment) {
                useSupportLib = true;
            }
            useSupportLib = true;
        } catch (Exception e) {
            useSupportLib = false;
        }
        if (!(object instanceof Activity) &&
                !(object instanceof android.app.Fragment) &&
                !(useSupportLib == true && object instanceof android.support.v4.app.Fragment)) {
            return ERR_SECID_LAUNCH_FAILED;
        }
        Activity activity = null;
        if (object instanceof Activity) {
            activity = (Activity) object;
        } else if (object instanceof android.app.Fragment) {
            activity = ((android.app.Fragment) object).getActivity();
        } else if (useSupportLib == true && object instanceof android.support.v4.app.Fragment) {
            activity = ((android.support.v4.app.Fragment) object).getActivity();
        } else {
            return ERR_SECID_LAUNCH_FAILED;
        }

        // Starting the activity can throw, for example ActivityNotFoundException when the
        // component cannot be resolved; the catch below then tells an absent package apart from
        // other failures.
        try {
            Intent it = new Intent();
            it.setComponent(new ComponentName(SECID_PKGNAME, SECID_MAIN_ACTIVITY));
            // Caller extras go in first so that the command, timestamp and package-name entries
            // written next override same-named keys in bun.
            if (bun != null) it.putExtras(bun);
            it.putExtra(KEY_REQUEST_CMD, commandName);
            // Stored as a long extra in milliseconds since the epoch, taken at launch time.
            it.putExtra(KEY_REQUEST_TIME, System.currentTimeMillis());
            // The caller's package name is sent twice, under "package_name" and under
            // KEY_REQUEST_PKGNAME, with the same value.
            it.putExtra("package_name", activity.getPackageName());
            it.putExtra(KEY_REQUEST_PKGNAME, activity.getPackageName());

            // When a Fragment was given it becomes the starter, so the result is routed to that
            // Fragment's onActivityResult rather than only to the host Activity.
            if (object instanceof android.app.Fragment) {
                android.app.Fragment f = (android.app.Fragment) object;
                f.startActivityForResult(it, requestCode);
                return 0;
            } else if (useSupportLib == true && object instanceof android.support.v4.app.Fragment) {
                android.support.v4.app.Fragment f = (android.support.v4.app.Fragment) object;
                f.startActivityForResult(it, requestCode);
                return 0;
            } else {
                activity.startActivityForResult(it, requestCode);
                return 0;
            }
        } catch (Exception e) {
            // Only a missing package gets its own code; if the package exists but the start still
            // failed, control falls through to ERR_SECID_LAUNCH_FAILED.
            if (!secIDInstalled(activity)) return ERR_SECID_NOT_INSTALLED;
        }
        return ERR_SECID_LAUNCH_FAILED;
    }


    /**
     * A null value is stored as "", so each key written this way is present in the bundle.
     */
    private static final void putBundleStr(Bundle bun, String key, String val) {
        bun.putString(key, val == null ? "" : val);
    }

    /**
     * A non-positive value stores the fallback instead; with def "443", a port of 0 or -1 stores
     * "443" while 8443 stores "8443".
     */
    private static final void putBundleInt(Bundle bun, String key, int val, String def) {
        bun.putString(key, val > 0 ? String.valueOf(val) : def);
    }

    //--------------------------------------------------------------------------------
    // 功能: 根据主机、端口和用户名返回用户账号
    //--------------------------------------------------------------------------------
    public static final String formatUserID(String host, int port, String username) {
        // Builds "username@host:port", with null parts as "" and a non-positive port as 443; for
        // example ("u", "h", 0) gives "u@h:443". Locale.ENGLISH keeps the port in ASCII digits
        // whatever the device locale.
        return String.format(Locale.ENGLISH
                , "%s@%s:%d"
                , username == null ? "" : username
                , host == null ? "" : host
                , port <= 0 ? 443 : port
        );
    }


    /**
     * Shared body of the three generateToken overloads; the starter is passed as Object so
     * launchSecID can choose how to start the activity.
     */
    private static int generateTokenImpl(Object object, String svrHost, int svrPort, String username) {
        Bundle bun = new Bundle();
        putBundleStr(bun, KEY_SECID_HOST, svrHost);
        putBundleInt(bun, KEY_SECID_PORT, svrPort, "443");
        putBundleStr(bun, KEY_SECID_USERNAME, username);
        return launchSecID(object, REQUEST_CMD_GEN_TOKEN, bun, REQUEST_CODE_GEN_TOKEN);
    }

    /**
     * Shared body of the three authorizeApp overloads; every string argument is stored with null
     * mapped to "", and the port falls back to "443".
     */
    private static int authorizeAppImpl(Object object
            , String svrHost          // IP/Domain
            , int svrPort             // secid 服务端口
            , String username         // secid username
            , String qrcode           // secid app qrcode
            , String appUsername
            , String appPassword) {
        Bundle bun = new Bundle();
        putBundleStr(bun, KEY_SECID_HOST, svrHost);
        putBundleInt(bun, KEY_SECID_PORT, svrPort, "443");
        putBundleStr(bun, KEY_SECID_USERNAME, username);
        putBundleStr(bun, KEY_SECID_APP_QRCODE, qrcode);
        putBundleStr(bun, KEY_SECID_APP_UNAME, appUsername);
        putBundleStr(bun, KEY_SECID_APP_PASSW, appPassword);
        return launchSecID(object, REQUEST_CMD_AUTH_APP, bun, REQUEST_CODE_AUTH_APP);
    }

    //--------------------------------------------------------------------------------
    // 功能: 登录
    //--------------------------------------------------------------------------------
    public static final int login(Activity activity
            , String svrHost
            , int svrPort
            , String username
            , String password) {
        // Accepts only an Activity as starter, unlike generateToken and authorizeApp; the
        // verification code is always sent empty.
        Bundle bun = new Bundle();
        putBundleStr(bun, KEY_SECID_HOST, svrHost);
        putBundleInt(bun, KEY_SECID_PORT, svrPort, "443");
        putBundleStr(bun, KEY_SECID_USERNAME, username);
        putBundleStr(bun, KEY_SECID_PASSWORD, password);
        putBundleStr(bun, KEY_SECID_VERIFY_CODE, "");
        return launchSecID(activity, REQUEST_CMD_LOGIN, bun, REQUEST_CODE_LOGIN);
    }

    //--------------------------------------------------------------------------------
    // 功能: 注销
    //--------------------------------------------------------------------------------
    public static final int logout(Activity activity
            , String svrHost
            , int svrPort
            , String username) {
        // Sends host, port and username only; no password key is written.
        Bundle bun = new Bundle();
        putBundleStr(bun, KEY_SECID_HOST, svrHost);
        putBundleInt(bun, KEY_SECID_PORT, svrPort, "443");
        putBundleStr(bun, KEY_SECID_USERNAME, username);
        return launchSecID(activity, REQUEST_CMD_LOGOUT, bun, REQUEST_CODE_LOGOUT);
    }

    public static final int generateToken(Activity activity, String svrHost, int svrPort, String username) {
        return generateTokenImpl(activity, svrHost, svrPort, username);
    }

    public static final int generateToken(android.app.Fragment fragment, String svrHost, int svrPort, String username) {
        return generateTokenImpl(fragment, svrHost, svrPort, username);
    }

    public static final int generateToken(android.support.v4.app.Fragment fragment, String svrHost, int svrPort, String username) {
        return generateTokenImpl(fragment, svrHost, svrPort, username);
    }

    public static final int authorizeApp(android.app.Fragment fragment
            , String svrHost          // IP/Domain
            , int svrPort             // secid 服务端口
            , String username         // secid username
            , String qrcode           // secid app qrcode
            , String appUsername
            , String appPassword) {
        return authorizeAppImpl(fragment, svrHost, svrPort, username, qrcode, appUsername, appPassword);
    }

    public static final int authorizeApp(android.support.v4.app.Fragment fragment
            , String svrHost          // IP/Domain
            , int svrPort             // secid 服务端口
            , String username         // secid username
            , String qrcode           // secid app qrcode
            , String appUsername
            , String appPassword) {
        return authorizeAppImpl(fragment, svrHost, svrPort, username, qrcode, appUsername, appPassword);
    }

    public static final int authorizeApp(Activity activity
            , String svrHost          // IP/Domain
            , int svrPort             // secid 服务端口
            , String username         // secid username
            , String qrcode           // secid app qrcode
            , String appUsername
            , String appPassword) {
        return authorizeAppImpl(activity, svrHost, svrPort, username, qrcode, appUsername, appPassword);
    }

    // 未安装360ID时通过回调返回错误并返回false
    private static boolean canInvoke(Context context, OnLibSecIDSDKCallback callback) {
        // Returns false and, when a callback is given, reports code -1 with an install-prompt
        // message and null data; returns true otherwise. Installation is the only condition
        // checked.
        String errString = null;
        if (!secIDInstalled(context)) {
            errString = "请安装360ID";
        }
        if (errString != null) {
            if (callback != null) callback.onLibSecIDSDKResponse(-1, errString, null);
            return false;
        }
        return true;
    }

    //--------------------------------------------------------------------------------
    // 功能: silentLogin
    //--------------------------------------------------------------------------------
    public static void silentLogin(
            Context context
            , String svrHost
            , int svrPort
            , String username
            , String password
            , OnLibSecIDSDKCallback callback) {
        // Returns without calling SPSecIDClient when the package is missing; the callback has then
        // already received the -1 response from canInvoke.
        if (!canInvoke(context, callback)) {
            return;
        }

        Bundle bun = new Bundle();
        bun.putString(KEY_SECID_HOST, svrHost == null ? "" : svrHost);
        // Unlike putBundleInt, only exactly 0 becomes "443"; a negative port is stored as its
        // decimal string, so -1 stores "-1".
        bun.putString(KEY_SECID_PORT, svrPort == 0 ? "443" : String.valueOf(svrPort)); // 默认443
        // Username and password are stored as given, so a null argument stays null here instead of
        // becoming "".
        bun.putString(KEY_SECID_USERNAME, username);
        bun.putString(KEY_SECID_PASSWORD, password);
        bun.putString(KEY_SECID_VERIFY_CODE, "");

        SPSecIDClient.request(context, REQUEST_CMD_LOGIN, bun, callback);
    }

    //--------------------------------------------------------------------------------
    // 功能: silentLogout
    //--------------------------------------------------------------------------------
    public static void silentLogout(Context context, String host, int port, String username) {
        // This path has no callback, so a missing package simply returns and the outcome of the
        // request is not reported.
        if (!canInvoke(context, null)) {
            return;
        }

        Bundle bun = new Bundle();
        bun.putString(KEY_SECID_USERNAME, username == null ? "" : username);
        bun.putString(KEY_SECID_HOST, host == null ? "" : host);
        bun.putString(KEY_SECID_PORT, port == 0 ? "443" : String.valueOf(port)); // 默认443
        SPSecIDClient.request(context, REQUEST_CMD_LOGOUT, bun, null);
    }

    public static void silentGenerateToken(
            Context context
            , String svrHost
            , int svrPort
            , String username
            , OnLibSecIDSDKCallback callback) {
        if (!canInvoke(context, callback)) {
            return;
        }
        Bundle bun = new Bundle();
        bun.putString(KEY_SECID_USERNAME, username == null ? "" : username);
        bun.putString(KEY_SECID_HOST, svrHost == null ? "" : svrHost);
        bun.putString(KEY_SECID_PORT, svrPort == 0 ? "443" : String.valueOf(svrPort)); // 默认443
        SPSecIDClient.request(context, REQUEST_CMD_GEN_TOKEN, bun, callback);
    }

    public static void silentAuthorizeApp(
            Context context
            , String host
            , int port
            , String username
            , String qrcode
            , String appUsername
            , String appPassword
            , OnLibSecIDSDKCallback callback) {
        if (!canInvoke(context, callback)) {
            return;
        }
        Bundle bun = new Bundle();
        bun.putString(KEY_SECID_USERNAME, username == null ? "" : username);
        bun.putString(KEY_SECID_HOST, host == null ? "" : host);
        bun.putString(KEY_SECID_PORT, port == 0 ? "443" : String.valueOf(port)); // 默认443
        // The QR code is stored as given, while the other strings in this bundle map null to "".
        bun.putString(KEY_SECID_APP_QRCODE, qrcode);
        bun.putString(KEY_SECID_APP_UNAME, appUsername == null ? "" : appUsername);
        bun.putString(KEY_SECID_APP_PASSW, appPassword == null ? "" : appPassword);
        SPSecIDClient.request(context, REQUEST_CMD_AUTH_APP, bun, callback);
    }

    /**
     * Receives silent-path results; canInvoke uses code -1 for a missing package, and any other
     * code and the data bundle come from SPSecIDClient.
     */
    public interface OnLibSecIDSDKCallback {
        void onLibSecIDSDKResponse(int code, String message, Bundle data);
    }
}
