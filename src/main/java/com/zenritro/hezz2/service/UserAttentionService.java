package com.zenritro.hezz2.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;

import com.zenritro.hezz2.util.DataHelperNew;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/*
*   后台每1分钟执行一次上传
*/

public class UserAttentionService extends Service {

    public static boolean isRun;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private PowerManager.WakeLock wakeLock;

    private ScheduledExecutorService scheduledExecutorService;

    /**
     * A partial wake lock keeps the CPU running while the screen is off, so the one-minute task
     * keeps firing. It is acquired here and released in onDestroy.
     */
    @Override
    public void onCreate() {

        //获取电源管理器对象
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

        //获取PowerManager.WakeLock对象,
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, UserAttentionService.class.getName());

        //保持CPU运行
        wakeLock.acquire();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRun = true;

        // Each start command replaces the previous executor, so only one schedule runs at a time.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        scheduledExecutorService = Executors.newScheduledThreadPool(5);

        // First run is immediate, then every 60 seconds. The executor is shut down in onDestroy.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                uploadUserAttention();
            }
        }, 0, 60, TimeUnit.SECONDS);

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }


    public void uploadUserAttention() {

        DataHelperNew.uploadAttention(mHandler.obtainMessage());
    }
}
