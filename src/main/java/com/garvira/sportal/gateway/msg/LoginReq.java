/*
 * Builds the JSON login request. buildJSON adds authentication server ids, credentials, fixed
 * client descriptors and a device-info object on top of the request's data bundle. devInfo takes
 * the platform device map and lets bundle extras replace the device id and add a compliance URL.
 * makeLoginJSon assembles the same JSON from its arguments without going through build, and
 * appends the given ticket itself.
 */
package com.garvira.sportal.gateway.msg;

import android.content.Context;
import android.text.TextUtils;

import com.garvira.comm.utils.SPDeviceUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.gateway.GatewayAgent;

import java.util.Map;

import org.json.JSONObject;

public class LoginReq extends GatewayReq {
    public static final String CLIENT_VERSION = "sky.20170501";
    public static final String BYOD_DEVICE_KEY = "extra_byod_devicekey";
    public static final String BYOD_VERIFY_URL = "extra_byod_complianceurl";

    public SPAuthServerInfo authsvr = null;
    public String emark = "";
    public String username = "";
    public String password = "";
    public String cert = "";
    public int qrcode = 0;
    /**
     * This field is declared again here, so buildJSON's HostName reads it and not the VPN host set
     * through setVPN.
     */
    public String vpn_host;
    public int renew = 0;

    public LoginReq() {
        super(GatewayAgent.VPN_LOGIN);
        msgid = "sac_auth";
    }

    @Override
    protected void buildJSON(JSONObject json) {
        SPJSONUtil.put(json, "client_version", CLIENT_VERSION);

        if (authsvr != null) {
            SPJSONUtil.put(json, "AuthID", authsvr.id);
            SPJSONUtil.put(json, "SubAuthID", authsvr.sub_id);
            SPJSONUtil.put(json, "SubAuthType", authsvr.sub_type);
        } else {
            // Without an authsvr, the ids default to 1 and 1, with type 0.
            SPJSONUtil.put(json, "AuthID", 1);
            SPJSONUtil.put(json, "SubAuthID", 1);
            SPJSONUtil.put(json, "SubAuthType", 0);
        }
        SPJSONUtil.put(json, "emark", emark);
        SPJSONUtil.put(json, "UserType", 2);
        SPJSONUtil.put(json, "UserName", username);
        SPJSONUtil.put(json, "Password", password);
        SPJSONUtil.put(json, "CertPath", cert);
        SPJSONUtil.put(json, "ClientIP", "");
        SPJSONUtil.put(json, "ClientInf", "");
        SPJSONUtil.put(json, "NeedQr", qrcode);
        SPJSONUtil.put(json, "AccessMethod", 20);
        SPJSONUtil.put(json, "AccessType", 2);
        SPJSONUtil.put(json, "ClientDesc", "Android");
        SPJSONUtil.put(json, "HostName", vpn_host);
        SPJSONUtil.put(json, "Renew", renew);

        // A null context is passed to the device lookup; the data bundle supplies any BYOD
        // overrides.
        Map<String, String> deviceInfo = devInfo(null, data);

        SPJSONUtil.put(json, "DeviceInfo", SPJSONUtil.mapToObject(deviceInfo));
    }

    public static Map<String, String> devInfo(Context context, SPLiteBundle data) {
        Map<String, String> deviceInfo = SPDeviceUtil.getDeviceInfo(context);

        if (data != null) {
            // devid is replaced only when the bundle key is non-empty and different, and the
            // original is saved under sslvpn_devid; for example, devid "A" with bundle key "B"
            // yields devid "B" and sslvpn_devid "A".
            if (!TextUtils.isEmpty(data.getStr(BYOD_DEVICE_KEY)) && !data.getStr(BYOD_DEVICE_KEY).equals(deviceInfo.get("devid"))) {
                deviceInfo.put("sslvpn_devid", deviceInfo.get("devid"));
                deviceInfo.put("devid", data.getStr(BYOD_DEVICE_KEY));
            }

            if (!TextUtils.isEmpty(data.getStr(BYOD_VERIFY_URL))) {
                deviceInfo.put("compliance_url", data.getStr(BYOD_VERIFY_URL));
            }
        }

        return deviceInfo;
    }

    public static String makeLoginJSon(int id, int sub_id, int sub_type, String username, String password, String hostname, boolean renew, String ticket, SPLiteBundle data) {
        LoginReq req = new LoginReq();
        req.putExtra(data);
        req.authsvr = new SPAuthServerInfo();
        req.authsvr.id = id;
        req.authsvr.sub_id = sub_id;
        req.authsvr.sub_type = sub_type;
        // Certificate logins send an empty user name and password, whatever values were passed in.
        if (sub_type == SPAuthServerInfo.AUTH_TYPE_CERT) {
            req.username = "";
            req.password = "";
        } else {
            req.username = username;
            req.password = password;
        }

        req.vpn_host = hostname;

        req.renew = renew ? 1 : 0;

        JSONObject json = new JSONObject();
        // Same order as makeJSONString: the bundle goes in first, then buildJSON runs.
        req.data.toJSON(json);
        req.buildJSON(json);

        // Unlike makeJSONString, the ticket key is always written, as "" when none is given, and
        // the session ticket is never consulted.
        SPJSONUtil.put(json, "ticket", TextUtils.isEmpty(ticket) ? "" : ticket);
        return json.toString();
    }

}
