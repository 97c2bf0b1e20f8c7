/*
 * Sends the hostbinds field, reading PortalSession.hwaddr at the moment the body is built, so it
 * must be set before the request is sent.
 */
package com.garvira.sportal.gateway.msg;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.sportal.gateway.GatewayAgent;
import com.garvira.sportal.service.PortalSession;

import org.json.JSONObject;

/**
 * 提交本机硬件特征(WiFi MAC)用于主机绑定，消息id "sac_bind_host"
 */
public class PutHostBind extends GatewayReq {
    public PutHostBind() {
        super(GatewayAgent.VPN_PUT_HOSTBIND);
        msgid = "sac_bind_host";
    }

    @Override
    protected void buildJSON(JSONObject json) {
        SPJSONUtil.put(json, "hostbinds", PortalSession.hwaddr);
    }
}
