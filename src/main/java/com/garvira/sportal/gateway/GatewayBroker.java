/*
 * Sends one JSON request to the VPN gateway through the local proxy connection and turns the reply
 * into a GatewayRsp, either blocking the caller's thread or on a worker thread whose result is
 * posted back to the main thread. The public request overloads build a broker that holds the
 * request, target host, port and SNI. execute fills in a request id and the default endpoint,
 * sends the framed message via GatewayBrokerConn.pingPongMsg, and maps errcode, errmsg and data
 * into the response. A reply without a usable errcode becomes a network-error response. On the
 * async path the worker thread writes the rsp field and run reads it on the main thread.
 */
package com.garvira.sportal.gateway;

import android.text.TextUtils;

import com.garvira.PLog;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPNetUtil;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.service.PortalSession;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * 向vpn网关发送请求 接收返回，并将结果处理成数据满足调试者返回
 * @{link GatewayReq}
 * @{link GatewayRsp}
 * @{link GatewayBrokerConn}
 */
public final class GatewayBroker implements Runnable {
    //错误码：门户服务错误
    public static final int SP_ERR_GATEWWAY = 0x0F000010;
    //错误码：运营商错误
    public static final int SP_ERR_CARRIER = 0x0F000011;
    //错误码：网络错误
    public static final int SP_ERR_NETWORK = 0x0FFFFFFF;

    /**
     * Message ids are set as req.msgid, sent ahead of the request JSON in each frame, and reused
     * when building the matching GatewayRsp.
     */
    public static final String SP_MSGID_SAC_BIND_HOST = "sac_bind_host";
    public static final String SP_MSGID_SAC_HEARTBEAT = "sac_heartbeat";
    public static final String SP_MSGID_SAC_GET_PORTAL = "sac_get_portal";
    public static final String SP_MSGID_SAC_AUTH = "sac_auth";
    public static final String SP_MSGID_SAC_AUTH_SUB = "sac_auth_sub";
    public static final String SP_MSGID_SAC_QRCODE_GET = "sac_qrcode_get";
    public static final String SP_MSGID_SAC_QRCODE_CHECK = "sac_qrcode_check";
    public static final String SP_MSGID_SAC_GET_USERDATA = "sac_get_userdata";
    public static final String SP_MSGID_SAC_LOGOUT = "sac_logout";
    public static final String SP_MSGID_SAC_APP_LIST = "sac_app_list";

    //获取游客状态的应用客户端评论信息
    public static final String SP_MSGID_SAC_APP_COMMENT = "sac_app_comment";

    public static final String SP_MSGID_SAC_CERT_STATE = "sac_cert_state";
    public static final String SP_MSGID_SAC_CERT_APPLY = "sac_cert_apply";
    public static final String SP_MSGID_SAC_CERT_DOWNLOAD = "sac_cert_download";
    public static final String SP_MSGID_SAC_CODE_SEND = "sac_code_send";
    public static final String SP_MSGID_SAC_CODE_VERIFY = "sac_code_verify";
    public static final String SP_MSGID_SAC_PASSWORD_SET = "sac_password_set";

    public static final String SP_MSGID_SECID_AUTH_APP = "secid_auth_app";
    public static final String SP_MSGID_SECID_LOGIN = "secid_login";
    public static final String SP_MSGID_SECID_LOGOUT = "secid_logout";
    public static final String SP_MSGID_SECID_GET_APPINFO = "secid_get_appinfo";
    public static final String SP_MSGID_SECID_GET_UDATA = "secid_get_userdata";
    public static final String SP_MSGID_SECID_REQ_AUTH_CODE = "secid_request_auth_code";
    public static final String SP_MSGID_SECID_RESET_PASSW = "secid_reset_password";
    public static final String SP_MSGID_SECID_REFRESH_TOKEN = "secid_refresh_token";

    public static final String SP_MSGID_TOKEN_LOGIN = "sectoken_login";
    public static final String SP_MSGID_SECID_BAK_UPLOAD = "secid_backup_upload";
    public static final String SP_MSGID_SECID_BAK_DOWNLOAD = "secid_backup_download";

    public static final String SP_MSGID_PRD_PROXY_AUTH = "prd_auth_proxy";
    public static final String SP_MSGID_PRD_NC_AUTH = "prd_auth_nc";
    public static final String SP_MSGID_PRD_DATA = "prd_tunnel_data";


    /**
     * Supplies ids for requests that arrive with reqid 0; incrementAndGet makes the first assigned
     * id 2, and the atomic counter keeps ids distinct across concurrent broker threads.
     */
    private static final AtomicLong REQ_SEED = new AtomicLong(1L);

    /**
     * Used only by the asynchronous request overload; it fires at most once per broker, and not at
     * all after abort.
     */
    public interface BrokerCallback {
        //异步请求时，该回调通过 SPIntentUtil.runOnMainThread 在主线程中执行
        void onGatewayBrokerRsp(GatewayRsp rsp);
    }

    /**
     * 同步请求接口 阻塞接口
     */
    public static GatewayRsp request(GatewayReq req, String host, int port) {
        // Uses the host as the server name when no SNI is given; execute applies the same fallback
        // to an empty SNI.
        return request(req, host, port, host);
    }

    /**
     * 同步请求接口 阻塞接口
     */
    public static GatewayRsp request(GatewayReq req, String host, int port, String sni) {
        // A null callback keeps execute on the calling thread, which blocks for the whole
        // exchange, up to the connect and read timeouts in GatewayBrokerConn.
        return new GatewayBroker(req, host, port, sni, null).execute();
    }

    /**
     * 异步请求接口
     */
    public static GatewayBroker request(GatewayReq req, String host, int port, String sni, BrokerCallback cb) {
        // Returns the broker so the caller can abort it; the response arrives only through the
        // callback.
        GatewayBroker agent = new GatewayBroker(req, host, port, sni, cb);
        agent.schedule();
        return agent;
    }


    private BrokerCallback mCallback;
    private GatewayBrokerConn mConnection;
    /**
     * Set by abort on the caller's thread and read by the worker and main threads to suppress the
     * callback.
     */
    private boolean mAborted;
    /**
     * Written by the worker thread in schedule and read by run on the main thread after the post.
     */
    private GatewayRsp rsp;

    private GatewayReq req;
    private String vpn_host;
    private int vpn_port;
    private String vpn_sni;

    private GatewayBroker(GatewayReq req, String vpn_host, int vpn_port, String vpn_sni, BrokerCallback cb) {
        this.req = req;
        this.vpn_host = vpn_host;
        this.vpn_port = vpn_port;
        this.vpn_sni = vpn_sni;
        this.mCallback = cb;
        this.mConnection = null;
        this.mAborted = false;
        this.rsp = null;
    }

    /**
     * Aborting does not stop an execute that is already running; it only prevents the callback,
     * which is checked before posting and again in run.
     */
    public void abort() {
        mAborted = true;
        if (mConnection != null) {
            mConnection.close();
        }
    }

    /**
     * Posted by schedule; abort is checked again here because it may be called after the post but
     * before the main thread runs this.
     */
    @Override
    public void run() {
        // 运行在主线程
        if (null != mCallback && !mAborted) {
            mCallback.onGatewayBrokerRsp(rsp);
        }
    }

    private void schedule() {
        new Thread() {
            @Override
            public void run() {
                // execute runs on this worker thread, so the socket exchange never blocks the main
                // thread.
                rsp = execute();
                if (null != mCallback && !mAborted) {
                    // Hands this broker to the main thread, where run delivers rsp to the
                    // callback.
                    SPIntentUtil.runOnMainThread(GatewayBroker.this, 10L);
                }
            }
        }.start();
    }

    private GatewayRsp execute() {
        SPNetUtil.networkOnMainThreadException();

        // Zero marks an id not yet assigned, so an id set by the caller is kept; for example, the
        // first unassigned request in a fresh process gets 2.
        if (0L == req.reqid) {
            req.reqid = REQ_SEED.incrementAndGet();
        }
        // An empty host or a port below 1 replaces both host and port with the session defaults,
        // so a caller's host is never paired with the default port.
        if (TextUtils.isEmpty(vpn_host) || vpn_port < 1) {
            // 取默认值
            vpn_host = PortalSession.vpnHost();
            vpn_port = PortalSession.vpnPort();
        }
        // Runs after the defaults, so an empty SNI falls back to whichever host will actually be
        // used.
        if (TextUtils.isEmpty(vpn_sni)) {
            vpn_sni = vpn_host;
        }


        PLog.v(String.format(Locale.ENGLISH,
                "GatewayBroker.request, dst=%s:%d, msgid=%s",
                vpn_host, vpn_port, req.msgid));

        GatewayRsp final_rsp = null; //最终回包

        // Host, port and SNI travel inside the JSON; the socket itself always goes to the local
        // proxy port in GatewayBrokerConn.
        String jstr = req.makeJSONString(vpn_host, vpn_port, vpn_sni, true); //最终请求
        // The loop makes one attempt; continue on errcode -1 just ends it with final_rsp still
        // null.
        for(int retry=0; retry<1; ++retry){
            String rspstr = GatewayBrokerConn.pingPongMsg(req.msgid, jstr);
            PLog.v("GatewayBroker.request request[%d][%s] %s", retry+1, req.msgid, rspstr);

            JSONObject json = SPJSONUtil.parseObject(rspstr); //返回错误码 或 成功数据
            int ecode = json.optInt("errcode", -1); //errcode为0标识请求成功 不为0即失败 -1特殊处理

            // GatewayBrokerConn returns errcode "-1" as a string on an I/O failure, and optInt
            // parses it to -1, the same value it gives for a missing errcode.
            if(-1 == ecode) {
                continue; //网络错误
            }


            // 设置rsp的请求数据
            // 无data节点时 自动构造一个空的data节点
            final_rsp = new GatewayRsp(req.msgid, req.reqid);
            final_rsp.reqid = req.reqid;
            final_rsp.errcode = ecode;
            final_rsp.errmsg = json.optString("errmsg", "");
            if(TextUtils.isEmpty(final_rsp.errmsg)) {
                final_rsp.errmsg = GatewayErrorText.getErrMsg(final_rsp.errcode);
            } //空，则按错误码取默认文本
            // An absent or non-object data field becomes an empty object, so callers can read json
            // on any parsed reply without a null check.
            final_rsp.json = json.optJSONObject("data");
            if(null == final_rsp.json) {
                final_rsp.json = new JSONObject();
            }
            break;
        }

        // Reached only when no attempt got an errcode other than -1; json is not assigned on this
        // path.
        if(null == final_rsp) { //请求失败
            final_rsp = new GatewayRsp(req.msgid, req.reqid);
            final_rsp.errcode = SP_ERR_NETWORK;
            final_rsp.errmsg = "打开连接失败";
        }

        // Copies the request's callback data and object onto every response, success or failure,
        // so a callback can tie it back to its request.
        final_rsp.callbackData.put(req.callbackData);
        final_rsp.callbackObj = req.callbackObj;
        return final_rsp;
    }
}
