/*
 * Wraps native-library calls for file encryption, SSL fingerprint pinning, PFX unpacking and
 * reading certificate details. Each method forwards to SPLibBridge, either directly or as a named
 * command with a JSON body. The reply is turned into a boolean, an array of strings or an
 * SPX509Info.
 */
package com.garvira.sportal.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.garvira.comm.entry.SPX509Info;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.entry.SPMsgRspEmpty;
import com.garvira.sportal.jni.SPLibBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SPVPNTool {

    /**
     * Encryption and decryption share one bridge call, and the boolean selects the direction.
     */
    public static boolean encryptFile(String plaintextFile, String encryptedFile, String password) {
        return SPLibBridge.encryptFile(true, plaintextFile, encryptedFile, password);
    }

    public static boolean decryptFile(String ciphertextFile, String plaintextFile, String password) {
        return SPLibBridge.encryptFile(false, ciphertextFile, plaintextFile, password);
    }

    public static boolean putSSLFingerprint(String remoteHost, int remotePort, String sslFingerprint) {
        // An empty host returns false without calling the bridge; otherwise success means the
        // bridge returned 0.
        if (TextUtils.isEmpty(remoteHost)) return false;
        return SPLibBridge.putSSLFingerprint(remoteHost, remotePort, sslFingerprint) == 0;
    }

    public static void clearSSLFingerprint() {
        // Uses the same bridge call with a null host, port 0 and an empty fingerprint.
        SPLibBridge.putSSLFingerprint(null, 0, "");
    }

    public static boolean checkSSLFingerprint(String remoteHost, int remotePort, String serverName, String sslFingerprint) {
        return SPLibBridge.checkSSLFingerprint(remoteHost, remotePort, serverName, sslFingerprint);
    }

    public static String[] extractPEMs(Context context, byte[] pfxStream, String password) {
        // Initialises the library before sending the command. The PFX bytes are sent as Base64
        // without line breaks, and each returned Base64 entry is decoded into one PEM string using
        // the platform default charset.
        SPLibBridge.initLibrary(context);
        JSONObject jsonBody = new JSONObject();
        SPJSONUtil.put(jsonBody, "pfx_base64", Base64.encodeToString(pfxStream, Base64.NO_WRAP));
        SPJSONUtil.put(jsonBody, "password", password);
        SPMsgRspEmpty rspmsg = SPLibBridge.exeCmdEx("sys_ssl_extract_pfx", jsonBody);
        List<String> pems = new ArrayList<String>();
        // A non-zero error code or a missing pem_base64 array gives an empty array, never null.
        if (rspmsg.errcode == 0) {
            JSONArray pemarray = rspmsg.json.optJSONArray("pem_base64");
            for (int i = 0; pemarray != null && i < pemarray.length(); i++) {
                pems.add(new String(Base64.decode(pemarray.optString(i), Base64.NO_WRAP)));
            }
        }
        return pems.toArray(new String[pems.size()]);
    }

    // 读取证书基本信息
    public static SPX509Info getTFCertInfo(String label, String appname, String container) {
        SPX509Info cert = new SPX509Info();
        JSONObject msg = new JSONObject();
        SPJSONUtil.put(msg,  "pin",  label);
        SPJSONUtil.put(msg, "app", appname);
        SPJSONUtil.put(msg, "container", container);
        SPMsgRspEmpty rspmsg = SPLibBridge.exeCmdEx("sys_ssl_read_key", msg);
        if (rspmsg.errcode == 0) {
            cert.version = rspmsg.json.optInt("version");
            // The times are multiplied by 1000, turning seconds into milliseconds; for example
            // 1600000000 becomes 1600000000000.
            cert.notBefore = 1000L * rspmsg.json.optLong("not_before");
            cert.notAfter = 1000L * rspmsg.json.optLong("not_after");
            cert.subject = rspmsg.json.optString("subject_name");
            cert.subject = SPStringUtil.decodeHexMixed(cert.subject);
            cert.issuer = rspmsg.json.optString("issuer_name");
            cert.sn = rspmsg.json.optString("sn");
        } else {
            // On failure only the subject is set, and it holds the error message; every other
            // field keeps its default.
            cert.subject = rspmsg.errmsg;
        }
        return cert;
    }
}
