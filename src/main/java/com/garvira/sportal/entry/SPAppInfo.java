/*
 * Holds one app entry from the broker and fills it from JSON. The "launchers" text is decoded from
 * Base64 into Launcher entries.
 */
package com.garvira.sportal.entry;

import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPAppInfo {
	public static class Launcher {
		public String clsname;
		public String label;
	}

	public int appid;
	public String pkgname;
	public String title;
	public String version;
	public long mtime;
	public String comment;
	public long filesize;
	public int downloads;
	public String pubtime;
	public String app_identify;
	public String iconfile;
	public String appfile;
	/**
	 * Starts empty and grows only through addLauncher, which fromBrokerJSON calls for each decoded
	 * launcher.
	 */
	public List<Launcher> launchers = new ArrayList<Launcher>();

	public boolean isHidden() {
		return launchers != null && launchers.size() > 0;
	}

	public void addLauncher(String label, String clsname) {
		Launcher launcher = new Launcher();
		launcher.label = label;
		launcher.clsname = clsname;
		launchers.add(launcher);
	}


    /**
     * Parse an app item from the broker; "launchers" is a Base64-encoded JSON array of {"class", "label"} items.
     * <pre>
		{"id": 1, 
		"package_name": "com.garvira.proxy", 
		"title": "EasyApp", 
		"version": "2.1.1.2",
		"mtime": 1381026490, 
		"file_size": 3621549, 
		"comment": "ssss", 
		"downloads": 5680, 
		"pub_time": "2015-02-09 06:33:20", 
		"app_identify": "b481d1fb8ae0327f5e445b604a9aa61540959ee3", 
		"icon_path": "/apps/source/icon/com.garvira.proxy.png",
		"launchers": "..."}
		</pre>
		 */
	public static SPAppInfo fromBrokerJSON(JSONObject jsonItem) {
		SPAppInfo info = new SPAppInfo();
		// Missing keys fall back to the org.json defaults: 0 for numbers and an empty string for
		// texts, so no String field ends up null.
		info.appid = jsonItem.optInt("id");
		info.pkgname = jsonItem.optString("package_name");
		info.title = jsonItem.optString("title");

		info.version = jsonItem.optString("version");
		// Read as an int and widened to the long field.
		info.mtime = jsonItem.optInt("mtime");
		info.filesize = jsonItem.optLong("file_size");
		info.comment = jsonItem.optString("comment");
		info.downloads = jsonItem.optInt("downloads");
		info.pubtime = jsonItem.optString("pub_time");
		info.app_identify = jsonItem.optString("app_identify");
		info.appfile = jsonItem.optString("app_file");
		info.iconfile = jsonItem.optString("icon_path");

		String launchers = jsonItem.optString("launchers");
		if (!TextUtils.isEmpty(launchers)) {
			// Decoded with NO_WRAP into a String using the platform default charset. A result that
			// is not a JSON array is caught below, leaving launchers as filled so far.
			launchers = new String(Base64.decode(launchers, Base64.NO_WRAP));
			try {
				JSONArray jsonLaunchers = new JSONArray(launchers);
				JSONObject item;
				for (int i=0; i<jsonLaunchers.length(); i++) {
					item = jsonLaunchers.optJSONObject(i);
					// Label comes first, then class, matching the parameter order of addLauncher.
					// A non-object entry gives null here, and the resulting exception ends the
					// loop, keeping the launchers already added.
					info.addLauncher(item.optString("label"), item.optString("class"));
				}
			} catch (Exception e) {}
		}
		return info;
	}

}
