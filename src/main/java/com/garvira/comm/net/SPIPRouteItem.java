/*
 * Holds one network address and mask as strings, and prints them joined by a slash.
 */
package com.garvira.comm.net;

/**
 * 终端网关路由描述表
 */
public class SPIPRouteItem {
	public String network;//<-- 192.168.0.0
	public String mask;//<-- 255.255.255.0

	public SPIPRouteItem() {
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		// A field left null prints as the word null.
		sb.append(network)
			.append("/")
			.append(mask);
		
		return sb.toString();
	}
}
