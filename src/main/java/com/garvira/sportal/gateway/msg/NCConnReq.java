/*
 * TLV request carrying a given ticket. build writes that ticket, or the session ticket when it is
 * null, followed by the username, version and compress.
 */
package com.garvira.sportal.gateway.msg;

import com.garvira.sportal.gateway.GatewayAgent;

public class NCConnReq extends GatewayReq
{
	public String username;
	public int    version = 0;
	public int    compress = 0;
	
	public NCConnReq(byte[] ticket, String username)
	{
		super(GatewayAgent.VPN_NC_ACCESS, false);
		this.ticket = ticket;
        this.username = username;
        this.msgid = "prd_auth_nc";
	}
	
	@Override
	public String toString()
	{
		return "NCConnReq[" + "]";
	}
	
	@Override
	protected void buildTLV(SacMsg msg)
	{
		msg.putStr(username);
		msg.putInt(version);
		msg.putInt(compress);
	}
}
