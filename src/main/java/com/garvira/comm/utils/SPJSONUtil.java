/*
 * Null-tolerant helpers around org.json. Maps and properties become a JSONObject through the
 * shared put routine. Strings parse into objects or arrays, with an empty instance when parsing
 * fails. Objects and arrays can be printed as indented text. JSON exceptions are swallowed at
 * every entry point, so callers get an empty or unchanged object rather than an error.
 */
package com.garvira.comm.utils;

import android.text.TextUtils;

import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支持比较方便的json操作，增加空值判断避免异常
 */
public final class SPJSONUtil
{
	/**
	 * map must not be null, unlike props in propertiesToObject; each value goes through put, so a
	 * null value is stored as "".
	 */
	public static JSONObject mapToObject(Map<String , String> map)
	{
		JSONObject o = new JSONObject();

		for (String key : map.keySet())
		{
			put(o, key, map.get(key));
		}

		return o;
	}

	public static JSONObject propertiesToObject(Properties props)
	{
		JSONObject o = new JSONObject();

		if (props != null)
		{
			for (Object key : props.keySet())
			{
				put(o, key.toString(), props.getProperty(key.toString()));
			}
		}

		return o;
	}

	//@formatter:off
	public static JSONObject parseObject(String s)
	{
		// Blank input and malformed input both yield a fresh empty object, so callers cannot tell
		// them apart.
		if(!TextUtils.isEmpty(s))
			try{return new JSONObject(s);}catch(Exception excp){}
		return new JSONObject();
	}

	public static JSONArray parseArray(String s)
	{
		if(!TextUtils.isEmpty(s))
			try{return new JSONArray(s);}catch(Exception excp){}
		return new JSONArray();
	}

	//由于JSONObject的put函数当value为null时候容易导致出现异常
	public static void put(JSONObject obj, String key, Object value)
	{
		// Null is stored as an empty string. Float goes through its decimal text, so 1.1f is
		// stored as 1.1 rather than the widened 1.100000023841858. Other Number subclasses, such
		// as Short or BigDecimal, are truncated to int.
		try
		{
			if(value != null)
			{
				if(value instanceof Integer)
					obj.put(key, ((Integer)value).intValue());
				else if(value instanceof Long)
					obj.put(key, ((Long)value).longValue());
				else if(value instanceof Double)
					obj.put(key, ((Double)value).doubleValue());
				else if(value instanceof Float)
					obj.put(key, Double.parseDouble(value.toString()));
				else if(value instanceof Number)
					obj.put(key, ((Number)value).intValue());
				else if(value instanceof Boolean)
					obj.put(key, ((Boolean)value).booleanValue());
				else
					obj.put(key, value);
			}
			else
					obj.put(key, "");
		}catch(Exception excp){}
	}

	public static void put(JSONObject obj, String key, int value)
	{
		try{ obj.put(key, value); }catch(Exception excp){}
	}

	public static void putStr(JSONObject obj, String key, int value)
	{
		try{ obj.put(key, String.valueOf(value)); }catch(Exception excp){}
	}

	public static int optInt(JSONObject obj, String key, int defVal, int min, int max)
	{
		int v = obj.optInt(key, defVal);
		// Clamping applies only when the stored value differs from defVal, so a missing key
		// returns defVal even when it lies outside [min,max]. Example: defVal 5, min 1, max 3; a
		// stored 10 gives 3, a missing key gives 5.
		return v != defVal ? Math.max(min, Math.min(v, max)) : v;
	}
	//@formatter:on

	/**
	* 对JSONObject的toString做格式化输出处理
	*/
	public static String toString(JSONObject json)
	{
		try
		{
			// Indents by 4 spaces; if that throws, the compact form is returned instead.
			return json.toString(4);
		}
		catch (Exception excp)
		{}
		return json.toString();
	}
	
	public static String toString(JSONArray json)
	{
		try
		{
			return json.toString(4);
		}
		catch (Exception excp)
		{}
		return json.toString();
	}
}
