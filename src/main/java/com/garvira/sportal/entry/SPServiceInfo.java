/*
 * Holds one published service entry (id, access mode, host name, address range and port ranges),
 * built from a broker JSON record and turned back into a JSON record for the gateway side.
 * fromBrokerJSON reads the plain fields directly. It hands the raw "hostname", "ip" and "port"
 * strings to GatewayMsgParser, which splits them into hostname, ip_start/ip_end and the port range
 * list. toJSON reverses this by joining ip_start and ip_end with a dash and formatting ports
 * through the same parser.
 */
package com.garvira.sportal.entry;

import com.garvira.comm.net.SPPortRange;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.sportal.gateway.GatewayMsgParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SPServiceInfo implements Serializable {

	private static final long serialVersionUID = 283393694616026951L;

	public static final int 	TYPE_HTTP = 1;
	public static final int 	TYPE_HTTPS = 2;
    public static final int 	TYPE_FTP = 3;

    public static final int     ACCESS_PROXY = 0;
    public static final int     ACCESS_NC = 1;
    public static final int     ACCESS_RDP = 4;

	public int 		id = 0;
	public int 		groupid = 0;
	public String 	name = "";
	public int 		type = TYPE_HTTP;
	public int 		access = ACCESS_PROXY;
	public int 		access_agent = 0;
	public int 		flag = 0;
	public boolean	hidden = false;
	public String 	hostname = "";
	public String 	path = "";
	public String 	ip_start = "";
	public String 	ip_end = "";
	/**
	 * Each entry is one port range; an empty list means no port, which getPort reports as 0.
	 */
	public List<SPPortRange> ports = new ArrayList<SPPortRange>();// [端口起始,端口结束]
	
	public String getIP() {
		return ip_start;
	}

	public int getPort() {
		// Only the start of the first range is returned, so a service with ranges 80-81 and
		// 443-443 reports 80.
		return ports.size()>0 ? ports.get(0).from : 0;
	}

	public String toString() {
		return "ServiceInfo[id="+id
				+",name="+name
				+",type="+type
				+",access="+access
				+",access_agent="+access_agent
				+",hostname='"+hostname+"'"
				+",path='"+path+"'"
				+",ip="+ip_start+"-"+ip_end
				+",port="+ports
				+"]";
	}

	public JSONObject toJSON() {
		JSONObject jsonRec = new JSONObject();
		SPJSONUtil.put(jsonRec, "id", String.valueOf(id));
		SPJSONUtil.put(jsonRec, "type", String.valueOf(type));
		SPJSONUtil.put(jsonRec, "access", String.valueOf(access));
		SPJSONUtil.put(jsonRec, "access_agent", String.valueOf(access_agent));
		// flag is always written as "0" whatever the field holds, and name, groupid, path and
		// hidden are not written at all.
		SPJSONUtil.put(jsonRec, "flag", "0");
		SPJSONUtil.put(jsonRec, "hostname", hostname);
		SPJSONUtil.put(jsonRec, "ip", ip_start +"-"+ ip_end);
		SPJSONUtil.put(jsonRec, "port", GatewayMsgParser.portListToString(ports));
		return jsonRec;
	}

    public static SPServiceInfo fromBrokerJSON(JSONObject jsonRec) {
        SPServiceInfo svc = new SPServiceInfo();
        svc.id = jsonRec.optInt("id");
        svc.groupid = jsonRec.optInt("groupid");
        svc.name = jsonRec.optString("name");
        svc.access = jsonRec.optInt("access");
        svc.flag = 0;
        svc.hostname = jsonRec.optString("hostname");
        svc.path = jsonRec.optString("path");

        svc.access_agent = jsonRec.optInt("access_agent");
        svc.hidden = jsonRec.optInt("hidden")>0;

        // The hostname read above is replaced by the parser's result, which depends on the access
        // mode as well as on the raw hostname and ip strings.
        SPServiceHostInfo svcHost = GatewayMsgParser.parseServiceIP(svc.access, jsonRec.optString("hostname"), jsonRec.optString("ip"));
        svc.hostname = svcHost.hostname;
        svc.ip_start = svcHost.ip_start;
        svc.ip_end = svcHost.ip_end;
        svc.ports = GatewayMsgParser.parseServicePort(jsonRec.optString("port"));
        return svc;
    }
}
