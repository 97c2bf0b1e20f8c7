/*
 * Base request that serializes itself into a SacMsg frame, either as one JSON string or as a
 * ticket followed by subclass TLV fields. Callers fill the public fields and the data bundle, then
 * call build, which picks the format from _isJSON. Subclasses add content by overriding buildJSON
 * or buildTLV. If the request has no ticket of its own, both formats use the PortalSession user's
 * ticket instead.
 */
package com.garvira.sportal.gateway.msg;

import android.text.TextUtils;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.service.PortalSession;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public class GatewayReq
{
	/**
	 * Both timeouts are static, so setTimeout changes them for every later JSON request that
	 * carries VPN keys.
	 */
	private static int mTimeoutConn = 60;
	private static int mTimeoutData = 30;
	
	public int         tag;
	public long        reqid;
    public String      msgid;

 	public String      vpn_host;
 	public int	      vpn_port;
 	public String      vpn_sni;
 	
 	public int         ssl_smx       = 0;
 	public boolean     ssl_twoway    = false;
	
	public byte[]      ticket      = null;
	public String      ticketstr   = "";
	public SPLiteBundle data         = new SPLiteBundle();
	public SPLiteBundle callbackData = new SPLiteBundle();
	public Object      callbackObj = null;
	
	protected boolean _isJSON = true;

	public static void setTimeout(int timeout_conn, int timeout_data)
	{
		mTimeoutConn = timeout_conn;
		mTimeoutData = timeout_data;
	}
	
	public GatewayReq(int tag)
	{
		this(tag, true);
	}

	public GatewayReq(int tag, boolean isJSON)
	{
		this.tag     = tag;
		_isJSON = isJSON;
	}
	
	/**
	 * Makes a JSON request identified by msgid, with tag 0.
	 */
	public GatewayReq(String msgid)
	{
		tag = 0;
		_isJSON = true;
        this.msgid = msgid;
	}

	public void setVPN(String vpn_host, int vpn_port, String vpn_sni) {
		this.vpn_host = vpn_host;
		this.vpn_port = vpn_port;
		this.vpn_sni  = vpn_sni;
	}

	public boolean isJSON()
	{
		return _isJSON;
	}
	
	public void putExtra(SPLiteBundle data)
	{
		if (data != null)
			this.data.put(data);
	}
	
	public ByteBuffer build(ByteBuffer buffer)
	{
		SacMsg msg = SacMsg.wrap(buffer);
		
		msg.setTag(tag).beginBuild();
		
		PortalSession session = PortalSession.instance(null);
		
		// Only the TLV branch uses this ticket; the JSON branch resolves ticketstr separately in
		// makeJSONString.
		byte[] ticket = this.ticket == null ? session.me().ticket : this.ticket;
		
		if (_isJSON)
			msg.putStr(makeJSONString());
		else
		{
			msg.putTicket(ticket);
			buildTLV(msg);
		}
		
		msg.finishBuild();
		
		return msg.buffer();
	}
	
	@Override
	public String toString()
	{
		return "SPortalReq[tag=" + tag + "]";
	}

	public String makeJSONString(String vpnHost, int vpnPort, String vpnSNI, boolean ssl)
	{
		JSONObject json = new JSONObject();
		// Bundle entries go in first and buildJSON runs after, so subclass keys are written later;
		// the ticket and VPN keys follow.
		data.toJSON(json);
		buildJSON(json);
		String ticket = SPStringUtil.opt(TextUtils.isEmpty(ticketstr) ?
				PortalSession.instance(null).me().ticketstr : ticketstr);

		// An empty ticket leaves the key out entirely.
		if (ticket.length() > 0)
		{
			SPJSONUtil.put(json, "ticket", ticket);
		}

		// VPN keys need both a non-empty host and a positive port; a host of " gw " is sent as
		// "gw" after the trim.
		if (!TextUtils.isEmpty(vpnHost) && vpnPort > 0)
		{
			SPJSONUtil.put(json, "vpn_host", vpnHost.trim());
			SPJSONUtil.putStr(json, "vpn_port", vpnPort);
			SPJSONUtil.put(json, "vpn_sni", vpnSNI);
			SPJSONUtil.putStr(json, "vpn_timeout_conn", mTimeoutConn);
			SPJSONUtil.putStr(json, "vpn_timeout_data", mTimeoutData);
		}

		if (ssl)
		{
			SPJSONUtil.put(json, "sp_ssl_twoway", this.ssl_twoway ? "1" : "0");
			SPJSONUtil.putStr(json, "sp_ssl_smx", this.ssl_smx);
		}

		return json.toString();
	}

	public String makeJSONString(String vpnHost, int vpnPort, String vpnSNI)
	{
		return makeJSONString(vpnHost, vpnPort, vpnSNI, false);
	}

	public String makeJSONString(String vpnHost, int vpnPort)
	{
		// The host is also used as the SNI.
		return makeJSONString(vpnHost, vpnPort, vpnHost);
	}

	public String makeJSONString()
	{
		return makeJSONString(null, 0, null, false);
	}
	
	protected void buildJSON(JSONObject json)
	{
	}
	
	protected void buildTLV(SacMsg msg)
	{
	}
}
