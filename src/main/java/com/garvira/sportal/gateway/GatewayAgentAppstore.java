/*
 * Builds app-store requests, sends them through GatewayAgent's blocking request and attaches the
 * parsed reply to the GatewayRsp with setData. The app list reply becomes a list of SPAppInfo, and
 * the comment reply becomes an SPAppCommentInfo. Icon and download paths from the server are made
 * into https URLs from the host and port arguments exactly as given.
 */
package com.garvira.sportal.gateway;

import android.text.TextUtils;
import android.util.Base64;

import com.garvira.comm.utils.SPDeviceUtil;
import com.garvira.sportal.entry.SPAppCommentInfo;
import com.garvira.sportal.entry.SPAppInfo;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网关访问代理 [应用商店]
 */
public class GatewayAgentAppstore {

    /* 获取app列表 */
    public static GatewayRsp queryAppList(String host, int port, String sni
            , String ticketstr, String pkgname) {
        // An empty identifier is sent the same way as a null one.
        return queryAppList(host, port, sni, ticketstr, pkgname, "");
    }
    public static GatewayRsp queryAppList(String host, int port, String sni
            , String ticketstr, String pkgname, String appIdentify) {
        GatewayReq req = new GatewayReq(GatewayAgent.VPN_QUERY_APP_LIST);
        req.ticketstr = ticketstr;
        // Null or empty values are sent as empty strings, so both keys are always present.
        req.data.put("package_name", TextUtils.isEmpty(pkgname) ? "" : pkgname);
        req.data.put("app_identify", TextUtils.isEmpty(appIdentify) ? "" : appIdentify);
        req.data.put("os", "Android");

        GatewayRsp rsp = GatewayAgent.request(req, host, port, sni);

        JSONArray s;
        List<SPAppInfo> dAppservices = new ArrayList<SPAppInfo>();
        // On error or missing JSON the list stays empty, but setData below still runs, so callers
        // always receive a List.
        if (0 == rsp.errcode && null != rsp.json) {
            s = rsp.json.optJSONArray("applist");
            // A missing applist counts as zero apps.
            for (int i = 0; s != null && i < s.length(); i++) {
                SPAppInfo dAppservice = new SPAppInfo();
                JSONObject dAppserviceJString = s.optJSONObject(i);

                dAppservice.appid = dAppserviceJString.optInt("id", 0);
                dAppservice.pkgname = dAppserviceJString.optString("package_name", "");
                dAppservice.title = dAppserviceJString.optString("name", "");
                dAppservice.version = dAppserviceJString.optString("version", "");
                dAppservice.mtime = dAppserviceJString.optInt("mtime", 0);
                dAppservice.filesize = dAppserviceJString.optLong("app_size", 0);
                dAppservice.comment = dAppserviceJString.optString("remark", "");
                dAppservice.iconfile = dAppserviceJString.optString("icon_path", "");
                dAppservice.downloads = dAppserviceJString.optInt("download_count", 0);
                dAppservice.pubtime = dAppserviceJString.optString("time", "");
                dAppservice.app_identify = dAppserviceJString.optString("app_identify", "");
                // The server path is appended right after host:port to form the icon URL; an empty
                // path stays empty.
                if (!TextUtils.isEmpty(dAppservice.iconfile)) {
                    dAppservice.iconfile = String.format(Locale.ENGLISH, "%s://%s:%d%s", "https", host, port, dAppservice.iconfile);
                }

                dAppservice.appfile = dAppserviceJString.optString("app_name", "");
                // Only the presence of app_name matters: the link is built from appid, so an app
                // with id 7 gets down.php?id=7.
                if (!TextUtils.isEmpty(dAppservice.appfile)) {
                    dAppservice.appfile = String.format(Locale.ENGLISH, "%s://%s:%d/fw/down.php?id=%d"
                            , "https", host, port, dAppservice.appid);
                }

                // 一个应用可能有多个启动项
                String slaunchers = dAppserviceJString.optString("launchers");
                // launchers holds Base64 text that decodes to a JSON array of objects with label
                // and class.
                if (!TextUtils.isEmpty(slaunchers)) {
                    slaunchers = new String(Base64.decode(slaunchers, Base64.NO_WRAP));
                    // A malformed array is ignored; launchers added before the failure stay on the
                    // app.
                    try {
                        JSONArray launchers = new JSONArray(slaunchers);
                        for (int j = 0; j < launchers.length(); j++) {
                            JSONObject launcher = launchers.optJSONObject(j);
                            dAppservice.addLauncher(launcher.optString("label")
                                    , launcher.optString("class"));
                        }
                    } catch (Exception ignore) {}
                }

                dAppservices.add(dAppservice);
            }
        }
        rsp.setData(dAppservices);
        return rsp;
    }

    public static GatewayRsp comment(String host, int port, String sni, String ticketstr, int sid
            , int userid, String sname, String username, String content, int stars) {

        // The same content type is sent with every comment request.
        final int CONTENT_INFO = 1; /* 评论内容类型 */
        GatewayReq req = new GatewayReq(GatewayAgent.VPN_QUERY_APP_COMMENT);
        req.ticketstr = ticketstr;
        req.data.put("sid", sid);
        req.data.put("userid", userid);
        req.data.put("username", username);
        req.data.put("server", host);
        req.data.put("devid", SPDeviceUtil.getDeviceInfo(null).get("devid"));
        req.data.put("product", SPDeviceUtil.getDeviceInfo(null).get("product"));
        req.data.put("os", "Android");
        req.data.put("sname", sname);
        req.data.put("type", CONTENT_INFO);

        // With no content, time, content and star go out as zero or empty; the reply alone then
        // decides whether a comment object is attached.
        if (TextUtils.isEmpty(content)) {
            req.data.put("time", 0);
            req.data.put("content", "");
            req.data.put("star", 0);
        } else {
            // Current time in seconds, cast to int.
            req.data.put("time", (int)(System.currentTimeMillis()/1000));
            req.data.put("content", content);
            req.data.put("star", stars);
        }

        GatewayRsp rsp = GatewayAgent.request(req, host, port, sni);
        if (rsp.errcode == 0 && rsp.json != null) {
            String retcontent = rsp.json.optString("content");
            // Only a non-empty content in the reply attaches an SPAppCommentInfo; otherwise rsp
            // carries no data from this method.
            if (!TextUtils.isEmpty(retcontent)) {
                SPAppCommentInfo commentinfo = new SPAppCommentInfo();
                commentinfo.msg = retcontent;
                commentinfo.appid = rsp.json.optInt("sid", 0);
                commentinfo.username = rsp.json.optString("username", "");
                // The reply time is in seconds; 1000L makes the product a long, so 5 becomes 5000
                // ms and large values do not overflow int.
                commentinfo.time = 1000L * rsp.json.optInt("time", 0);
                commentinfo.stars = rsp.json.optInt("star", 0);
                commentinfo.msg = rsp.json.optString("content", "");
                rsp.setData(commentinfo);
            }
        }
        return rsp;
    }
}
