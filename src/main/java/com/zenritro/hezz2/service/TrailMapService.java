/*
 * Records a patrol trail as a started service. A start command either opens a new TrailRecord or,
 * when the intent asks to continue or is null after a restart, reloads the record id, points,
 * distance and minutes stored in the "user_data" preferences. Each "currentLocation_change"
 * broadcast then becomes a saved TrailPoint. Its segment length is added to the static length, and
 * the record, the linked Daily totals and the ongoing notification are updated. A per-second
 * CountDownTimer starts at the first successful fix, and a 50-second Timer hands upload reports to
 * the main thread. onDestroy finalizes the record and clears the static and stored trail state.
 */
package com.zenritro.hezz2.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.base.Global;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.TrailPoint;
import com.zenritro.hezz2.entity.TrailRecord;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.SyncDailyNewDataTask;
import com.zenritro.hezz2.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TrailMapService extends Service {

    /**
     * True from the end of handleCommand until finishTrail; it gates the seconds count and the
     * notification refreshes done by the GPS receivers.
     */
    public static boolean isStartTrail = false;
    /**
     * Set when the start intent carries a non-empty "riverTag". In that mode no notification is
     * shown, no Daily is loaded and no totals are computed.
     */
    public static boolean isRiverTag = false;
    /**
     * Points of the current record in collection order. It is recreated for a new trail or a
     * resume, appended to by LocationChangeReceiver, and null before the first start command.
     */
    public static List<TrailPoint> trailPointList = null;

    /**
     * Ids of the current TrailRecord and its Daily. They are stored in preferences so a restart
     * can resume, and finishTrail resets them to "".
     */
    public static String recordId = "", worklogId = "";

    /**
     * 巡河长度
     */
    public static double length = 0;
    /**
     * newCurrentDuration counts seconds. The timer adds one per tick, and a resume restores it as
     * stored minutes times 60.
     */
    public static int newCurrentDuration = 0, newTotalDuration = 0;
    /**
     * Read when a record is created and when it is finished; this class never assigns them.
     */
    public static String BEGINPOINT = "", ENDPOINT = "";

    private String riverTag = "";

    /**
     * Last point reached, used as the start of the next segment; null means the next location is
     * the first point of the record.
     */
    private Point beginPoint;
    private Notification baseNF;
    private NotificationManager nm;
    private RemoteViews contentView;

    private final DbUtils dbUtils = ApplicationEx.getInstance().getDbUtils();
    private SharedPreferences mData;
    private LocationChangeReceiver locationChangeReceiver;
    private GpsStatusReceiver gpsStatusReceiver;
    private GpsIsOKReceiver gpsIsOKReceiver;
    private UserLoginReceiver userLoginReceiver;

    private Daily daily;
    private String userId;

    /**
     * Sums over the Daily's other records, filled by getDistanceAndDuration and added to the
     * current record's values whenever Daily totals are written.
     */
    private int totalDuration = 0;
    private double totalLength = 0;
    /**
     * Stays true until getGpsState first sees a fix, which then starts the seconds timer exactly
     * once per instance.
     */
    private boolean isFirstLocationOk = true;

    private Thread mTimeThread = null;

    /**
     * One fixed id, so each notify replaces the same notification and cancelNotification removes
     * it.
     */
    private int Notification_ID_BASE = 110;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mData = getSharedPreferences("user_data", MODE_PRIVATE);
        userId = mData.getString("user_id", "");

        // The helper is started only if it is not already running, so an active location session
        // is reused.
        LocationHelper helper = LocationHelper.get();
        if (!helper.isStart()) {
            helper.start();
        }

        // These four receivers run on the main thread, like the handlers, and finishTrail
        // unregisters them.
        locationChangeReceiver = new LocationChangeReceiver();
        registerReceiver(locationChangeReceiver, new IntentFilter(
                "currentLocation_change"));

        userLoginReceiver = new UserLoginReceiver();
        registerReceiver(userLoginReceiver, new IntentFilter(
                "com.zenritro.hezz2.userlogin"));

        gpsStatusReceiver = new GpsStatusReceiver();
        registerReceiver(gpsStatusReceiver, new IntentFilter(
                "com.zenritro.hezz2.gps_provider_disabled"));

        gpsIsOKReceiver = new GpsIsOKReceiver();
        registerReceiver(gpsIsOKReceiver, new IntentFilter(
                "com.zenritro.hezz2.gps_event_fix"));

        /**
         * 计时器
         */
        handler.sendEmptyMessage(1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The first report timer starts 50 seconds after each start command, and reports then
        // repeat every 50 seconds; a later start command replaces the earlier timer.
        handleCommand(intent);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                restartTime();
            }
        }, 5000 * 10);
        // After a kill, START_STICKY restarts the service with a null intent, which handleCommand
        // treats as a resume.
        return START_STICKY;
    }

    /**
     * A non-null intent without "countinue" set starts a new record; a "countinue" of true or a
     * null intent resumes through countinuePatrol. Both paths then load the other records' totals,
     * except in river-tag mode.
     */
    private void handleCommand(Intent intent) {

        if (intent != null) {
            // A null or empty extra turns river-tag mode off.
            riverTag = intent.getStringExtra("riverTag");
            if (TextUtils.isEmpty(riverTag)) {
                isRiverTag = false;
            } else {
                isRiverTag = true;
            }
            if (!intent.getBooleanExtra("countinue", false)) {

                recordId = intent.getStringExtra("trail_record_id");

                worklogId = intent.getStringExtra("trail_worklog_id");
                // A missing id becomes "" so it can be stored and compared without null checks.
                if (TextUtils.isEmpty(worklogId)) {
                    worklogId = "";
                }

                if (!isRiverTag) {
                    notificationConfig();

                    try {
                        // On a failed lookup, daily stays null, and the receiver then skips all
                        // Daily total updates.
                        daily = dbUtils.findById(Daily.class, worklogId);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                }

                // commit writes synchronously, so the ids are on disk before any restart needs
                // them in countinuePatrol.
                mData.edit().putString("trail_record_id", recordId).commit();
                mData.edit()
                        .putString("trail_worklog_id", worklogId)
                        .commit();
                mData.edit().putBoolean("isrivertag", isRiverTag).commit();

                // 1024 is only the initial capacity; the list grows past it.
                trailPointList = new ArrayList<TrailPoint>(1024);
                length = 0;

                // Start and end times are provisional. The first fix in getGpsState and the first
                // point in the receiver each overwrite the start time.
                TrailRecord trailRecord = new TrailRecord();
                trailRecord.setId(recordId);
                trailRecord.setWorkLogId(worklogId);
                trailRecord.setBeginPoint(BEGINPOINT);
                trailRecord.setEndPoint("");
                trailRecord.setStartTime(AppTimeHelper.get().nowInMillis());
                trailRecord.setEndTime(AppTimeHelper.get().nowInMillis());
                trailRecord.setUserId(userId);
                trailRecord.setIsUpdate(false);

                try {
                    // saveOrUpdate overwrites an existing row with the same id instead of failing.
                    dbUtils.saveOrUpdate(trailRecord);
                } catch (DbException e) {
                    e.printStackTrace();
                }

            } else {
                countinuePatrol();
            }
        } else {
            countinuePatrol();
        }

        // This runs after daily is set, because getDistanceAndDuration returns early when daily is
        // null.
        if (!isRiverTag) {
            getDistanceAndDuration();
        }

        // isFirstLocationOk is left as it is, so the timer is started only once per service
        // instance.
        isStartTrail = true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The report timer and handler messages are cleared before finishTrail, so no report runs
        // after the record is finalized.
        cancelReportTimer();
        mHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        finishTrail();

        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(0);
        }
    }

    /**
     * 停止定位
     */
    private void finishTrail() {
        // Stops the per-second count; newCurrentDuration is cleared further down.
        timer.cancel();
        if (locationChangeReceiver != null) {
            unregisterReceiver(locationChangeReceiver);
        }
        if (userLoginReceiver != null) {
            unregisterReceiver(userLoginReceiver);
        }
        if (gpsStatusReceiver != null) {
            unregisterReceiver(gpsStatusReceiver);
        }
        if (gpsIsOKReceiver != null) {
            unregisterReceiver(gpsIsOKReceiver);
        }

        // Duration is whole minutes between the first and last collect times, using integer
        // division. For example, 10:00:00 to 10:07:59 is 479000 ms, which gives 7.
        if (recordId != null) {
            try {
                TrailRecord trailRecord = dbUtils.findById(TrailRecord.class,
                        recordId);
                if (trailRecord != null) {
                    if (trailPointList.size() > 0) {
                        TrailPoint endpoint = trailPointList.get(trailPointList.size() - 1);
                        trailRecord.setEndLng(endpoint.getLng());
                        trailRecord.setEndLat(endpoint.getLat());
                        trailRecord.setEndTime(endpoint.getCollectTime());
                        trailRecord.setDuration((int) ((trailPointList.get(trailPointList.size() - 1).getCollectTime() - trailPointList.get(0).getCollectTime()) / (1000 * 60)));
                        trailRecord.setDistance(length);
                        trailRecord.setEndPoint(ENDPOINT);

                        dbUtils.update(trailRecord, "endLng", "endLat", "endTime", "distance", "duration", "endPoint");

                        // The linked Daily is marked with the not-uploaded state label.
                        Daily daily = dbUtils.findById(Daily.class, worklogId);
                        if (daily != null) {
                            daily.setPatrolstate("未上传");
                            dbUtils.update(daily, "patrolstate");
                        }
                    }
                }

            } catch (DbException e) {
                e.printStackTrace();
            }

            if (!isRiverTag) {
                cancelNotification();
            }
        }

        // Clearing the stored ids means a later sticky restart with a null intent finds no record,
        // and countinuePatrol stops the service.
        isStartTrail = false;
        isRiverTag = false;
        recordId = "";
        worklogId = "";
        newCurrentDuration = 0;
        mData.edit().putString("trail_record_id", "").commit();
        mData.edit().putString("trail_worklog_id", "").commit();
        // Tells listeners the trail has ended.
        sendBroadcast(new Intent("stop_trail_service"));
    }

    /**
     * 计算巡河长度
     *
     * @param startPoint
     * @param endPoint
     * @return
     */
    private double calculateLength(Point startPoint, Point endPoint) {
        // Null points add nothing. The distance result is scaled by 100000, so a result of 0.0005
        // adds 50 to length, and length is displayed through ToolUtil.changeToKm.
        double mlength = 0;
        if (startPoint != null && endPoint != null) {
            mlength = GeometryEngine.distance(startPoint, endPoint,
                    Global.WGS1984) * 100000;
        }
        return mlength;
    }

    /**
     * Returns the status label. On the first call that sees LocationHelper.isOk, it also starts
     * the seconds timer, sets trailStatTime and writes it as the record's start time. It is called
     * only when not in river-tag mode, so in that mode the seconds count never starts.
     */
    public String getGpsState() {
        String gpsState = "";

        if (!LocationHelper.isOk) {
            gpsState = "正在定位中...";
        } else {
            gpsState = "定位已成功";
            if (isFirstLocationOk) {
                timer.start();
                isFirstLocationOk = false;
                //计时起点
                if (ApplicationEx.getInstance().isConnected()) {
                    BaseConstant.trailStatTime = AppTimeHelper.get()
                            .nowInMillis();
                } else {
                    BaseConstant.trailStatTime = System.currentTimeMillis();
                }
                if (recordId != null) {
                    try {
                        TrailRecord trailRecord = dbUtils.findById(TrailRecord.class, recordId);
                        if (trailRecord != null) {
                            trailRecord.setStartTime(BaseConstant.trailStatTime);
                            dbUtils.update(trailRecord, "startTime");
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        return gpsState;
    }

    /**
     * Restores trail state from preferences. A stored duration of "12" minutes becomes 720
     * seconds. Saved points are reloaded in id order, and the last one becomes beginPoint, so the
     * next location adds a segment from where the trail left off.
     */
    public void countinuePatrol() {
        // A missing or empty record id means no trail to resume, so the service stops itself.
        recordId = mData.getString("trail_record_id", null);
        worklogId = mData.getString("trail_worklog_id", null);
        isRiverTag = mData.getBoolean("isrivertag", false);
        String distancef = mData.getString("distance", "0");
        String durationf = mData.getString("duration", "0");
        if (!isRiverTag) {
            notificationReStart();
            try {
                daily = dbUtils.findById(Daily.class, worklogId);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // With no stored distance, the default "0" gives 0.0.
        length = Double.parseDouble(distancef);
        newCurrentDuration = Integer.parseInt(durationf) * 60;
        if (!TextUtils.isEmpty(recordId)) {
            trailPointList = new ArrayList<TrailPoint>(1024);

            try {
                List<TrailPoint> pointList = dbUtils.findAll(Selector
                        .from(TrailPoint.class)
                        .where("recordId", "=", recordId)
                        .orderBy("id"));
                if (pointList != null && pointList.size() > 0) {
                    trailPointList.addAll(pointList);
                    beginPoint = new Point(trailPointList.get(
                            trailPointList.size() - 1).getLng(),
                            trailPointList.get(trailPointList.size() - 1)
                                    .getLat());
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            // stopSelf leads to onDestroy, whose finishTrail clears the remaining state.
            this.stopSelf();
        }

    }

    /**
     * Notification for a new trail, with sound, vibration and lights. FLAG_ONGOING_EVENT keeps the
     * user from dismissing it.
     */
    public void notificationConfig() {
        // 定义Notification的各种属性

        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        baseNF = new Notification();
        contentView = new RemoteViews(getPackageName(),
                R.layout.item_notification);

        baseNF.icon = R.drawable.ic_launcher;
        baseNF.tickerText = "开始巡河!";
        baseNF.defaults |= Notification.DEFAULT_SOUND; // 向通知添加声音、闪灯和振动效果的最简单、最一致的方法是使用当前的用户默认设置，使用defaults属性，可以组合
        baseNF.defaults |= Notification.DEFAULT_VIBRATE;
        baseNF.defaults |= Notification.DEFAULT_LIGHTS;
        baseNF.flags |= Notification.FLAG_ONGOING_EVENT;

        contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
        contentView.setTextViewText(R.id.state, "正在定位中...");
        contentView.setTextViewText(R.id.duration, "0米");
        baseNF.contentView = contentView;

        // 把Notification传递给NotificationManager
        nm.notify(Notification_ID_BASE, baseNF);
    }

    /**
     * Notification for a resume or a GPS event. It uses lights only and shows the current fix
     * state and distance, and calling getGpsState here may start the seconds timer.
     */
    public void notificationReStart() {
        // 定义Notification的各种属性

        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        baseNF = new Notification();
        contentView = new RemoteViews(getPackageName(),
                R.layout.item_notification);

        baseNF.icon = R.drawable.ic_launcher;
        baseNF.defaults |= Notification.DEFAULT_LIGHTS;
        baseNF.flags |= Notification.FLAG_ONGOING_EVENT;

        contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
        contentView.setTextViewText(R.id.state, getGpsState());
        contentView.setTextViewText(R.id.duration,
                (ToolUtil.changeToKm(TrailMapService.length)));
        baseNF.contentView = contentView;
        // 把Notification传递给NotificationManager
        nm.notify(Notification_ID_BASE, baseNF);
    }

    public void cancelNotification() {
        nm.cancel(Notification_ID_BASE);

    }

    /**
     * Sums the Daily's other records. For example, records of 10 min and 500 and of 5 min and 300,
     * with the current record excluded, give totalDuration 15 and totalLength 800.
     */
    public void getDistanceAndDuration() {
        totalDuration = 0;
        totalLength = 0;
        if (daily == null) {
            return;
        }
        try {
            List<TrailRecord> trailRecordList = dbUtils.findAll(Selector
                    .from(TrailRecord.class).where("workLogId", "=", daily.getId())
                    .orderBy("startTime", false));
            if (trailRecordList != null && trailRecordList.size() != 0) {
                for (TrailRecord trailRecord : trailRecordList) {
                    // 当前轨迹记录不计入已有总量
                    if (!recordId.equals(trailRecord.getId())) {
                        totalDuration += trailRecord.getDuration();
                        totalLength += trailRecord.getDistance();
                    }

                }
            }
            return;
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The total of 1,000,000,000 ms is about 11.6 days, so in practice this ticks once a second
     * until finishTrail cancels it.
     */
    private CountDownTimer timer = new CountDownTimer(1000000000,
            1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            if (isStartTrail) {
                // Each tick adds one second and broadcasts "currentTime_change"; ticks are ignored
                // while no trail is active.
                newCurrentDuration += 1;
                sendBroadcast(new Intent("currentTime_change"));
            }
        }

        @Override
        public void onFinish() {
        }
    };

    /**
     * Stops the trail when the stored user id no longer matches the one read in onCreate, for
     * example after another user logs in.
     */
    class UserLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tid = mData.getString("user_id", "");
            if (!userId.equals(tid)) {
                stopSelf();
            }
        }
    }

    /**
     * Main data path for each location update. It saves a point from LocationHelper's static
     * values, extends the distance, and refreshes the record, the notification and the Daily
     * totals.
     */
    class LocationChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("currentLocation_change")) {

                final TrailPoint trailPoint = new TrailPoint();
                trailPoint.setRecordId(recordId);
                trailPoint.setLng(LocationHelper.longlat[0]);
                trailPoint.setLat(LocationHelper.longlat[1]);
                trailPoint.setCollectTime(LocationHelper.updateTime);
                trailPoint.setBearing(LocationHelper.bearing);
                trailPoint.setUserId(userId);

                try {
                    // saveBindingId saves the point and binds the generated id to the entity.
                    dbUtils.saveBindingId(trailPoint);
                } catch (DbException e2) {
                    e2.printStackTrace();
                }

                trailPointList.add(trailPoint);

                // The first point of a record sets its start coordinates and time, and adds no
                // distance.
                if (beginPoint == null) {
                    try {
                        TrailRecord trailRecord = dbUtils.findById(TrailRecord.class, recordId);
                        if (trailRecord != null) {
                            trailRecord.setStartLng(trailPoint.getLng());
                            trailRecord.setStartLat(trailPoint.getLat());
                            trailRecord.setStartTime(trailPoint.getCollectTime());
                            trailRecord.setEndTime(trailPoint.getCollectTime());
                            dbUtils.update(trailRecord, "startLng", "startLat", "startTime", "endTime");
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    beginPoint = new Point(trailPoint.getLng(), trailPoint.getLat());
                } else {
                    Point endPoint = new Point(trailPoint.getLng(), trailPoint.getLat());
                    length += calculateLength(beginPoint, endPoint);

                    // Distance is stored after every segment so that countinuePatrol can restore
                    // it.
                    mData.edit().putString("distance", String.valueOf(length)).commit();

                    beginPoint = endPoint;
                }

                if (!isRiverTag) {
                    String state = getGpsState();
                    // Defaults are reset to lights only, so updates do not replay the sound and
                    // vibration set in notificationConfig.
                    baseNF.defaults = Notification.DEFAULT_LIGHTS;
                    contentView.setTextViewText(R.id.state, (state));
                    contentView.setTextViewText(R.id.duration, (ToolUtil.changeToKm(length)));
                    baseNF.contentView = contentView;
                    nm.notify(Notification_ID_BASE, baseNF);
                }
                if (daily != null && trailPointList != null && trailPointList.size() > 0) {
                    int collectTimeDiff = 0;
                    try {
                        // The long division truncates before ceil. For example, a span of 479000
                        // ms gives 479 / 60 = 7 minutes.
                        collectTimeDiff = (int) Math
                                .ceil((trailPointList.get(
                                        trailPointList.size() - 1)
                                        .getCollectTime() - trailPointList.get(0)
                                        .getCollectTime()) / 1000 / 60);
                        // Daily totals are the other records' sums plus the current record's live
                        // values.
                        daily.setDistancetotal(totalLength + length);
                        daily.setDurationtotal(totalDuration + collectTimeDiff);
                        dbUtils.update(daily, "distancetotal", "durationtotal");

                        TrailRecord trailRecord = dbUtils.findById(TrailRecord.class, recordId);
                        if (trailRecord != null) {
                            if (trailPointList.size() > 0) {
                                TrailPoint endPoint = trailPointList.get(trailPointList.size() - 1);
                                trailRecord.setEndLng(endPoint.getLng());
                                trailRecord.setEndLat(endPoint.getLat());
                                trailRecord.setEndTime(endPoint.getCollectTime());
                                trailRecord.setDuration(collectTimeDiff);
                                trailRecord.setDistance(length);

                                dbUtils.update(trailRecord, "endLng", "endLat", "endTime", "distance", "duration");

                            }
                        }
                        // Stored in minutes, while newCurrentDuration counts seconds; a resume
                        // converts the whole minutes back into seconds.
                        mData.edit().putString("duration", String.valueOf(newCurrentDuration / 60)).commit();

                        if (trailRecord != null) {
                            dbUtils.update(trailRecord, "startLng", "startLat", "startTime", "endTime");
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    class GpsStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isStartTrail && !isRiverTag) {
                notificationReStart();
            }
        }
    }

    class GpsIsOKReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isStartTrail && !isRiverTag) {
                notificationReStart();
            }
        }
    }


    private PowerManager.WakeLock wakeLock;


    // 每秒重复发送一次空消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            this.sendEmptyMessageDelayed(1, 1000);

        }
    };

    /**
     * Called before each new timer and in onDestroy, so at most one report timer exists.
     */
    private void cancelReportTimer() {
        if (restartTimerTask != null)
            restartTimerTask.cancel();
        if (restartTimer != null)
            restartTimer.cancel();

    }

    /**
     * java.util.Timer runs on its own thread, so its task only posts a message, and report runs on
     * the main thread through mHandler.
     */
    Timer restartTimer;
    TimerTask restartTimerTask;

    // 定时上报巡河日志
    private void restartTime() {
        cancelReportTimer();
        restartTimer = new Timer();
        restartTimerTask = new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 8909;
                mHandler.sendMessage(message);
            }
        };

        // Combined with the 50-second postDelayed in onStartCommand, the first report comes about
        // 100 seconds after a start command.
        restartTimer.schedule(restartTimerTask, 1000 * 50, 1000 * 50);

    }
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 8909) {
                report();
            }
        }
    };

    /**
     * Any exception, including one from a null daily in river-tag mode, is printed and this
     * round's upload is skipped. The upload task is started asynchronously, and its result is not
     * acted on.
     */
    private void report() {

        try {
            collectDaily();
            SyncDailyNewDataTask dailyTask = new SyncDailyNewDataTask(daily, this, 0);
            dailyTask.setAction(new SyncDailyNewDataTask.SyncDailyTaskAction() {
                @Override
                public void isFinish(String result) {
                    if (result.equals("上传成功")) {
                    } else {
                    }
                }
            });
            dailyTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the Daily for upload. sendBroadcast is asynchronous, so the extra point it triggers
     * reaches the receiver only after this method returns and is not in this report's list.
     */
    private void collectDaily() {
        Intent intent = new Intent();
        intent.setAction("currentLocation_change");
        this.sendBroadcast(intent);

        daily.setState(1);
        daily.toJson();
        // The in-progress label is used only while a normal trail is active for this same Daily;
        // otherwise the Daily gets the not-uploaded label.
        if (this.isStartTrail && !isRiverTag && worklogId.equals(daily.getId())) { // 具备上传条件
            daily.setPatrolstate("巡河中");
        } else {
            daily.setPatrolstate("未上传");
        }

        // Unlike getDistanceAndDuration, these sums include the current record, using the values
        // the receiver last wrote to the database.
        double daily2dis = 0.0;
        int daily2dur = 0;
        try {
            List<TrailRecord> trailRecordList = dbUtils.findAll(Selector
                    .from(TrailRecord.class).where("workLogId", "=", daily.getId())
                    .orderBy("startTime", false));
            if (trailRecordList != null && trailRecordList.size() != 0) {
                if (trailRecordList != null && trailRecordList.size() != 0) {
                    for (TrailRecord trailRecord : trailRecordList) {
                        daily2dur += trailRecord.getDuration();
                        daily2dis += trailRecord.getDistance();
                    }
                } else {
                    daily2dur = daily.getDurationtotal() + newCurrentDuration;
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
        }

        try {
            TrailRecord trailRecord = dbUtils.findById(TrailRecord.class, recordId);
            if (trailRecord != null && daily != null) {
                // The record carries the whole in-memory point list.
                trailRecord.setPoints(trailPointList);
                // The copy attached by an earlier report is replaced, so the record goes up once.
                for (int i = daily.getTrailRecords().size() - 1; i >= 0; i--) {
                    if (recordId.equals(daily.getTrailRecords().get(i).getId())) {
                        daily.getTrailRecords().remove(i);
                    }
                }
                daily.getTrailRecords().add(trailRecord);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        // The recomputed sums replace the totals before DataHelper.saveDaily stores the Daily.
        daily.setDistancetotal(daily2dis);
        daily.setDurationtotal(daily2dur);

        DataHelper.saveDaily(daily);

    }
}
