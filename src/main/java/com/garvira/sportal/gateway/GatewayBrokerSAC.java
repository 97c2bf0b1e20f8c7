/*
 * Wraps three gateway calls (QR code fetch, QR code status check and VPN logout) as blocking
 * GatewayBroker requests and converts each GatewayRsp into an SPMsgRsp result that carries the
 * errcode and, on success, the parsed data.
 */
package com.garvira.sportal.gateway;

import android.text.TextUtils;

import com.garvira.sportal.entry.SPAuthQRCodeInfo;
import com.garvira.sportal.entry.SPMsgRsp;
import com.garvira.sportal.entry.SPMsgRspEmpty;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;

public class GatewayBrokerSAC {
    /**
     * Blocks the calling thread; errcode is always copied, and data is set only for errcode 0 with
     * a json object.
     */
    public static SPMsgRsp<SPAuthQRCodeInfo> qrcodeGet(String gw_host, int gw_port, int sub_id) {
        SPMsgRsp<SPAuthQRCodeInfo> spmsg = new SPMsgRsp<SPAuthQRCodeInfo>();

        GatewayReq req = new GatewayReq(0);
        req.msgid = GatewayBroker.SP_MSGID_SAC_QRCODE_GET;
        req.data.put("auth_sub_id", String.valueOf(sub_id));
        GatewayRsp rsp = GatewayBroker.request(req, gw_host, gw_port);

        spmsg.errcode = rsp.errcode;
        if (rsp.errcode == 0 && rsp.json != null) {
            SPAuthQRCodeInfo info = new SPAuthQRCodeInfo();
            info.parse(rsp.json);
            spmsg.setData(info);
        }
        return spmsg;
    }

    public static SPMsgRsp<SPAuthQRCodeInfo> qrcodeCheck(String gw_host, int gw_port, int sub_id, SPAuthQRCodeInfo info) {
        SPMsgRsp<SPAuthQRCodeInfo> spmsg = new SPMsgRsp<SPAuthQRCodeInfo>();

        GatewayReq req = new GatewayReq(0);
        req.msgid = GatewayBroker.SP_MSGID_SAC_QRCODE_CHECK;
        req.data.put("auth_sub_id", String.valueOf(sub_id));
        req.data.put("token", info.token);

        GatewayRsp rsp = GatewayBroker.request(req, gw_host, gw_port);

        spmsg.errcode = rsp.errcode;
        if(rsp.errcode == 0 && rsp.json != null) {
            SPAuthQRCodeInfo rspdata = new SPAuthQRCodeInfo();
            rspdata.parse(rsp.json);

            // The fields that identify the QR code are taken from the caller's info, overwriting
            // anything parse set, so successive checks keep the same code and token.
            rspdata.sid = info.sid;
            rspdata.qrcode_data = info.qrcode_data;
            rspdata.qrcode_url = info.qrcode_url;
            rspdata.token = info.token;

            spmsg.setData(rspdata);
        }

        return spmsg;
    }

    /**
     * errcode starts at 0, so a missing host or ticket reports success without contacting the
     * gateway.
     */
    public static SPMsgRspEmpty vpnLogout(String gw_host, int gw_port, String gw_sni, String ticketstr) {
        SPMsgRspEmpty spmsg = new SPMsgRspEmpty();
        spmsg.errcode = 0;

        if(TextUtils.isEmpty(gw_host) || TextUtils.isEmpty(ticketstr)) {
            return spmsg;
        }
        GatewayReq req = new GatewayReq(0);
        req.msgid = GatewayBroker.SP_MSGID_SAC_LOGOUT;
        req.ticketstr = ticketstr;

        // An empty gw_sni falls back to the host inside GatewayBroker.execute.
        GatewayRsp rsp = GatewayBroker.request(req, gw_host, gw_port, gw_sni);
        spmsg.errcode = rsp.errcode;
        return spmsg;
    }
}
