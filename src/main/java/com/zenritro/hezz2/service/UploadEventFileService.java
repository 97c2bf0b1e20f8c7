/*
 * Holds a background loop that tidies local Daily and Event records of type 2. Each pass reloads
 * those records and their type-2 photo, video and audio rows. It then deletes every Daily or Event
 * that has no such media linked to it by workLogId or eventid. The loop ends after a pass that
 * finds no network or no Daily and no Event left. onStartCommand only sets isRunning and empties
 * the shared lists; uploadRunnable refills and reads those same fields, and does its database work
 * under a lock on ApplicationEx.class. A helper also writes trail points as a JSON array string.
 */
package com.zenritro.hezz2.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.entity.AudioInfo;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.TrailPoint;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.entity.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 事件上传
 */
public class UploadEventFileService extends Service {
    /* ****************** 变量 *********************** */
    private DbUtils dbUtils;
    /**
     * Static, so other classes can read it: set true on each start and false when the loop ends.
     */
    public static boolean isRunning;
    private static final String TAG = "UploadEventFileService";
    /**
     * Empty unless the four-argument constructor sets it.
     */
    private String mEventId = "";
    private User user;
    private HttpUtils httpUtils;
    /* ****************** 常量 *********************** */
    private static final String DEFAULT_CHARSET = "utf-8";


    /**
     * Public lists, reset to empty by onStartCommand and replaced by fresh query results on each
     * loop pass.
     */
    public List<PhotoInfo> phAll;
    public List<VideoInfo> videoAll;
    public List<AudioInfo> audioAll;
    public List<Daily> dailies;
    public List<Event> events;

    public UploadEventFileService() {
        dbUtils = ApplicationEx.getInstance().getDbUtils();
        httpUtils = ApplicationEx.getInstance().getHttpUtils();
        mEventId = "";
        user = ApplicationEx.getInstance().getLoginUser();
    }

    /**
     * Android builds services through the no-argument constructor. Lists passed here are replaced
     * with empty ones if onStartCommand runs on this instance.
     */
    public UploadEventFileService(String eventId, List<PhotoInfo> phAll, List<AudioInfo> audioAll, List<VideoInfo> videoAll) {
        dbUtils = ApplicationEx.getInstance().getDbUtils();
        httpUtils = ApplicationEx.getInstance().getHttpUtils();
        mEventId = "";
        user = ApplicationEx.getInstance().getLoginUser();
        this.mEventId = eventId;
        this.phAll = phAll;
        this.videoAll = videoAll;
        this.audioAll = audioAll;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which this method never reads.
        isRunning = true;
        videoAll = new ArrayList<>();
        audioAll = new ArrayList<>();
        phAll = new ArrayList<>();
        events = new ArrayList<>();
        dailies = new ArrayList<>();
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Returns null for a null or empty path; otherwise wraps the path in a File without checking
     * that it exists.
     */
    public File getDailyPhotoFile(String url) {
        if (!TextUtils.isEmpty(url)) {
            return new File(url);
        } else {
            return null;
        }
    }

    class MarkFlag {
        int flag;
    }

    /**
     * Blocks on database queries in a loop, so it holds whatever thread runs it until a stop
     * condition is met.
     */
    public class uploadRunnable implements Runnable {
        @Override
        public void run() {
            boolean isStart = true;
            // Passes follow each other with no delay in between and keep going while any Daily or
            // Event of type 2 remains.
            while (isStart) {
                try {
                    // Holding the ApplicationEx class lock keeps any other code that locks on it
                    // from running alongside these five reads.
                    synchronized (ApplicationEx.class) {
                        dailies = dbUtils.findAll(Selector.from(Daily.class)
                                .where(WhereBuilder.b("type", "=", 2)));
                        events = dbUtils.findAll(Selector.from(Event.class)
                                .where(WhereBuilder.b("type", "=", 2)));
                        videoAll = dbUtils.findAll(Selector.from(VideoInfo.class)
                                .where(WhereBuilder.b("type", "=", 2)));
                        phAll = dbUtils.findAll(Selector.from(PhotoInfo.class)
                                .where(WhereBuilder.b("type", "=", 2)));
                        audioAll = dbUtils.findAll(Selector.from(AudioInfo.class)
                                .where(WhereBuilder.b("type", "=", 2)));
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }


                // Losing the network ends the loop, but this pass still runs the cleanup below
                // before the while test is checked again.
                if (!ApplicationEx.getInstance().isConnected()) {
                    //网络连接, 无网络, 停止上传服务.
                    isRunning = false;
                    UploadEventFileService.this.stopSelf();
                    isStart = false;
                }

                // Null and empty results are treated alike: nothing to clean, so the service stops
                // and the loop ends.
                if ((dailies == null || dailies.size() == 0) && (events == null || events.size() == 0)) {
                    isRunning = false;
                    UploadEventFileService.this.stopSelf();
                    isStart = false;
                } else {
                    List<PhotoInfo> photoInfos = phAll;
                    List<VideoInfo> videoInfos = videoAll;
                    List<AudioInfo> audioInfos = audioAll;
                    synchronized (ApplicationEx.class) {
                        long phCount = 0;
                        long audioCount = 0;
                        long vidoeCount = 0;
                        // A null list is swapped for an empty one, so the loop body is simply
                        // skipped.
                        for (final Daily daily : dailies != null ? dailies : new ArrayList<Daily>()) {
                            try {
                                // The three counts are reset or overwritten for each record. If
                                // the photo count throws, all three end at zero and the record is
                                // deleted.
                                phCount = 0;
                                vidoeCount = 0;
                                phCount = dbUtils.count(Selector.from(PhotoInfo.class)
                                        .where(WhereBuilder.b("workLogId", "=", daily.getId())
                                                .and("type", "=", 2)));
                                vidoeCount = dbUtils.count(Selector.from(VideoInfo.class)
                                        .where(WhereBuilder.b("workLogId", "=", daily.getId())
                                                .and("type", "=", 2)));
                                audioCount = dbUtils.count(Selector.from(AudioInfo.class)
                                        .where(WhereBuilder.b("workLogId", "=", daily.getId())
                                                .and("type", "=", 2)));

                            } catch (DbException e) {
                                audioCount = 0;

                                e.printStackTrace();
                            }
                            // A Daily with 0 photos, 0 videos and 0 audio of type 2 is deleted.
                            // One with a single pending photo is kept and checked again on the
                            // next pass.
                            if (phCount == 0 && vidoeCount == 0 && audioCount == 0) {
                                try {
                                    dbUtils.delete(daily);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        // Same test for events, except media rows are matched on their eventid
                        // column rather than workLogId.
                        for (final Event et : events != null ? events : new ArrayList<Event>()) {
                            try {
                                phCount = 0;
                                vidoeCount = 0;
                                phCount = dbUtils.count(Selector.from(PhotoInfo.class)
                                        .where(WhereBuilder.b("eventid", "=", et.getId())
                                                .and("type", "=", 2)));
                                vidoeCount = dbUtils.count(Selector.from(VideoInfo.class)
                                        .where(WhereBuilder.b("eventid", "=", et.getId())
                                                .and("type", "=", 2)));
                                audioCount = dbUtils.count(Selector.from(AudioInfo.class)
                                        .where(WhereBuilder.b("eventid", "=", et.getId())
                                                .and("type", "=", 2)));
                            } catch (DbException e) {
                                audioCount = 0;
                                e.printStackTrace();
                            }
                            if (phCount == 0 && vidoeCount == 0 && audioCount == 0) {
                                try {
                                    dbUtils.delete(et);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }

                }
            }
        }
    }

    class NetWorkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Builds a JSON array of objects whose x, y and t keys hold each point's longitude, latitude
     * and collect time. Two points give [{"x":..,"y":..,"t":..},{...}], and a null or empty list
     * gives "[]".
     */
    private String packageTrailPoints(List<TrailPoint> trailPoints) {
        // 8192 is only the starting capacity; the buffer grows if the points need more room.
        StringBuffer sb = new StringBuffer(8192);
        sb.append("[");
        if (null != trailPoints) {
            int size = trailPoints.size();
            if (0 != size) {
                // The first point is written without a leading comma, and each later one gets a
                // comma before it, so the array never has a trailing comma.
                TrailPoint trailPoint = trailPoints.get(0);
                sb.append("{");
                sb.append("\"x\":");
                sb.append(trailPoint.getLng());
                sb.append(",");
                sb.append("\"y\":");
                sb.append(trailPoint.getLat());
                sb.append(",");
                sb.append("\"t\":");
                sb.append(trailPoint.getCollectTime());
                sb.append("}");
                for (int i = 1; i < size; i++) {
                    trailPoint = trailPoints.get(i);
                    sb.append(",");
                    sb.append("{");
                    sb.append("\"x\":");
                    sb.append(trailPoint.getLng());
                    sb.append(",");
                    sb.append("\"y\":");
                    sb.append(trailPoint.getLat());
                    sb.append(",");
                    sb.append("\"t\":");
                    sb.append(trailPoint.getCollectTime());
                    sb.append("}");
                }
            }
        }

        sb.append("]");

        return sb.toString();
    }


}
