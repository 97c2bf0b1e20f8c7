/*
 * Keeps the shared LocationHelper running and, on each start command, schedules uploadHzLocation
 * to repeat at the "online_interval" setting that onCreate reads from the "user_data" preferences.
 * The schedule lives on a ScheduledExecutorService, which is replaced on every start and shut down
 * in onDestroy. The static isRun flag records that a start command has arrived.
 */
package com.zenritro.hezz2.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.util.AppTimeHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NewHzOnlineLocationService extends Service {

    private String interval;
    private SharedPreferences config;
    private ScheduledExecutorService exec;
    public static boolean isRun = false;

    @Override
    public void onCreate() {
        config = getApplicationContext().getSharedPreferences("user_data",
                Context.MODE_PRIVATE);
        // The interval is read once, in seconds; with the default "0" no upload is scheduled,
        // because scheduleAtFixedRate needs a positive period.
        interval = config.getString("online_interval", "0");
        // The helper is started only if it is not already running, so creating this service does
        // not restart an active location session.
        LocationHelper helper = LocationHelper.get();
        if (!helper.isStart()) {
            helper.start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set on every start command and not cleared anywhere in this class.
        isRun = true;
        // Each start command replaces the earlier executor, so only one repeating task runs.
        if (exec != null) {
            exec.shutdown();
            exec = null;
        }
        // Long.valueOf throws NumberFormatException for a non-integer setting such as "30.5"; a
        // setting of "30" gives a 30-second period.
        long period = Long.valueOf(interval);
        if (period <= 0) {
            return Service.START_STICKY;
        }
        // The single fixed-rate task never runs two executions at once, even with five pool
        // threads.
        exec = Executors.newScheduledThreadPool(5);
        // An initial delay of 0 runs the first upload at once; later runs start every period
        // seconds, and a run that overruns delays the next one.
        exec.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                uploadHzLocation();
            }
        }, 0, period, TimeUnit.SECONDS);
        // After the process is killed, START_STICKY can restart the service with a null intent,
        // which is harmless here because the intent is not read.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (exec != null) {
            // Under the default shutdown policy, periodic runs that are still pending are
            // cancelled.
            exec.shutdown();
            exec = null;
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    public void uploadHzLocation() {
        // LocationHelper.longlat holds longitude at index 0 and latitude at index 1.
        final double lat = LocationHelper.longlat[1];
        final double lng = LocationHelper.longlat[0];
        final long time = AppTimeHelper.get().nowInMillis();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
