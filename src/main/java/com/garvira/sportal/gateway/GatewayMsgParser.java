/*
 * Turns the gateway's service JSON and text fields into client objects. parseService builds the
 * service and adjusts its type and access, and parseServiceIP reduces an address rule to its first
 * range. parseServicePort and portListToString convert between port text and a sorted SPPortRange
 * list.
 */
package com.garvira.sportal.gateway;

import com.garvira.comm.net.SPIPRange;
import com.garvira.comm.net.SPPortRange;
import com.garvira.comm.utils.SPIPUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.entry.SPServiceHostInfo;
import com.garvira.sportal.entry.SPServiceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 解析网关下发的资源(服务)描述
 */
public class GatewayMsgParser {

    /**
     * 资源列表中的一项；未开启RDP优化时，RDP资源和其他资源一样走代理
     */
    public static SPServiceInfo parseService(JSONObject obj, boolean rdpOptimize) {
        SPServiceInfo svc = SPServiceInfo.fromBrokerJSON(obj);
        // type is read again from the raw JSON with TYPE_HTTP as the default, replacing whatever
        // fromBrokerJSON set.
        svc.type = obj.optInt("type", SPServiceInfo.TYPE_HTTP);
        if (svc.access == SPServiceInfo.ACCESS_RDP && !rdpOptimize) {
            svc.access = SPServiceInfo.ACCESS_PROXY;
        }
        return svc;
    }

    /**
     * ip为单个地址、a.b.c.d-e.f.g.h 或 网络/掩码；ip为空时，NC资源或以地址为主机名的资源取主机名作地址
     */
    public static SPServiceHostInfo parseServiceIP(int access, String hostname, String ip) {
        SPServiceHostInfo info = new SPServiceHostInfo();
        info.hostname = SPStringUtil.opt(hostname).trim();
        String range = SPStringUtil.opt(ip).trim();
        // The hostname stands in only when no ip is given: always for NC access, and otherwise
        // only when it is itself an IPv4 address, so a DNS name leaves the range empty.
        if (range.length() == 0 && (access == SPServiceInfo.ACCESS_NC || SPIPUtil.isIPv4(info.hostname))) {
            range = info.hostname;
        }
        List<SPIPRange> ranges = SPIPUtil.ipRulesToPool(range, "|").getIPRanges();
        if (!ranges.isEmpty()) {
            info.ip_start = SPIPUtil.longToIP(ranges.get(0).start);
            info.ip_end = SPIPUtil.longToIP(ranges.get(0).end);
        }
        return info;
    }

    /**
     * 端口描述如 "tcp:80-80;udp:53-53;"，也可为 "80,443" 或 "8000-8080"；不带协议时为任意协议
     */
    public static List<SPPortRange> parseServicePort(String text) {
        List<SPPortRange> ports = new ArrayList<SPPortRange>();
        // Items are split on ';', ',' or '|', and the empty item left by a trailing ';' is skipped
        // below.
        for (String item : SPStringUtil.opt(text).split("[;,|]")) {
            item = item.trim();
            int proto = SPPortRange.PROTO_ANY;
            int colon = item.indexOf(':');
            if (colon >= 0) {
                String name = item.substring(0, colon).trim().toLowerCase(Locale.ENGLISH);
                // An unknown protocol name falls back to PROTO_ANY instead of dropping the item.
                proto = "tcp".equals(name) ? SPPortRange.PROTO_TCP : "udp".equals(name) ? SPPortRange.PROTO_UDP
                        : "icmp".equals(name) ? SPPortRange.PROTO_ICMP : SPPortRange.PROTO_ANY;
                item = item.substring(colon + 1).trim();
            }
            if (item.length() == 0) {
                continue;
            }
            int dash = item.indexOf('-');
            int from = SPStringUtil.parseInt(dash > 0 ? item.substring(0, dash).trim() : item);
            // A single port becomes a range with equal ends, so "tcp:443" gives 443-443 over TCP.
            int to = dash > 0 ? SPStringUtil.parseInt(item.substring(dash + 1).trim()) : from;
            ports.add(new SPPortRange(from, to, proto));
        }
        // Sorted by SPPortRange's own ordering, so the output does not keep the input order.
        Collections.sort(ports);
        return ports;
    }

    /**
     * parseServicePort的逆过程
     */
    public static String portListToString(List<SPPortRange> ports) {
        StringBuilder builder = new StringBuilder();
        for (SPPortRange port : ports) {
            builder.append(port.toString());
        }
        return builder.toString();
    }
}
