/*
 * Sends one gateway request and turns the reply into a GatewayRsp; failures come back as error
 * codes, not exceptions. The host-based overloads take any missing host, port or SNI from
 * PortalSession and can load a client certificate through SPLibBridge. They then open a
 * GatewayLink and pass it to the link-based overload. That overload writes the built request, then
 * reads a 12-byte header (tag, length, error code) and the body. The asynchronous overload runs
 * the blocking path on a new thread and reports through OnResponser.
 */
package com.garvira.sportal.gateway;

import android.text.TextUtils;

import com.garvira.PLog;
import com.garvira.comm.utils.SPNetUtil;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.gateway.msg.SacMsg;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.service.PortalSession;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 网关访问基础功能代理
 */
public class GatewayAgent {

    /**
     * 代理消息回调接口
     */
    public interface OnResponser {
        /**
         * 消息返回回调接口
         * @param rsp 应答解析后的对象
         */
        void onAgentResponse(GatewayRsp rsp);
    }

    /**
     * Shared by all threads; incrementAndGet makes the first id 2, and 0 is never issued, which is
     * why a reqid of 0 marks a request still needing one.
     */
    private static final AtomicLong REQ_SEED = new AtomicLong(1);

    /*= VPN消息代码 ==================================================================*/
    public static final int VPN_PROXY_ACCESS = 0x01000001;
    public static final int VPN_NC_ACCESS = 0x01000002;
    public static final int VPN_PRD_DATA = 0x0100000A;

    /*= 控制消息代码 ================================================================*/
    public static final int VPN_WOL = 0x0200001B;                    // 网络唤醒
    public static final int VPN_GET_PORTAL = 0x02000202;            // 获取Portal信息
    public static final int VPN_LOGIN = 0x02000203;               // 登录认证
    public static final int VPN_LOGIN_CHOICE = 0x02000204;          // 登录选择
    public static final int VPN_GET_USERDATA = 0x02000205;          // 获取资源列表
    public static final int VPN_PUT_HOSTBIND = 0x02000206;          // 设置主机绑定信息
    public static final int VPN_LOGOUT = 0x02000207;                // 退出登录
    public static final int VPN_APPLY_SERVICE = 0x02000208;         // 申请服务
    public static final int VPN_DELETE_SERVICE = 0x02000209;        // 取消服务
    public static final int VPN_HEARTBEAT = 0x0200020A;             // 心跳包
    public static final int VPN_UPDATE_PASSWD_JSON = 0x0200020B;    // 更新用户密码
    public static final int VPN_APPLY_USER_CERT = 0x0013000F;    // 申请用户证书下载
    public static final int VPN_DOWNLOAD_USER_CERT = 0x00130011; // 下载用户证书
    public static final int VPN_DOWNLOAD_USER_CERT_STATUS = 0x00130020; // 查询证书下载状态
    public static final int VPN_SMS_SEND = 0x0200020C;  // 发送短信验证码
    public static final int VPN_SMS_VALIDATION = 0x0200020D;  // 校验短信验证码
    public static final int VPN_SUB_AUTH = 0x0200020E;  // 验证子认证
    public static final int VPN_QUERY_APP_LIST = 0x0200020F;  // 获取app列表
    public static final int VPN_QUERY_APP_COMMENT = 0x02000210;  // 应用评论
    public static final int VPN_PASSWORD_INIT = 0x0200041A;  // 初始化用户密码
    public static final int VPN_PASSWORD_UPDATE = 0x0200041E;  // 更新用户密码
    public static final int VPN_PASSWORD_WILL_OVERDUE = 0x02000429;  // 密码过期提醒提示

    /* 请求VPN接入或重发 */
    public static GatewayRsp request(GatewayReq req, String host, int port, String sni) {
        // Null certificate file and passphrase mean no client certificate is configured.
        return request(req, host, port, sni, null, null);
    }

    /** 请求VPN接入或重发
     * 这是一个堵塞调用
     * @param req 请求对象
     * @param host 目标服务器主机名，当为空时访问代理设置中的服务地址
     * @param port 目标服务器端口
     * @param sni 使用的TLS-SNI
     * @param clientcertfile 客户端证书，为空时不配置
     * @param clientcertpass 客户端证书口令
     * @return 返回应答对象
     */
    public static GatewayRsp request(GatewayReq req, String host, int port, String sni,
                                     String clientcertfile, String clientcertpass) {
        // At 1 the loop runs once; a larger value would retry only while the reply carries
        // SP_ERR_NETWORK.
        final int SENDTMS = 1;  // 请求次数
        GatewayRsp rsp = null;

        // A nonzero id from the caller is kept, so a resent request keeps its id.
        if (0 == req.reqid) {
            req.reqid = REQ_SEED.incrementAndGet();
        }

        // Each of host, port (below 1) and SNI falls back on its own, so port 0 with a given host
        // still uses vpnPort().
        if (TextUtils.isEmpty(host)) {
            host = PortalSession.vpnHost();
        }
        if (port < 1) {
            port = PortalSession.vpnPort();
        }
        if (TextUtils.isEmpty(sni)) {
            sni = PortalSession.vpnSNI();
        }

        PLog.v(String.format(Locale.ENGLISH, "VPNAgent.request(), dst=%s:%d, tag=0x%08X", host, port, req.tag));

        GatewayLink link = new GatewayLink();
        for (int i = 0; i < SENDTMS; i++) {

            // 配置客户端证书
            if (!TextUtils.isEmpty(clientcertfile)) {
                // A nonzero return stops before any link is opened and yields a reply with this
                // fixed error code and its text.
                if (0 != SPLibBridge.setSSLCertificate(clientcertfile, clientcertpass, req.ssl_smx)) {
                    rsp = new GatewayRsp(req.msgid, req.reqid);
                    rsp.errcode = 0x02000424;
                    rsp.errmsg = GatewayErrorText.getErrMsg(rsp.errcode);
                    break;
                }
            }

            // A failed open leaves rsp null, which the block after the loop turns into
            // SP_ERR_NETWORK, so callers never get null.
            boolean openok = link.open(host, port, sni, req.ssl_twoway, req.ssl_smx, null);
            if (openok) {
                rsp = GatewayAgent.request(link, req);
                link.close();
                if (rsp.errcode != GatewayBroker.SP_ERR_NETWORK) {
                    break;
                }
            }
        }
        if (rsp == null) {
            rsp = new GatewayRsp(req.msgid, req.reqid);
            rsp.errcode = GatewayBroker.SP_ERR_NETWORK;
            rsp.errmsg = GatewayErrorText.getErrMsg(rsp.errcode);
        }
        PLog.v(String.format(Locale.ENGLISH, "VPNAgent.request() error=0x%08X, errmsg=%s", rsp.errcode, rsp.errmsg));
        return rsp;
    }

    /** 异步请求VPN接入或重发 */
    public static long request(GatewayReq req, final OnResponser responser) {
        // Unlike the blocking overload, any existing reqid is replaced; the returned id lets the
        // caller match the later callback.
        req.reqid = REQ_SEED.incrementAndGet();
        VPNRequestTask task = new VPNRequestTask(req, responser);
        // Every call starts its own thread, and the callback runs on that thread, not the
        // caller's.
        new Thread(task).start();
        return req.reqid;
    }

    private static class VPNRequestTask implements Runnable {
        GatewayReq req;
        OnResponser responser;
        public VPNRequestTask(GatewayReq req, OnResponser responser) {
            this.req = req;
            this.responser = responser;
        }
        @Override
        public void run() {
            GatewayRsp rsp = GatewayAgent.request(req, null, 0, null);
            if (responser != null) {
                responser.onAgentResponse(rsp);
            }
        }
    }

    /** 使用现有数据流请求VPN接入或重发 */
    public static GatewayRsp request(GatewayLink link, GatewayReq req) {
        SPNetUtil.networkOnMainThreadException();

        // The reply starts as SP_ERR_NETWORK so an exception before the header is read still
        // reports failure.
        GatewayRsp rsp = new GatewayRsp(req.msgid, req.reqid);
        rsp.reqid = req.reqid;
        rsp.errcode = GatewayBroker.SP_ERR_NETWORK;
        try {
            ByteBuffer buf = req.build(null);
            link.write(buf.array(), 0, buf.limit());

            ((Buffer) buf).clear();
            byte[] rbuf = buf.array();
            int off = 0, rlen = 12;

            int n = link.read(rbuf, off, rlen);
            if (n != rlen) {    // 设置错误
                rsp.errcode = GatewayBroker.SP_ERR_NETWORK;
                rsp.errmsg = GatewayErrorText.getErrMsg(rsp.errcode);
            } else {
                SacMsg sac = SacMsg.wrap(buf);

                rsp.tag = sac.getInt();
                rsp.len = sac.getInt();
                rsp.errcode = sac.getInt();

                // The returned tag's high bit is ignored; any other mismatch means the reply does
                // not answer this request.
                if ((rsp.tag & 0x7FFFFFFF) != req.tag) {
                    rsp.errcode = 0x0FFFFFF1;
                    rsp.errmsg = GatewayErrorText.getErrMsg(rsp.errcode);
                } else {
                    // len counts the bytes after the first 8 header bytes; the upper bound keeps
                    // len + 16 below from overflowing int.
                    if (rsp.errcode == 0 && (rsp.len < 0 || rsp.len > Integer.MAX_VALUE - 16)) {
                        rsp.errcode = GatewayBroker.SP_ERR_NETWORK;
                        rsp.errmsg = GatewayErrorText.getErrMsg(rsp.errcode);
                    } else if (rsp.errcode == 0) {
                        // 缓冲区随实际收到的数据逐步扩大
                        final int need = rsp.len + 8 + 8;

                        // The error code already used 4 of the len bytes, so len - 4 remain, read
                        // from offset 12.
                        off = 12;
                        rlen = rsp.len - 4;
                        while (rlen > 0 && n != -1) {
                            // Capacity doubles but never beyond need: with capacity 1024 and len
                            // 3000, need is 3016, so it grows to 2048, then 3016, holding the
                            // 3008-byte message.
                            if (off >= buf.capacity()) {
                                int cap = (int) Math.min((long) need, 2L * buf.capacity());
                                byte[] old = buf.array();
                                buf = ByteBuffer.allocate(cap);
                                ((Buffer) buf).clear();
                                // The new buffer gets the header rewritten and the body read so
                                // far copied from offset 12, and sac is rewrapped onto it.
                                buf.putInt(rsp.tag).putInt(rsp.len).putInt(rsp.errcode);
                                System.arraycopy(old, 12, buf.array(), 12, off - 12);
                                sac = SacMsg.wrap(buf);
                            }
                            // Each read is capped by both the bytes still expected and the free
                            // space, so nothing past this message is consumed.
                            n = link.read(buf.array(), off, Math.min(rlen, buf.capacity() - off));
                            if (n != -1) {
                                rlen -= n;
                                off += n;
                            }
                        }
                        // Stream end before the full body is a network error; no partial parse
                        // happens.
                        if (rlen > 0) {
                            rsp.errcode = GatewayBroker.SP_ERR_NETWORK;
                            rsp.errmsg = GatewayErrorText.getErrMsg(rsp.errcode);
                        } else {
                            ((Buffer) buf).limit(rsp.len + 8);

                            rsp.parse(sac, req.isJSON());
                        }
                    } else {
                        // A nonzero gateway code is kept as sent; the body is not read.
                        rsp.errmsg = GatewayErrorText.getErrMsg(rsp.errcode);
                    }
                }
            }
        } catch (Exception e) {
            PLog.i(e.getLocalizedMessage());
            PLog.v(e);
            // The request tag fills in for one never read, a nonzero error code already received
            // is kept, and the message becomes the exception's.
            if (rsp.tag == 0) {
                rsp.tag = req.tag;
            }
            if (rsp.errcode == 0) {
                rsp.errcode = GatewayBroker.SP_ERR_NETWORK;
            }
            rsp.errmsg = e.getMessage();
        }
        return rsp;
    }
}
