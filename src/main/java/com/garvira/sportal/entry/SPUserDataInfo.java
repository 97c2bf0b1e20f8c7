/*
 * Collects the per-user session data the broker returns: identity, gateway version, compression
 * and tunnel options, policy, host name mappings and the service list. fromBrokerJSON fills the
 * plain fields and delegates the policy to SPUserPolicy.fromBrokerJSON. It feeds each "iphosts"
 * entry through addIPHost so repeated names are dropped, and sorts services into two lists by
 * access mode. vpn_ip, userpass, machineid, deviceTime and pkg_appinfo are not set there.
 */
package com.garvira.sportal.entry;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPUserDataInfo implements Serializable {

	private static final long serialVersionUID = 5947365848437806608L;

	public String 	vpn_ip = "";//用户虚拟IP
	public String   gateway_version = "";//服务器端版本号(ssl, ncp)
	public String 	userpass = "";//用户虚拟网络的加密密码
	public int      needsBind = 0;//需要绑定硬件特征
	public String   machineid = "";//机器特征码
	public int      compress = 0;//数据压缩等级
	public long		deviceTime = 0;//终端时间戳(秒)
	public int      eid = 0;
	public int		uid = 0;
	public String	username = "";
	public String	userDomain = "";
	public int		userExpires = 0;
	public int		rdpOptimize = 0;
	public int		noBlockHeaderEnabled = 0;
	public String   smxAlgCipher = "";
	public SPUserPolicy policy = new SPUserPolicy();
	public SPAppInfo pkg_appinfo = null;
	/**
	 * Host name to virtual IP mappings; addIPHost keeps at most one entry per host name, compared
	 * without regard to case.
	 */
	public List<IPHost> iphosts = new ArrayList<IPHost>();
	public List<SPLoadItem> loads = new ArrayList<SPLoadItem>();
	public List<SPServiceInfo> proxySvcList = new ArrayList<SPServiceInfo>();
	public List<SPServiceInfo> ncSvcList = new ArrayList<SPServiceInfo>();

	public void addIPHost(String vdomain, String vip) {
		// Empty names, empty addresses and the all-zero address are not recorded.
		if (TextUtils.isEmpty(vdomain) || TextUtils.isEmpty(vip) || vip.equals("0.0.0.0")) {
			return;// skip null or 0.0.0.0
		}
		Iterator<IPHost> iterator = iphosts.iterator();
		while (iterator.hasNext()) {
			// Only the first mapping for a name is kept: adding "Web" with another IP after "web"
			// changes nothing.
			if (iterator.next().host.equalsIgnoreCase(vdomain)) {
				return;// skip same
			}
		}
		iphosts.add(new IPHost(vip, vdomain));
	}

    public static SPUserDataInfo fromBrokerJSON(JSONObject jsonUserData) {
        SPUserDataInfo userInfo = new SPUserDataInfo();
        userInfo.needsBind = jsonUserData.optInt("hostbind_needs");
        userInfo.eid = jsonUserData.optInt("eid");
        userInfo.uid = jsonUserData.optInt("uid");
        userInfo.userDomain = jsonUserData.optString("domain");
        userInfo.username = jsonUserData.optString("username");
		userInfo.gateway_version = jsonUserData.optString("gateway_version");
        userInfo.compress = jsonUserData.optInt("compress");
		userInfo.rdpOptimize = jsonUserData.optInt("rdp_optimize");
		userInfo.noBlockHeaderEnabled = jsonUserData.optInt("tunnel_block_tlv");
		userInfo.smxAlgCipher = jsonUserData.optString("sslsmx_alg_cipher");
		userInfo.policy = SPUserPolicy.fromBrokerJSON(jsonUserData);
        // Init new iphost
        JSONArray jsonIpHosts = jsonUserData.optJSONArray("iphosts");
        for (int i=0; jsonIpHosts!=null && i<jsonIpHosts.length(); i++) {
            try {
                // Each entry is "address name" separated by a space; strSplit[0] is the address
                // and strSplit[1] the name. An entry without a space throws
                // ArrayIndexOutOfBoundsException, and the catch skips it.
                String[] strSplit = jsonIpHosts.optString(i).split(" ");
                userInfo.addIPHost(strSplit[1], strSplit[0]);
            } catch (Exception ex) {
            }
        }
        // Init service list
		JSONArray jsonServices = jsonUserData.optJSONArray("services");
		for (int i=0; jsonServices!=null && i<jsonServices.length(); i++) {
            SPServiceInfo svc = SPServiceInfo.fromBrokerJSON(jsonServices.optJSONObject(i));
            // Services with access ACCESS_NC go to ncSvcList; every other mode, including
            // ACCESS_PROXY and ACCESS_RDP, goes to proxySvcList.
            if (svc.access == SPServiceInfo.ACCESS_NC) {
				userInfo.ncSvcList.add(svc);
            } else {
				userInfo.proxySvcList.add(svc);
            }
        }
        return userInfo;
    }
}
