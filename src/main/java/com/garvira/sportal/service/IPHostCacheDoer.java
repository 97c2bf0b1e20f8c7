package com.garvira.sportal.service;

import com.garvira.comm.utils.SPNetUtil;
import com.garvira.sportal.entry.IPHost;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts the gateway's virtual host names into the platform's name cache (libcore's
 * InetAddress.addressCache), so looking such a name up answers its mapped IP. The cache expires
 * entries, hence the periodic flush. Where the platform keeps no such cache this does nothing.
 */
public class IPHostCacheDoer {
    private Object mCache = null;
    private Method mPut = null;
    private boolean mProbed = false;

    public synchronized void flushCache(List<IPHost> iphosts) {
        if (iphosts == null || iphosts.isEmpty() || !probe()) {
            return;
        }
        for (IPHost iphost : new ArrayList<>(iphosts)) {
            InetAddress addr = SPNetUtil.buildInet4Address(iphost.host, iphost.ip);
            if (addr == null) {
                continue;
            }
            try {
                // Android 6+ keys the cache by network id as well; 0 is "no network chosen".
                if (mPut.getParameterTypes().length == 3) {
                    mPut.invoke(mCache, iphost.host, 0, new InetAddress[]{addr});
                } else {
                    mPut.invoke(mCache, iphost.host, new InetAddress[]{addr});
                }
            } catch (Exception ignore) {
            }
        }
    }

    private boolean probe() {
        if (!mProbed) {
            mProbed = true;
            try {
                Field field = InetAddress.class.getDeclaredField("addressCache");
                field.setAccessible(true);
                mCache = field.get(null);
                for (Method method : mCache.getClass().getDeclaredMethods()) {
                    Class<?>[] types = method.getParameterTypes();
                    if ("put".equals(method.getName()) && types[types.length - 1] == InetAddress[].class) {
                        method.setAccessible(true);
                        mPut = method;
                    }
                }
            } catch (Exception ignore) {
            }
        }
        return mPut != null;
    }
}
