/*
 * Serializable host, port and load of one server, with fields that default to empty and 0.
 */
package com.garvira.sportal.entry;

import java.io.Serializable;

/**
 * VPN服务器负载列表中的一项
 */
public class SPLoadItem implements Serializable {
	private static final long serialVersionUID = 6187365024818745302L;

	public String host = "";
	public int port = 0;
	public int load = 0;
}
