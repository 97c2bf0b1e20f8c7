package com.garvira.sportal.gateway.msg;

/**
 * 获取用户资源列表及策略，消息id "sac_get_userdata"
 */
public class GetUserDataReq extends GatewayReq {
    public GetUserDataReq() {
        super(0x02000205);
        msgid = "sac_get_userdata";
    }
}
