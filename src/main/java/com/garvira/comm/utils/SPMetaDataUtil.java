/*
 * Reads one string meta-data value from the manifest entry of the calling activity.
 */
package com.garvira.comm.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public class SPMetaDataUtil
{
	/**
	 * A meta-data string of this activity's manifest entry; defVal when it has none.
	 */
	public static String readActivityValue(Activity activity, String key, String defVal)
	{
		try
		{
			ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
			// A missing bundle, a missing key, a value that is not a string and a failed lookup
			// all fall back to defVal.
			if (info.metaData != null && info.metaData.getString(key) != null)
				return info.metaData.getString(key);
		}
		catch (Exception excp)
		{
		}
		return defVal;
	}
}
