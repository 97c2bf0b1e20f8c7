/*
 * ip_start and ip_end hold dotted addresses and stay empty when no range was found.
 */
package com.garvira.sportal.entry;

/**
 * Host name and IP range of one service, as GatewayMsgParser reads them.
 */
public class SPServiceHostInfo {
	public String hostname = "";
	public String ip_start = "";
	public String ip_end = "";
}
