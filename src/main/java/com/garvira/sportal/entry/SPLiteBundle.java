package com.garvira.sportal.entry;

import android.os.Bundle;
import android.util.Base64;

import com.garvira.comm.utils.SPJSONUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * HashMap 'mData' stores key-value pairs, use fromJSON()/toJSON() to convert from/to JSON
 */
public class SPLiteBundle implements Serializable {
    private static final long serialVersionUID = -3626767150347754818L;

    /**
     * HashMap 'mData' stores the bundle data as key-value pairs
     */
    protected Map<String, Object> mData = new HashMap<String, Object>();

    public SPLiteBundle() {
        this(null);
    }

	public SPLiteBundle(Bundle bundle) {
		if (bundle != null) {
			for (String key:bundle.keySet()) mData.put(key, bundle.get(key));
		}
	}

	public void clear() {
		mData.clear();
	}

	/**
	 * @return all keys in the bundle
	 */
	public Set<String> keySet() {
		return mData.keySet();
	}

	/**
	 * Override for inherit objects, which should put custom-id-items to mData
	 */
	protected void beforeOutput() {
		//do nothing
	}

	//-------------------------------------------------------------------------------------------------------

    /**
     * Convert key-values to JSON object by the default implementation
     * @param xbundle if null, create a Json object as output else append to 'xbundle'
     * @return the xbundle object
     */
    public JSONObject toJSON(JSONObject xbundle) {
    	if (xbundle == null) xbundle = new JSONObject();
    	beforeOutput();
		Iterator<String> itKey = mData.keySet().iterator();
		String key;
		while (itKey.hasNext()) {
			key = itKey.next();
			// beforeOutput runs first, so subclasses can copy their own fields into mData before
			// they are written out.
			SPJSONUtil.put(xbundle, key, mData.get(key));
		}
		return xbundle;
	}

    /**
     * Override for inherit objects, which should init custom-id-items from mData
     */
    protected void afterInput() {
      //do nothing
    }

    /**
     * Retrieve key-value pairs from JSON to a HashMap
     * @param xbundle must be a JSON object
     */
    public void fromJSON(JSONObject xbundle) {
    	mData.clear();
		Iterator<String> itKey = xbundle.keys();
		String key;
		Object obj;
		while (itKey.hasNext()) {
			key = itKey.next();
			obj = xbundle.opt(key);
			// Every input value is stored as its string form, so numbers come back as strings and
			// typed getters must parse them.
			mData.put(key, (obj != null) ? obj.toString() : "");
		}
		afterInput();
	}

	//-------------------------------------------------------------------------------------------------------
	public SPLiteBundle put(String key, int value) {
		mData.put(key, value);
		return this;
	}

	public SPLiteBundle put(String key, String value) {
		mData.put(key, (value != null) ? value : "");
		return this;
	}
	public void put(SPLiteBundle param) {
		if (param != null && param.mData != null) {
			for (String key:param.mData.keySet()) {
				// Values are copied as strings through getStr, so an int put into the other bundle
				// arrives here as its decimal text.
				mData.put(key, param.getStr(key));
			}
		}
	}

	public void remove(String key) {
		mData.remove(key);
	}

	public String getStr(String key) {
		return getStr(key, "");
	}
	public String getStr(String key, String strDefault) {
		Object obj = mData.get(key);
		return (obj != null) ? obj.toString() : strDefault;
	}
	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int valDefault) {
		Object obj = mData.get(key);
		if (obj == null) return valDefault;
		if (obj instanceof Number) return ((Number)obj).intValue();
		int ret = valDefault;
		// Text that is not an integer, such as "abc" or "1.5", yields the default; surrounding
		// spaces are allowed.
		try { ret = Integer.parseInt(obj.toString().trim()); } catch (Exception e) {}
		return ret;
	}

	@Override
	public String toString() {
		return mData.toString();
	}

	public String toBase64String() {
		return Base64.encodeToString(toJSON(null).toString().getBytes(), Base64.NO_WRAP);
	}
	public void fromBase64String(String b64ParamsText) {
		clear();
		// Decoding uses the same NO_WRAP flag as toBase64String, so the two methods round-trip
		// each other.
		fromJSON(SPJSONUtil.parseObject(new String(Base64.decode(b64ParamsText, Base64.NO_WRAP))));
	}

}
