/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), a remote push service that no registry
 * serves: own code written from the app's callers. It never contacts a push server.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The push connection's service, which the app subclasses and PushManager.initialize starts. */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // No push server to keep a connection to.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
