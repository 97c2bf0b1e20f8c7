/*
 * Started service that keeps the package change receiver registered while it runs. onCreate starts
 * SPAppReceiver, and onDestroy stops it, which also clears that receiver's listeners. The static
 * start and stop helpers use the application context and log any exception at debug level instead
 * of throwing.
 */
package com.garvira.comm.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garvira.PLog;
import com.garvira.sportal.sdk.app.SPNotifyManager;

public class SPMiscService extends Service {

    public static void start(final Context context) {
        Context tempContext = context.getApplicationContext();
        try {
            tempContext.startService(new Intent(tempContext, SPMiscService.class));
        } catch (Exception e) {
            PLog.d(e);
        }
    }

    public static void stop(final Context context) {
        Context tempContext = context.getApplicationContext();
        try {
            tempContext.stopService(new Intent(tempContext, SPMiscService.class));
        } catch (Exception e) {
            PLog.d(e);
        }
    }

    private IBinder mBinder = null;

    /**
     * Lets in-process clients that bind to the service reach the service instance directly.
     */
    public class LocalBinder extends Binder {
        public SPMiscService getService() {
            return SPMiscService.this;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is removed, a notification is shown through SPNotifyManager before
        // the default handling runs.
        SPNotifyManager.showNotification(this.getApplicationContext(), false);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    @Override
    public void onCreate() {
        this.mBinder = new LocalBinder();
        SPAppReceiver.startRecv(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        SPAppReceiver.stopRecv(this);
        super.onDestroy();
    }
}
