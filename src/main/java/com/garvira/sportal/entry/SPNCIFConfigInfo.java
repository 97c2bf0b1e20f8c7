/*
 * Every array and list starts empty instead of null, so readers can loop over them without null
 * checks.
 */
package com.garvira.sportal.entry;

import com.garvira.comm.net.SPIPCIDR;

import java.util.ArrayList;
import java.util.List;

/**
 * NC虚拟网卡配置：地址、DNS、WINS、路由(网络, 掩码)，routeList为计算后的路由表
 */
public class SPNCIFConfigInfo {
	public String ipaddr = "";
	public String[] dns = new String[0];
	public String[] wins = new String[0];
	public String[][] routes = new String[0][];
	public int routeOpt = 0;
	public boolean routeAuto = false;
	public String dns_suffix = "";
	public List<SPIPCIDR> routeList = new ArrayList<SPIPCIDR>();
}
