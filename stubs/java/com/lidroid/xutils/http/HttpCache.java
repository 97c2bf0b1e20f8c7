/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from
 * the app's callers, with only the members they use.
 */
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Replies of body-less requests kept in memory for 60 s, per method; only GET is cached until
 * setEnabled says otherwise.
 */
public class HttpCache {
    private static final long EXPIRY_MS = 60 * 1000;
    private final EnumSet<HttpMethod> enabled = EnumSet.of(HttpMethod.GET);
    private final Map<String, Object[]> entries = new HashMap<String, Object[]>();

    public synchronized void setEnabled(HttpMethod method, boolean enable) {
        if (enable) enabled.add(method);
        else enabled.remove(method);
    }

    public synchronized boolean isEnabled(HttpMethod method) {
        return enabled.contains(method);
    }

    public synchronized String get(String key) {
        Object[] entry = entries.get(key);
        if (entry == null) return null;
        if (System.currentTimeMillis() - (Long) entry[1] < EXPIRY_MS) return (String) entry[0];
        entries.remove(key);
        return null;
    }

    public synchronized void put(String key, String result) {
        entries.put(key, new Object[]{result, System.currentTimeMillis()});
    }
}
