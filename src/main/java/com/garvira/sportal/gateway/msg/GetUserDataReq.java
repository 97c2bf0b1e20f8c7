/*
 * Overrides nothing, so the request body is whatever GatewayReq builds by default.
 */
package com.garvira.sportal.gateway.msg;

import com.garvira.sportal.gateway.GatewayAgent;

/**
 * 获取用户资源列表及策略，消息id "sac_get_userdata"
 */
public class GetUserDataReq extends GatewayReq {
    public GetUserDataReq() {
        super(GatewayAgent.VPN_GET_USERDATA);
        msgid = "sac_get_userdata";
    }
}
