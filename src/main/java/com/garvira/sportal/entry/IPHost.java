/*
 * Serializable pair whose toString gives "ip host", the same order as a line in a hosts file.
 */
package com.garvira.sportal.entry;

import java.io.Serializable;

/**
 * 网关下发的虚拟域名与IP的对应关系
 */
public class IPHost implements Serializable {
	private static final long serialVersionUID = -3914427021605329851L;

	public String ip = "";
	public String host = "";

	public IPHost(String ip, String host) {
		this.ip = ip;
		this.host = host;
	}

	@Override
	public String toString() {
		return ip + " " + host;
	}
}
