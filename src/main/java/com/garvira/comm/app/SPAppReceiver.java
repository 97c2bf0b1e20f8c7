/*
 * Broadcast receiver that turns system broadcasts for added, replaced and removed packages into
 * bit-flag callbacks for registered listeners. startRecv registers one shared receiver on the
 * application context. stopRecv unregisters it and drops all listeners, so listeners must be added
 * again after the next start. Each listener picks its events through the mask returned by
 * getAction.
 */
package com.garvira.comm.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garvira.PLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SPAppReceiver extends BroadcastReceiver {
    /**
     * Single-bit values (1, 2, 4), so a listener can OR them into one mask.
     */
    public static final int ACTION_APP_ADDED = 1;
    public static final int ACTION_APP_REPLACED = 1 << 1;
    public static final int ACTION_APP_REMOVED = 1 << 2;

    public static interface OnAppChangedListener {
        int getAction();

        void onAppChanged(int action, String pkgName);
    }

    /**
     * Shared by every receiver instance and wrapped so that each single list operation is
     * synchronized.
     */
    private static List<OnAppChangedListener> listeners = Collections.synchronizedList(new ArrayList<OnAppChangedListener>());

    private static SPAppReceiver instance = null;

    public static synchronized void startRecv(Context context) {
        // The null check turns repeated calls into no-ops while a receiver is registered.
        if (SPAppReceiver.instance == null) {
            context = context.getApplicationContext();
            try {
                SPAppReceiver.instance = new SPAppReceiver();
                // package broadcasts carry a "package:" data URI, so the scheme is required to match
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                filter.addDataScheme("package");
                context.registerReceiver(instance, filter);
            } catch (Exception e) {
                PLog.d(e);
            }
        }
    }

    public static synchronized void stopRecv(Context context) {
        if (SPAppReceiver.instance != null) {
            context = context.getApplicationContext();
            try {
                context.unregisterReceiver(instance);
            } catch (Exception e) {
                PLog.d(e);
            }
            SPAppReceiver.instance = null;
            SPAppReceiver.listeners.clear();
        }
    }

    public static void addListener(final OnAppChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(final OnAppChangedListener listener) {
        listeners.remove(listener);
    }

    public static void clearListener() {
        listeners.clear();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int action = 0;
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            action = ACTION_APP_ADDED;
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            action = ACTION_APP_REPLACED;
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            action = ACTION_APP_REMOVED;
        }
        String pkgName = intent.getDataString();
        if (action > 0 && pkgName != null) {
            // Strips the scheme from the data URI, e.g. "package:com.example.app" becomes
            // "com.example.app".
            int mark = pkgName.indexOf(":");
            if (mark != -1) {
                pkgName = pkgName.substring(mark + 1);
            }
            // Iterates a copy so a listener may add or remove listeners during its callback; an
            // exception is logged and the loop moves on to the next listener.
            for (OnAppChangedListener listener : new ArrayList<OnAppChangedListener>(listeners)) {
                try {
                    // Mask test: a listener returning ADDED|REMOVED (5) gets events 1 and 4, while
                    // REPLACED (2) gives 5 & 2 = 0 and is skipped.
                    if ((listener.getAction() & action) > 0) {
                        listener.onAppChanged(action, pkgName);
                    }
                } catch (Exception e) {
                    PLog.v(e);
                }
            }
        }
    }
}
