/*
 * Reuses the stored login JSON as a renewal request. The ticket is copied into ticketstr when the
 * request is made, and buildJSON copies every top-level key of the stored object into the outgoing
 * body.
 */
package com.garvira.sportal.gateway.msg;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.sportal.gateway.GatewayAgent;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Ticket延期：以登录时的请求(PortalSession.makeLoginJSon，带Renew=1和ticket)再次登录
 */
public class LoginRenewReq extends GatewayReq {
    private final JSONObject mLogin;

    public LoginRenewReq(String loginJson) {
        super(GatewayAgent.VPN_LOGIN);
        msgid = "sac_auth";
        mLogin = SPJSONUtil.parseObject(loginJson);
        ticketstr = mLogin.optString("ticket");
    }

    @Override
    protected void buildJSON(JSONObject json) {
        // Values are copied by reference, nested objects included.
        for (Iterator<String> keys = mLogin.keys(); keys.hasNext(); ) {
            String key = keys.next();
            SPJSONUtil.put(json, key, mLogin.opt(key));
        }
    }
}
