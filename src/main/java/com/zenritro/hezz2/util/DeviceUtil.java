/*
 * Reports whether the active network is connected, answering false when the connectivity service
 * or the active network info is missing.
 */
package com.zenritro.hezz2.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 设备状态
 */
public class DeviceUtil {

    /**
     * 当前是否有可用网络连接
     */
    public static boolean checkNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
