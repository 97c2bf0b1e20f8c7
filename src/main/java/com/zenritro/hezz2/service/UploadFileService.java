/*
 * Runs a background loop that uploads locally stored photo, video and audio records whose type is
 * 2, one request at a time, to the log accessory upload endpoint. Each start command starts a
 * worker thread; each pass reloads the type-2 Daily, VideoInfo, PhotoInfo and AudioInfo rows, then
 * uploads photos, then videos, then audio. A successful upload saves the record with type 1, so
 * later passes skip it, and Daily rows left with no type-2 attachments are deleted. Database work
 * on the worker and in HTTP callbacks is synchronized on ApplicationEx.class. The loop ends after
 * the pass in which the device is offline or no type-2 Daily rows remain.
 */
package com.zenritro.hezz2.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.AudioInfo;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.TrailPoint;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.entity.VideoInfo;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 后台上传文件
public class UploadFileService extends Service {
    private static final String TAG = UploadFileService.class.getSimpleName();
    private static final String DEFAULT_CHARSET = "utf-8";
    private DbUtils dbUtils;
    private HttpUtils httpUtils;
    private User user;
    /**
     * Static so other classes can read the state without binding; set true on each start and false
     * when the worker loop decides to stop.
     */
    public static boolean isRunning = false;
    private int cover;
    /**
     * Reassigned by the worker thread on every pass with fresh query results, so references taken
     * elsewhere may point to an older list.
     */
    public List<VideoInfo> videoAll;
    public List<AudioInfo> audioAll;
    public List<PhotoInfo> phAll;
    public List<Daily> dailies;

    /**
     * The database, HTTP client and login user come from the application singleton; the user is
     * read once here, so every upload uses the Access-Token key of the user logged in when the
     * service was created.
     */
    public UploadFileService() {
        dbUtils = ApplicationEx.getInstance().getDbUtils();
        httpUtils = ApplicationEx.getHttpUtils();
        user = ApplicationEx.getInstance().getLoginUser();
        cover = 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Fresh empty lists mean that if the first queries throw, the worker sees empty lists
        // rather than null.
        isRunning = true;
        videoAll = new ArrayList<>();
        audioAll = new ArrayList<>();
        phAll = new ArrayList<>();
        dailies = new ArrayList<>();
        uploadRunnable m = new uploadRunnable();
        Thread th = new Thread(m);
        th.start();

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // this method again and starts a new worker; the intent is never read, so a null
        // redelivered intent does not matter here.
        return START_STICKY;
    }

    public class uploadRunnable implements Runnable {
        @Override
        public void run() {
            boolean isWorking = true;
            while (isWorking) {
                try {
                    synchronized (ApplicationEx.class) {
                        // Type 2 selects records still to upload; the success callbacks below
                        // write type 1, which takes a record out of these queries.
                        dailies = dbUtils.findAll(Selector.from(Daily.class).where(WhereBuilder.b("type", "=", 2)));
                        videoAll = dbUtils.findAll(Selector.from(VideoInfo.class).where(WhereBuilder.b("type", "=", 2)));
                        phAll = dbUtils.findAll(Selector.from(PhotoInfo.class).where(WhereBuilder.b("type", "=", 2)));
                        audioAll = dbUtils.findAll(Selector.from(AudioInfo.class).where(WhereBuilder.b("type", "=", 2)));
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // stopSelf only asks the system to stop the service; this thread keeps running
                // until the loop condition is checked again, so the rest of the current pass still
                // executes.
                if (!ApplicationEx.getInstance().isConnected()) {//无网络时退出服务
                    isRunning = false;
                    isWorking = false;
                    stopSelf();
                }
                // Both null and empty results end the loop, since there is then no Daily to upload
                // for.
                if (dailies == null || dailies.size() == 0) {
                    isRunning = false;
                    isWorking = false;
                    stopSelf();
                } else {//有数据时开始上传
                    // Attachments are uploaded whatever Daily they belong to; each method blocks
                    // until all of its requests have finished.
                    if (phAll != null) {
                        uploadPatrolPicture();
                    }
                    if (videoAll != null) {
                        uploadVideo();
                    }
                    if (audioAll != null) {
                        uploadAudio();

                    }
                    // Counts are taken after the uploads, so a Daily whose three pending counts
                    // all reach zero is deleted; for example a Daily with two photos where one
                    // upload failed still counts 1 and is kept for the next pass.
                    synchronized (ApplicationEx.class) {
                        for (Daily d : dailies) {
                            long ph = 0, v = 0, a = 0;
                            try {
                                ph = dbUtils.count(Selector.from(PhotoInfo.class).where(WhereBuilder.b("workLogId", "=", d.getId()).and("type", "=", 2)));
                                v = dbUtils.count(Selector.from(VideoInfo.class).where(WhereBuilder.b("workLogId", "=", d.getId()).and("type", "=", 2)));
                                a = dbUtils.count(Selector.from(AudioInfo.class).where(WhereBuilder.b("workLogId", "=", d.getId()).and("type", "=", 2)));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            if (ph == 0 && v == 0 && a == 0) {
                                try {
                                    dbUtils.delete(d);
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


    /**
     * Holder for a completion flag that the anonymous callbacks can set; volatile so the polling
     * thread sees the write made in the callback.
     */
    class MarkFlag{
        volatile int flag;
    }

    // 上传巡查图片
    private boolean uploadPatrolPicture() {
        final MarkFlag isCompleted = new MarkFlag();
        String uploadUrlString = Config.HOST_URLs3 + "/patrolMgr/v1/logAccessory/upload";
        for (int i = 0; i < phAll.size(); i++) {
            // Reset before each request; the wait loop below spins until a callback sets 1, which
            // keeps exactly one upload in flight.
            isCompleted. flag = 0;
            final PhotoInfo photoInfo = phAll.get(i);
            RequestParams params = new RequestParams();
            params.setHeader("Access-Token", user.getKey());
            params.addBodyParameter("terminalTypeId", "APP");
            params.addBodyParameter("workLogId", Utils.checkNull(photoInfo.getWorklogid()));
            params.addBodyParameter("patrolId", Utils.checkNull(photoInfo.getPatrolid()));
            params.addBodyParameter("componentId", Utils.checkNull(photoInfo.getComponentid()));
            // Coordinates are left out of the request whenever Strings.isNullOrEmptyOrZero reports
            // true for them.
            if (!Strings.isNullOrEmptyOrZero(photoInfo.getLongitude())) {
                params.addBodyParameter("lon", photoInfo.getLongitude());
            }
            if (!Strings.isNullOrEmptyOrZero(photoInfo.getLatitude())) {
                params.addBodyParameter("lat", photoInfo.getLatitude());
            }
            // The stored file path is sent as the multipart part named files; getDailyPhotoFile
            // yields null when the path is null or empty.
            params.addBodyParameter(new String("files"), getDailyPhotoFile(photoInfo.getAccessoryurl()), "image/jpg");
            httpUtils.send(HttpRequest.HttpMethod.POST, uploadUrlString, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Log.e(TAG, "uploadPatrolPicture->" + arg0.getMessage());
                    // On failure the record stays at type 2, so the next pass of the worker loop
                    // tries it again.
                    isCompleted.flag = 1;
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    // The record is saved with type 1 before the flag is set, so the cleanup
                    // counts in run already see it as uploaded.
                    photoInfo.setType(1);
                    try {
                        synchronized (ApplicationEx.class) {
                            dbUtils.saveOrUpdate(photoInfo);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    isCompleted.flag = 1;
                }
            });
            // Polls every 100 ms; an interrupt is only logged and the wait continues until a
            // callback sets the flag.
            while (isCompleted.flag == 0) {
                try {
                    Thread.currentThread();
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    // 上传视频文件
    private boolean uploadVideo() {
        final MarkFlag isCompleted = new MarkFlag();
        String uploadUrlString = Config.HOST_URLs3 + "/patrolMgr/v1/logAccessory/upload";
        for (final VideoInfo video : videoAll) {
            isCompleted.flag = 0;
            RequestParams params = new RequestParams();
            params.setHeader("Access-Token", user.getKey());
            params.addBodyParameter("terminalTypeId", "APP");
            params.addBodyParameter("workLogId", Utils.checkNull(video.getWorklogid()));
            // Video and audio uploads send empty patrolId and componentId, unlike photos, which
            // send the stored values.
            params.addBodyParameter("patrolId", "");
            params.addBodyParameter("componentId", "");
            // Same endpoint and part name as photos; only the content type differs.
            params.addBodyParameter(new String("files"), getDailyPhotoFile(video.getAccessoryurl()), "video/mp4");
            httpUtils.send(HttpRequest.HttpMethod.POST, uploadUrlString, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Log.e(TAG, "uploadPatrolPicture->" + arg0.getMessage());
                    isCompleted.flag = 1;
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    // Marking type 1 and saving under the shared lock removes this video from
                    // later type-2 queries.
                    video.setType(1);
                    try {
                        synchronized (ApplicationEx.class) {
                            dbUtils.saveOrUpdate(video);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    isCompleted.flag = 1;
                }
            });
            while (isCompleted.flag == 0) {
                try {
                    Thread.currentThread();
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    // 上传音频文件
    private boolean uploadAudio() {
        final MarkFlag isCompleted = new MarkFlag();
        String uploadUrlString = Config.HOST_URLs3 + "/patrolMgr/v1/logAccessory/upload";
        for (final AudioInfo audio : audioAll) {
            isCompleted.flag = 0;
            RequestParams params = new RequestParams();
            params.setHeader("Access-Token", user.getKey());
            params.addBodyParameter("workLogId", Utils.checkNull(audio.getWorklogid()));
            params.addBodyParameter("patrolId", "");
            params.addBodyParameter("componentId", "");
            // Audio files go to the same endpoint with the audio/mpeg content type.
            params.addBodyParameter(new String("files"), getDailyPhotoFile(audio.getAccessoryurl()), "audio/mpeg");
            httpUtils.send(HttpRequest.HttpMethod.POST, uploadUrlString, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Log.e(TAG, "uploadPatrolPicture->" + arg0.getMessage());
                    isCompleted.flag = 1;
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    // Same completion rule as the other media: saved with type 1 on success, left
                    // at type 2 on failure.
                    audio.setType(1);
                    try {
                        synchronized (ApplicationEx.class) {
                            dbUtils.saveOrUpdate(audio);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    isCompleted.flag = 1;
                }
            });
            while (isCompleted.flag == 0) {
                try {
                    Thread.currentThread();
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * @category about geometry
     */
    private String packageTrailPoints(List<TrailPoint> trailPoints) {
        // Builds a JSON array of objects with x as longitude, y as latitude and t as collect time;
        // the first point is written without a leading comma and every later one with one. Two
        // points (120.1, 30.2, t1) and (120.3, 30.4, t2) give
        // [{"x":120.1,"y":30.2,"t":t1},{"x":120.3,"y":30.4,"t":t2}]; a null or empty list gives
        // []. 8192 is only the initial capacity.
        StringBuffer pointsString = new StringBuffer(8192);
        pointsString.append("[");
        if (trailPoints != null) {
            final int N = trailPoints.size();
            if (N != 0) {
                TrailPoint aPoint = trailPoints.get(0);
                pointsString.append("{");
                pointsString.append("\"x\":");
                pointsString.append(aPoint.getLng());
                pointsString.append(",");
                pointsString.append("\"y\":");
                pointsString.append(aPoint.getLat());
                pointsString.append(",");
                pointsString.append("\"t\":");
                pointsString.append(aPoint.getCollectTime());
                pointsString.append("}");
            }
            for (int i = 1; i < N; i++) {
                TrailPoint aPoint = trailPoints.get(i);
                pointsString.append(",");
                pointsString.append("{");
                pointsString.append("\"x\":");
                pointsString.append(aPoint.getLng());
                pointsString.append(",");
                pointsString.append("\"y\":");
                pointsString.append(aPoint.getLat());
                pointsString.append(",");
                pointsString.append("\"t\":");
                pointsString.append(aPoint.getCollectTime());
                pointsString.append("}");
            }
        }
        pointsString.append("]");
        return pointsString.toString();
    }

    /**
     * Only checks that the path is non-empty; the file is not checked for existence.
     */
    public File getDailyPhotoFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            return new File(filePath);
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }

    /**
     * 网络状态监听
     */
    class NetWorkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
