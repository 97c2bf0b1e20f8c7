/*
 * Base response that decodes a SacMsg either as a JSON object or by keeping the message for
 * subclass TLV parsing, then calls the matching hook. Subclasses can store a decoded result
 * through setData, and callers read it back with getData.
 */
package com.garvira.sportal.gateway.msg;

import android.text.TextUtils;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.sportal.entry.SPLiteBundle;

import org.json.JSONObject;

public class GatewayRsp
{
	public int                 tag;
	public int                 errcode;
	public String              errmsg;
	public long                reqid;
    public String              msgid;
	
	public int                 len;
	public JSONObject          json = null;
	public SacMsg              tlv  = null;
	public SPLiteBundle        callbackData = new SPLiteBundle();
	public Object              callbackObj  = null;
	
	protected Object           _data = null;
	
	public GatewayRsp(String msgid, long reqid)
	{
        this.msgid = msgid;
        this.reqid = reqid;
	}
	
	public static final String removeBOM(String data)
    {
		// Null or empty input gives ""; only one leading U+FEFF byte-order mark is removed.
		if (!TextUtils.isEmpty(data))
	    {
			if (data.startsWith("\ufeff"))
	        {
	            data = data.substring(1);
	        }
	        return data;
	    }
	    
	    return "";
    }
	
	@Override
	public String toString()
	{
		return "GatewayRsp[tag=" + Long.toHexString(reqid) + ", error=" + errcode + "/" + errmsg + ", json=" + json + "]";
	}
	
	public void parse(SacMsg msg, boolean isJSON)
	{
		if (isJSON)
		{
			this.json = SPJSONUtil.parseObject(msg.getStr());
			parseJSON();
		}
		else
		{
			// The same message object is kept, so its read position is wherever parseTLV leaves
			// it.
			this.tlv  = msg;
			parseTLV(msg);
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getData()
	{
		// This is an unchecked cast: a wrong T fails with ClassCastException where the caller
		// assigns the result.
		return _data == null ? null : (T)_data;
	}
	
	public <T> void setData(T data)
	{
		_data = data;
	}
	
	protected void parseJSON()
	{
	}
	
	protected void parseTLV(SacMsg msg)
	{
	}

}
