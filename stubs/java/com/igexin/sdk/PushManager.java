/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), a remote push service that no registry
 * serves: own code written from the app's callers. It never contacts a push server.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;

import java.util.UUID;

/**
 * Starts the app's push service and hands its intent service the device's client id. With no
 * push server, no message or command result ever arrives.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private boolean initialized;
    private boolean delivered;
    private Class<? extends GTIntentService> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<? extends Service> pushService) {
        if (!initialized) context.startService(new Intent(context, pushService));
        initialized = true;
        deliver(context);
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
        deliver(context);
    }

    /** Receipts go to the push server, which the stand-in has not: nothing is sent. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }

    /** Once per process, when both calls have come: the pid and the client id, made once per install. */
    private void deliver(Context context) {
        if (!initialized || intentService == null || delivered) return;
        delivered = true;
        SharedPreferences prefs = context.getSharedPreferences("igexin_stub", Context.MODE_PRIVATE);
        String cid = prefs.getString("cid", null);
        if (cid == null) {
            // A random 32-hex-digit id is made on the device, whereas Getui's client id is
            // assigned by its push server.
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", cid).apply();
        }
        context.startService(new Intent(context, intentService)
                .putExtra(GTIntentService.EXTRA_PID, Process.myPid())
                .putExtra(GTIntentService.EXTRA_CLIENT_ID, cid));
    }
}
