package com.garvira.sportal.sdk.vpn;

import com.garvira.comm.net.SPIPRange;
import com.garvira.sportal.entry.SPServiceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Everything SPNCService needs to open the NC tunnel, handed over in the start intent.
 */
public class SPNCDataInfo implements Serializable {
	private static final long serialVersionUID = -2217358823418562104L;

	public byte[] ticket = null;
	public String username = "";
	public String vpn_host = "";
	public int vpn_port = 443;
	public String smxEncryptAlgorithm = "";
	public boolean autoLogin = false;
	public boolean toastMsg = true;
	public int errorTimes = 0;
	public boolean inetBlockingEnable = false;
	public List<SPIPRange> inetBlockingBlackList = new ArrayList<SPIPRange>();
	public List<SPServiceInfo> svcList = new ArrayList<SPServiceInfo>();
	public List<String> allowedPkgNames = new ArrayList<String>();
	public List<String> bypassPkgNames = new ArrayList<String>();
	public List<String> bypassIPs = new ArrayList<String>();

	@Override
	public String toString() {
		return "NCData[vpn=" + vpn_host + ":" + vpn_port
				+ ", user=" + username
				+ ", services=" + svcList.size()
				+ ", autoLogin=" + autoLogin
				+ ", inetBlocking=" + inetBlockingEnable
				+ ", allowed=" + allowedPkgNames
				+ ", bypass=" + bypassPkgNames + bypassIPs
				+ "]";
	}
}
