/*
 * Runs the gateway session steps: portal discovery, login and ticket renewal, user configuration,
 * NC tunnel setup, heartbeat, host binding and logout. Each method sends a request through
 * GatewayAgent and, only on error code 0, parses the JSON or TLV body into an entry object
 * attached with setData. Callers must check errcode before reading the data. getPortal changes
 * global state by setting the SM cipher in SPLibBridge, and loginRenew reads credentials from the
 * PortalSession instance. Certificate logins pass the certificate and its passphrase as the TLS
 * client certificate, not as JSON fields.
 */
package com.garvira.sportal.gateway;

import android.text.TextUtils;

import com.garvira.PLog;
import com.garvira.comm.utils.SPIPUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.entry.SPLoadItem;
import com.garvira.sportal.entry.SPNCIFConfigInfo;
import com.garvira.sportal.entry.SPPortalInfo;
import com.garvira.sportal.entry.SPServiceInfo;
import com.garvira.sportal.entry.SPUserDataInfo;
import com.garvira.sportal.entry.SPUserInfo;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.gateway.msg.GetUserDataReq;
import com.garvira.sportal.gateway.msg.LoginRenewReq;
import com.garvira.sportal.gateway.msg.LoginReq;
import com.garvira.sportal.gateway.msg.NCConnReq;
import com.garvira.sportal.gateway.msg.PutHostBind;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.service.PortalSession;

import java.net.InetAddress;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网关访问代理 [核心功能]
 */
public class GatewayAgentAuth {

    /*= 获取认证策略 ==================================================================*/

    /** 获取portal信息 */
    public static GatewayRsp getPortal(String host, int port, String sni) {
        GatewayReq req = new GatewayReq(GatewayAgent.VPN_GET_PORTAL);
        // The hostname and port sent are always the session's, even when host and port point
        // elsewhere.
        req.data.put("hostname", PortalSession.vpnHost());
        req.data.put("port", PortalSession.vpnPort());
        req.data.put("AccessMethod", 20);

        GatewayRsp rsp = GatewayAgent.request(req, host, port, sni);
        // On failure rsp is returned with no data attached.
        if (rsp.errcode == 0 && rsp.json != null) {
            SPPortalInfo portal = new SPPortalInfo();
            try {
                portal.carrierTypes = rsp.json.optInt("terminal_line_type");
                portal.showAuthen = rsp.json.optInt("show_authen");
                portal.certPolicy = rsp.json.optInt("cert_flag");
                portal.antivirus = rsp.json.optInt("antivirus", 0) > 0;

                portal.smxAlgID = rsp.json.optInt("sm_enc_algo_id", 0);
                // A positive algorithm id sets the SM cipher globally in SPLibBridge for later
                // links; otherwise the SM fields are set to empty or false.
                if (portal.smxAlgID > 0) {
                    portal.smxAlgCipher = rsp.json.optString("sm_enc_algo", "");
                    portal.smxContainer = rsp.json.optString("sm2_container", "");
                    portal.smxApp = rsp.json.optString("sm2_application", "");
                    portal.smxCertEnable = rsp.json.optInt("sm_cert", 0) > 0;
                    SPLibBridge.setSSLSMX(portal.smxAlgCipher
                            , "", "", "");
                } else {
                    portal.smxAlgCipher = "";
                    portal.smxContainer = "";
                    portal.smxApp = "";
                    portal.smxCertEnable = false;
                }
                PLog.v("portal-sslsmx alg_id=%d, alg_cipher=%s, container=%s, app=%s, cert=%s"
                        , portal.smxAlgID, portal.smxAlgCipher, portal.smxContainer
                        , portal.smxApp, portal.smxCertEnable ? "yes" : "no");

                // getJSONArray throws when AuthList is missing or not an array; the catch below
                // swallows it, so the portal keeps the fields read so far and an empty or partial
                // authList, and is still attached.
                JSONArray authlist = rsp.json.getJSONArray("AuthList");
                for (int i = 0, n = authlist.length(); i < n; i++) {
                    JSONObject serveItem = authlist.getJSONObject(i);

                    SPAuthServerInfo serve = new SPAuthServerInfo();
                    serve.id = serveItem.optInt("AuthID");
                    serve.name = serveItem.optString("AuthName");
                    serve.sub_id = serveItem.optInt("SubAuthID", 0);
                    serve.sub_name = serveItem.optString("SubAuthName");
                    serve.sub_type = serveItem.optInt("SubAuthType");
                    serve.sub_qrcode = serveItem.optInt("QrFlag");
                    serve.sub_token = serveItem.optInt("IamFlag");
                    serve.sub_key_container = serveItem.optString("auth_key_container");
                    serve.sub_key_app = serveItem.optString("auth_key_app");
                    serve.sub_cert_type = serveItem.optString("auth_cert_type");

                    portal.authList.add(serve);
                }
            } catch (Exception ignore) {}
            rsp.setData(portal);
        }
        return rsp;
    }

    /*= 登录认证 =====================================================================*/

    /** 账号登录认证接口
     * @param authsvr 认证类型
     * @param username 账号，证书认证时为证书
     * @param password 密码，证书认证时为证书口令或签名
     * @param renew 0=初次登录，此时解析用户信息
     * @param extra 其他扩展字段
     */
    public static GatewayRsp login(String host, int port, String sni, String emark
            , SPPortalInfo portal, SPAuthServerInfo authsvr
            , String username, String password, int renew, SPLiteBundle extra) {
        LoginReq req = new LoginReq();
        req.putExtra(extra);
        req.emark = emark;
        req.authsvr = authsvr;
        req.renew = renew;

        req.ssl_twoway = false;
        // Certificate auth uses two-way TLS, adding the SM2 flag only when the portal enabled SM
        // certificates; username and password stay set and reach GatewayAgent as certificate file
        // and passphrase.
        if (authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_CERT) {
            req.ssl_twoway = true;
            if (null != portal && portal.smxCertEnable) {
                req.ssl_smx = SPLibBridge.SSL_FLAG_SMX_SM2;
            }
        } else {
            // Signed-certificate auth sends the certificate and signature in the JSON body with
            // empty account fields; OTP sends only the password.
            if (authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_CERT_SIGN) {
                req.data.put("auth_cert_base64", username);
                req.data.put("auth_cert_sign", password);
                req.username = "";
                req.password = "";
            } else if (authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_TOKEN_OTP) {
                req.password = password;
            } else {
                req.username = username;
                req.password = password;
            }
            // 非证书认证时不配置客户端证书
            username = null;
            // With both null, GatewayAgent.request skips setSSLCertificate for every
            // non-certificate type.
            password = null;
        }

        req.vpn_host = PortalSession.vpnHost();
        GatewayRsp rsp = GatewayAgent.request(req, host, port, sni, username, password);
        // A nonzero renew returns the plain reply with no user data.
        if (renew == 0 && rsp.errcode == 0 && rsp.json != null) {
            SPUserInfo userinfo = new SPUserInfo();
            userinfo.ticketstr = rsp.json.optString("Ticket");
            // The byte form of the ticket is derived from the string form, so both describe the
            // same ticket.
            userinfo.ticket = SPStringUtil.ticketToBytes(userinfo.ticketstr);
            userinfo.username = rsp.json.optString("ThisUserName");
            userinfo.uid = rsp.json.optInt("ThisUserID", 0);
            userinfo.eid = rsp.json.optInt("eid", 0);
            userinfo.authsvr = req.authsvr;
            userinfo.extra = rsp.json.optJSONObject("extra");
            userinfo.isLoginRepeat = rsp.json.optInt("RepeatFlag", 0) > 0;
            boolean repeat = userinfo.isLoginRepeat;
            rsp.setData(userinfo);
        }
        return rsp;
    }

    /** Ticket延期 */
    public static boolean loginRenew(String host, int port, String sni, String ticket) {
        GatewayReq reqRenew = new LoginRenewReq(ticket);
        GatewayRsp rspRenew = null;
        PortalSession portalsess = PortalSession.instance(null);
        // Certificate sessions present the stored session credentials again as the client
        // certificate and passphrase; other types renew with no certificate.
        if (portalsess.authsvr.sub_type == SPAuthServerInfo.AUTH_TYPE_CERT) {
            rspRenew = GatewayAgent.request(reqRenew, host, port, sni
                    , portalsess.username, portalsess.password);
        } else {
            rspRenew = GatewayAgent.request(reqRenew, host, port, sni);
        }
        // Any nonzero error, network failures included, gives false.
        if (rspRenew.errcode == 0) {
            return true;
        }
        return false;
    }

    /** 获取用户配置 */
    public static GatewayRsp getUserdata(String host, int port, String sni, SPLiteBundle extra) {
        GetUserDataReq getUserData= new GetUserDataReq();
        getUserData.putExtra(extra);

        GatewayRsp rsp = GatewayAgent.request(getUserData, host, port, sni);
        if (rsp.errcode == 0 && rsp.json != null) {
            SPUserDataInfo userdata = new SPUserDataInfo();
            try {
                // A blocking DNS lookup; if it fails, vpn_ip stays unset and parsing goes on.
                userdata.vpn_ip = InetAddress.getByName(host).getHostAddress();
            } catch (Exception ignore) {}
            userdata.userpass = rsp.json.optString("userpass", "");
            userdata.needsBind = rsp.json.optInt("need_bind", 0);
            // When need_bind is nonzero only userpass and needsBind are filled; all the
            // configuration below is skipped.
            if (userdata.needsBind == 0) {
                userdata.machineid = rsp.json.optString("machineid");
                userdata.gateway_version = rsp.json.optString("gateway_version");
                userdata.compress = rsp.json.optInt("compress", 0);
                // Without devtime, the device clock in seconds is used.
                userdata.deviceTime = rsp.json.optLong("devtime", System.currentTimeMillis()/1000);
                userdata.userDomain = rsp.json.optString("domain");
                userdata.username = rsp.json.optString("username");
                userdata.userExpires = rsp.json.optInt("expires");
                userdata.rdpOptimize = rsp.json.optInt("rdp_optimize");
                userdata.noBlockHeaderEnabled = rsp.json.optInt("no_block_header_enabled");
                userdata.smxAlgCipher = rsp.json.optString("sm_enc_algo");

                JSONArray s = rsp.json.optJSONArray("iphost_list");
                if (s != null) {
                    for (int i = 0; i < s.length(); i++) {
                        JSONObject obj = s.optJSONObject(i);
                        if (obj != null) {
                            userdata.addIPHost(obj.optString("hostname"), obj.optString("realip"));
                        }
                    }
                }

                s = rsp.json.optJSONArray("servicelist");
                if (s != null) {
                    for (int i = 0; i < s.length(); i++) {
                        JSONObject obj = s.optJSONObject(i);
                        if (obj != null) {
                            // Every service, whatever its access type, may also add a host entry:
                            // a hostname with no '/', not an IPv4 literal and with a non-empty
                            // ip_start maps to that ip_start.
                            SPServiceInfo servicedt = GatewayMsgParser.parseService(obj, userdata.rdpOptimize != 0);
                            // NC services go to ncSvcList, proxy and RDP to proxySvcList; other
                            // access types join neither list.
                            if (servicedt.access == SPServiceInfo.ACCESS_NC) {
                                userdata.ncSvcList.add(servicedt);
                            } else if (servicedt.access == SPServiceInfo.ACCESS_PROXY
                                    || servicedt.access == SPServiceInfo.ACCESS_RDP) {
                                userdata.proxySvcList.add(servicedt);
                            }

                            // 资源表里增加域名IP配置
                            if (!TextUtils.isEmpty(servicedt.hostname) && -1 == servicedt.hostname.indexOf('/')
                                    && !SPIPUtil.isIPv4(servicedt.hostname)
                                    && !TextUtils.isEmpty(servicedt.ip_start))
                                userdata.addIPHost(servicedt.hostname, servicedt.ip_start);
                        }
                    }
                }
                PLog.v("GetUserData iphosts " + userdata.iphosts.toString());

                // VPN服务器负载列表
                s = rsp.json.optJSONArray("ha_line");
                // Missing fields give an empty host and zero port and load.
                if (s != null) {
                    for (int i = 0; i < s.length(); i++) {
                        JSONObject obj = s.optJSONObject(i);
                        if (obj != null) {
                            SPLoadItem loaditem = new SPLoadItem();
                            loaditem.host = obj.optString("ip", "");
                            loaditem.port = obj.optInt("port", 0);
                            loaditem.load = obj.optInt("load", 0);
                            userdata.loads.add(loaditem);
                        }
                    }
                }

                // 策略参数
                userdata.policy.parseFromJSON(rsp.json);
            }
            // Attached also when need_bind cut parsing short.
            rsp.setData(userdata);
        }
        return rsp;
    }

    /** NC接入授权 */
    public static GatewayRsp ncAuthorize(GatewayLink link, byte[] ticket, String username) {
        // Uses a link the caller opened; this method leaves it open.
        GatewayRsp rsp = GatewayAgent.request(link, new NCConnReq(ticket, username));
        if (rsp.errcode == 0) {
            SPNCIFConfigInfo ncconf = new SPNCIFConfigInfo();
            // The TLV fields must be read in this exact order: address, DNS count and entries,
            // WINS count and entries, route count and string pairs, route option, auto-route flag,
            // DNS suffix. For example, a DNS count of 2 takes the next two strings.
            ncconf.ipaddr = rsp.tlv.getStr();
            int cnt = rsp.tlv.getInt();
            ncconf.dns = new String[cnt];
            for (int i = 0; i < cnt; i++) {
                ncconf.dns[i] = rsp.tlv.getStr();
            }

            cnt = rsp.tlv.getInt();
            ncconf.wins = new String[cnt];
            for (int i = 0; i < cnt; i++) {
                ncconf.wins[i] = rsp.tlv.getStr();
            }

            cnt = rsp.tlv.getInt();
            ncconf.routes = new String[cnt][];
            for (int i = 0; i < cnt; i++) {
                ncconf.routes[i] = new String[2];
                ncconf.routes[i][0] = rsp.tlv.getStr();
                ncconf.routes[i][1] = rsp.tlv.getStr();
            }
            ncconf.routeOpt = rsp.tlv.getInt();
            // Any nonzero value means true.
            ncconf.routeAuto = rsp.tlv.getInt() != 0;
            ncconf.dns_suffix = rsp.tlv.getStr();

            rsp.setData(ncconf);
        }
        return rsp;
    }

    /** 注销登录 */
    public static void logout(String host, int port, String sni, byte[] ticket, String ticketstr) {
        GatewayReq req = new GatewayReq(GatewayAgent.VPN_LOGOUT);
        req.ticket = ticket;
        req.ticketstr = ticketstr;
        req.data.put("hostcheck_result", 0);
        // The reply is discarded, so logout never reports failure.
        GatewayAgent.request(req, host, port, sni);
    }

    /** 心跳 */
    public static boolean heartbeat(String host, int port, String sni) {
        GatewayReq req = new GatewayReq(GatewayAgent.VPN_HEARTBEAT);
        GatewayRsp rsp = GatewayAgent.request(req, host, port, sni);
        // True only for error code 0; network failures return false as well.
        if (rsp.errcode == 0) {
            return true;
        }
        return false;
    }

    /** 提交主机绑定信息到服务器 */
    public static boolean putHostbind(String host, int port, String sni) {
        GatewayReq req = new PutHostBind();
        GatewayRsp rsp = GatewayAgent.request(req, host, port, sni);
        // Same rule as heartbeat: success only on error code 0.
        return rsp.errcode == 0;
    }
}
