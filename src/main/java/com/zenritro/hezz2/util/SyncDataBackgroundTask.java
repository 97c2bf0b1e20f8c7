/*
 * Uploads one locally stored daily patrol log and everything attached to it to the server, then
 * removes it from the local database once every part has gone through. The constructor copies the
 * daily's trail records, events, photos and outfalls into fields and takes the database, HTTP
 * client and logged-in user from the application singleton. doInBackground runs seven upload steps
 * in a fixed order, each only if the one before returned true, and publishes a label before each
 * later step so the progress dialog opened in onPreExecute can show it. The asynchronous HTTP
 * steps block the worker thread by polling a per-step MarkFlag until a callback sets it, with the
 * shared isUpload field carrying the outcome and message carrying the text for the step that
 * failed. onPostExecute deletes the local rows on success and reports through SyncDailyTaskAction,
 * which must be set with setAction before the task completes.
 */
package com.zenritro.hezz2.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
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
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.Outfall;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.TrailPoint;
import com.zenritro.hezz2.entity.TrailRecord;
import com.zenritro.hezz2.entity.User;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no input, publishes String labels as progress, and yields true only when every upload step
 * has returned true.
 */
public class SyncDataBackgroundTask extends AsyncTask<Void, String, Boolean> {
    /**
     * Uses the simple name of the nested callback interface, so log lines from this task are
     * tagged with that name.
     */
    private static final String TAG = SyncDailyTaskAction.class.getSimpleName();

    /**
     * Charset passed to URLEncoder for every text parameter of the work log query string.
     */
    private static final String DEFAULT_CHARSET = "utf-8";
    private HttpUtils httpUtils;
    private Daily daily;

    /**
     * These four lists are read from the daily once, in the constructor; onPostExecute walks
     * trailRecordList again to delete each record's points.
     */
    private List<TrailRecord> trailRecordList;
    private List<Event> eventList;
    private List<PhotoInfo> photoInfoList;
    private List<Outfall> outfallList;

    private Context context;
    private DbUtils dbUtils;

    /**
     * Created in onPreExecute, retitled by onProgressUpdate, and dismissed at both exits of
     * doInBackground.
     */
    private ProgressDialog pdialog;

    private User user;
    /**
     * Written by each HTTP callback just before it sets its MarkFlag, so once the polling loop
     * ends it holds that request's outcome.
     */
    private boolean isUpload = false;

    /**
     * Each step overwrites this with its own failure text on entry, so when the chain stops it
     * names the step that returned false.
     */
    private String message;
    /**
     * Passed through unchanged as the cover query parameter of the work log request.
     */
    private int cover = 0;

    /**
     * Package-private callback; onPostExecute calls it unconditionally, so it must be set before
     * the task finishes.
     */
    SyncDailyTaskAction action;

    public SyncDataBackgroundTask(Daily daily, Context context, int cover) {
        this.context = context;
        this.daily = daily;
        trailRecordList = daily.getTrailRecords();
        eventList = daily.getDailyEvents();
        photoInfoList = daily.getPhotos();
        outfallList = daily.getOutfalls();
        dbUtils = ApplicationEx.getInstance().getDbUtils();
        httpUtils = ApplicationEx.getInstance().getHttpUtils();
        user = ApplicationEx.getInstance().getLoginUser();
        this.cover = cover;
    }


    /**
     * Must be called before execute completes, because onPostExecute reports the outcome only
     * through this action.
     */
    public void setAction(SyncDailyTaskAction action) {
        this.action = action;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Steps are nested so a false from any step skips all later ones; the first status label
        // comes from initDialog and each publishProgress announces the step about to run.
        if (uploadWorklog()) {
            publishProgress("正在上传巡河问题");
            if (uploadPatrolEvent()) {
                publishProgress("正在上传巡河轨迹");
                if (uploadPatrolData()) {
                    publishProgress("正在上传巡河排污(水)口");
                    if (uploadOutfall()) {
                        publishProgress("正在上传巡河图片");
                        if (uploadPatrolPicture(photoInfoList)) {
                            publishProgress("正在上传音频");
                            if (uploadPatrolAudio()) {
                                publishProgress("正在上传视频");
                                if (uploadPatrolVedio()) {
                                    // The dialog is closed here and at the final return so it
                                    // disappears on both outcomes before onPostExecute runs.
                                    pdialog.dismiss();
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        pdialog.dismiss();
        return false;
    }


    /**
     * 上传日志信息
     */
    private boolean uploadWorklog() {
        // Stays as the failure text unless the server replies with a JSON message, which replaces
        // it.
        message = "上传日志失败";
        String response;
        StringBuffer builder = new StringBuffer(1024);
        builder.append(Config.HOST_URLs + "/logworklog/addnew");
        try {
            // A null field is encoded as an empty string, so every parameter is always present; a
            // null title, for example, yields "&title=" with nothing after it.
            if (user.getKey() == null) {
                builder.append("?key=" + URLEncoder.encode("", DEFAULT_CHARSET));
            } else {
                builder.append("?key=" + URLEncoder.encode(user.getKey(), DEFAULT_CHARSET));
            }
            if (daily.getId() == null) {
                builder.append("&worklogid=" + URLEncoder.encode("", DEFAULT_CHARSET));
            } else {
                builder.append("&worklogid=" + URLEncoder.encode(daily.getId(), DEFAULT_CHARSET));
            }
            if (daily.getReachid() == null) {
                builder.append("&reachid=" + URLEncoder.encode("", DEFAULT_CHARSET));
            } else {
                builder.append("&reachid=" + URLEncoder.encode(daily.getReachid(), DEFAULT_CHARSET));
            }
            if (daily.getLogDate() == null) {
                builder.append("&logDate=" + URLEncoder.encode("", DEFAULT_CHARSET));
            } else {
                builder.append("&logDate=" + URLEncoder.encode(daily.getLogDate(), DEFAULT_CHARSET));
            }
            if (daily.getTitle() == null) {
                builder.append("&title=" + URLEncoder.encode("", DEFAULT_CHARSET));
            } else {
                builder.append("&title=" + URLEncoder.encode(daily.getTitle(), DEFAULT_CHARSET));
            }
            if (daily.getContent() == null) {
                builder.append("&content=" + URLEncoder.encode("", DEFAULT_CHARSET));
            } else {
                builder.append("&content=" + URLEncoder.encode(daily.getContent(), DEFAULT_CHARSET));
            }
            if (daily.getWeather() == null) {
                builder.append("&weather=" + URLEncoder.encode("", DEFAULT_CHARSET));
            } else {
                builder.append("&weather=" + URLEncoder.encode(daily.getWeather(), DEFAULT_CHARSET));
            }
            if (daily.getCheckitems() == null) {
                builder.append("&checkitems=" + URLEncoder.encode("", DEFAULT_CHARSET));
            } else {
                builder.append("&checkitems=" + URLEncoder.encode(daily.getCheckitems(), DEFAULT_CHARSET));
            }
            if (daily.getReachname() == null) {
                builder.append("&reachname=" + URLEncoder.encode("", DEFAULT_CHARSET));
            } else {
                builder.append("&reachname=" + URLEncoder.encode(daily.getReachname(), DEFAULT_CHARSET));
            }
            if (daily.getBeginpoint() == null) {
                builder.append("&beginpoint=" + URLEncoder.encode("", DEFAULT_CHARSET));
            } else {
                builder.append("&beginpoint=" + URLEncoder.encode(daily.getBeginpoint(), DEFAULT_CHARSET));
            }
            if (daily.getEndpoint() == null) {
                builder.append("&endpoint=" + URLEncoder.encode("", DEFAULT_CHARSET));
            } else {
                builder.append("&endpoint=" + URLEncoder.encode(daily.getEndpoint(), DEFAULT_CHARSET));
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The numeric totals and cover are concatenated directly without URL encoding.
        builder.append("&reachlength=" + daily.getReachlength());
        builder.append("&distancetotal=" + daily.getDistancetotal());
        builder.append("&durationtotal=" + daily.getDurationtotal());
        builder.append("&cover=" + cover);
        // ToolUtil returns the literal "failure" when the GET request itself fails, which is
        // treated as a failed step with the default message.
        response = ToolUtil.getWebGetData(builder.toString());
        if (!response.equals("failure")) {
            // Success is a substring match, so any reply containing "success" anywhere counts; any
            // other reply is parsed as JSON only to read its message.
            if (response.indexOf("success") > -1) {
                return true;
            } else {
                try {
                    JSONObject object = new JSONObject(response);
                    // optString gives an empty string when the field is missing, which then
                    // replaces the default failure text.
                    message = object.optString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Mutable holder that lets the anonymous callbacks signal completion to the waiting loop,
     * since captured local variables must be effectively final.
     */
    class MarkFlag {
        int flag;
    }

    // 问题上传
    private boolean uploadPatrolEvent() {
        // An empty event list skips the loop and returns true.
        message = "上传问题失败";
        String uri = Config.HOST_URLs + "/event/new";
        final MarkFlag isCompleted = new MarkFlag();
        try {
            for (int i = 0; i < eventList.size(); i++) {
                // Reset before each request so the poll below waits for this event's own callback.
                isCompleted.flag = 0;
                Event event = eventList.get(i);

                // Photos for an event are queried from the database by a flag column equal to the
                // event id, separately from the daily's own photo list.
                List<PhotoInfo> photoInfoList = dbUtils.findAll(Selector.from(PhotoInfo.class).where("flag", "=", event.getId()));

                RequestParams params = new RequestParams();
                params.addBodyParameter("key", user.getKey());
                params.addBodyParameter("eventid", event.getId());
                params.addBodyParameter("typeid", event.getTypeId());
                params.addBodyParameter("content", event.getContent());
                params.addBodyParameter("longitude", String.valueOf(event.getLongitude()));
                params.addBodyParameter("latitude", String.valueOf(event.getLatitude()));
                // The creation time is sent as a 14-digit stamp, for example 20240101093005 for
                // 09:30:05 on that day.
                params.addBodyParameter("createtime", DateUtil.formatDate(event.getCreateTime(), "yyyyMMddHHmmss"));
                params.addBodyParameter("adminregionid", String.valueOf(event.getAdminRegionID()));
                params.addBodyParameter("reachid", String.valueOf(event.getReachID()));
                params.addBodyParameter("worklogid", event.getWorklogid());
                // Empty or null patrol and component ids are sent as empty strings rather than
                // left out.
                if (!TextUtils.isEmpty(event.getPatrolid())) {
                    params.addBodyParameter("patrolid", event.getPatrolid());
                } else {
                    params.addBodyParameter("patrolid", "");
                }
                if (!TextUtils.isEmpty(event.getComponentid())) {
                    params.addBodyParameter("componentid", event.getComponentid());
                } else {
                    params.addBodyParameter("componentid", "");
                }
                // The anonymity flag is sent as "1" when set and "0" otherwise.
                int anonymous = event.isAnonymity() ? 1 : 0;
                params.addBodyParameter("isprivary", String.valueOf(anonymous));
                // Each photo becomes another part under the same "files" name, read from
                // CameraSavePath plus the photo name and ".jpg".
                for (PhotoInfo photoInfo : photoInfoList) {
                    params.addBodyParameter(new String("files"), getPhotoFile(photoInfo.getPhotoName() + ".jpg"),
                            "image/jpg");
                }

                // send returns at once; the result arrives later on the callback, which is why the
                // loop below waits.
                httpUtils.send(HttpRequest.HttpMethod.POST, uri, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        isUpload = false;
                        e.printStackTrace();
                        isCompleted.flag = 1;
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        if (stringResponseInfo != null && stringResponseInfo.result != null
                                && stringResponseInfo.result.indexOf("success") > -1) {
                            isUpload = true;
                        } else isUpload = false;
                        isCompleted.flag = 1;
                    }
                });
                // Polls every 100 ms until either callback sets the flag; an interrupt is only
                // printed and polling carries on.
                while (isCompleted.flag == 0) {
                    try {
                        Thread.currentThread().sleep(100);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                // The first rejected event ends the step, leaving earlier events already posted.
                if (!isUpload) {
                    return false;
                }
            }
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 巡河 排污(水)口上传
    private boolean uploadOutfall() {
        // Each outfall is posted as its own request, waited for in turn; an empty list returns
        // true.
        message = "上传排污水（口）失败";

        final MarkFlag isCompleted = new MarkFlag();
        for (int i = 0; i < outfallList.size(); i++) {
            isCompleted.flag = 0;
            String url = Config.HOST_URLs + "/outfall";
            RequestParams params = new RequestParams();
            params.addBodyParameter("key", user.getKey());
            params.addBodyParameter("worklogid", daily.getId());
            params.addBodyParameter("componentid", outfallList.get(i).getOutfallid());
            params.addBodyParameter("componentname", outfallList.get(i).getOutfallname());
            if (!TextUtils.isEmpty(outfallList.get(i).getContent())) {
                params.addBodyParameter("content", outfallList.get(i).getContent());
            } else {
                params.addBodyParameter("content", "");
            }
            params.addBodyParameter("checkitems", outfallList.get(i).getCheckitems());
            // ischeck is sent as the decimal string of the outfall's value.
            params.addBodyParameter("ischeck", String.valueOf(outfallList.get(i).getIscheck()));
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    isUpload = false;
                    e.printStackTrace();
                    isCompleted.flag = 1;

                }

                @Override
                public void onSuccess(ResponseInfo<String> resultData) {
                    if (resultData != null && resultData.result != null && resultData.result.indexOf("success") > -1) {
                        isUpload = true;
                    } else isUpload = false;
                    isCompleted.flag = 1;
                }
            });
            while (isCompleted.flag == 0) {
                try {
                    Thread.currentThread().sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            if (!isUpload) {
                return false;
            }
        }
        return true;
    }


    // pics 图片上传
    private boolean uploadPatrolPicture(List<PhotoInfo> list) {
        // Photos are posted one request each to the shared upload endpoint used for audio and
        // video as well.
        message = "上传图片失败";
        final MarkFlag isCompleted = new MarkFlag();
        String uri = Config.HOST_URLs + "/logworklog/upload";
        for (int i = 0; i < list.size(); i++) {
            // Reset before each send; a photo skipped by the check below never reaches this flag's
            // wait.
            isCompleted.flag = 0;
            PhotoInfo photoInfo = list.get(i);

            RequestParams params = new RequestParams();
            params.addBodyParameter("key", user.getKey());
            params.addBodyParameter("worklogid", daily.getId());
            if (!TextUtils.isEmpty(photoInfo.getPatrolid())) {
                params.addBodyParameter("patrolid", photoInfo.getPatrolid());
            } else {
                params.addBodyParameter("patrolid", "");
            }
            if (!TextUtils.isEmpty(photoInfo.getComponentid())) {
                params.addBodyParameter("componentid", photoInfo.getComponentid());
            } else {
                params.addBodyParameter("componentid", "");
            }

            // The accessory URL is treated as an absolute file path. An empty value gives a null
            // file, so that entry is skipped.
            if (getDailyPhotoFile(photoInfo.getAccessoryurl()) == null) continue;
            // The file part is named "file" and always labelled image/jpg.
            params.addBodyParameter(new String("file"), getDailyPhotoFile(photoInfo.getAccessoryurl()), "image/jpg");

            httpUtils.send(HttpRequest.HttpMethod.POST, uri, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    isUpload = false;
                    Log.e(TAG, "uploadPatrolPicture->" + e.getMessage());
                    isCompleted.flag = 1;
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (responseInfo != null && responseInfo.result != null && responseInfo.result.indexOf("success") > -1) {
                        isUpload = true;
                    } else {
                        isUpload = false;
                    }
                    isCompleted.flag = 1;
                }
            });
            while (isCompleted.flag == 0) {
                try {
                    Thread.currentThread().sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            // The first rejected photo ends the step; photos already posted stay on the server.
            if (!isUpload) {
                return false;
            }
        }
        return true;
    }


    // 轨迹上传
    private boolean uploadPatrolData() {
        // Unlike the other uploads, each trail record is sent with a blocking POST, so no MarkFlag
        // is needed.
        message = "上传轨迹失败";
        String uri = Config.HOST_URLs + "/patrol/add";
        for (int i = 0; i < trailRecordList.size(); i++) {
            try {
                TrailRecord trailRecord = trailRecordList.get(i);
                // The body is built as a form string; values are appended as they are, without URL
                // encoding, while the points value is a JSON array.
                StringBuffer builder = new StringBuffer(1024);
                builder.append("key=");
                builder.append(user.getKey());
                builder.append("&");
                builder.append("patrolid=");
                builder.append(trailRecord.getId());
                builder.append("&");
                builder.append("worklogid=");
                builder.append(trailRecord.getWorkLogId());
                builder.append("&");
                builder.append("reachid=");
                builder.append(daily.getReachid());
                builder.append("&");
                builder.append("beginpoint=");
                builder.append(trailRecord.getBeginPoint());
                builder.append("&");
                builder.append("begintime=");
                builder.append(trailRecord.getStartTime());
                builder.append("&");
                builder.append("endpoint=");
                builder.append(trailRecord.getEndPoint());
                builder.append("&");
                builder.append("endtime=");
                builder.append(trailRecord.getEndTime());
                builder.append("&");
                builder.append("distance=");
                builder.append(trailRecord.getDistance());
                builder.append("&");
                builder.append("duration=");
                builder.append(trailRecord.getDuration());
                builder.append("&");
                // Points are loaded per record and ordered by id, so the array keeps their stored
                // order.
                List<TrailPoint> points = dbUtils.findAll(Selector.from(TrailPoint.class)
                        .where("recordId", "=", trailRecord.getId()).orderBy("id"));
                builder.append("points=");
                builder.append(packageTrailPoints(points));
                Log.w(TAG, "Patrol Upload Data:" + builder.toString());
                String response = ToolUtil.getWebPostData(uri, builder.toString());
                // A reply containing "failure" ends the trail step with false. Any other reply
                // must be JSON whose result field is exactly "success".
                if (!response.contains("failure")) {
                    JSONObject object = new JSONObject(response);
                    String result = object.optString("result", "");
                    if ("success".equals(result)) {
                        // Only the isUpdate and updateTime columns are written back, marking the
                        // record as sent.
                        trailRecord.setIsUpdate(true);
                        trailRecord.setUpdateTime(AppTimeHelper.get().nowInMillis());
                        dbUtils.update(trailRecord, "isUpdate", "updateTime");
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception on one record, such as a JSON parse or database error, ends the
                // trail step with false.
                return false;
            }
        }
        return true;
    }


    // audio 音频上传
    private boolean uploadPatrolAudio() {
        // Sends exactly one request with the daily's audio path used as given; there is no
        // empty-path check here, unlike the picture step.
        message = "上传音频失败";
        final MarkFlag isCompleted = new MarkFlag();
        String uri = Config.HOST_URLs + "/logworklog/upload";
        isCompleted.flag = 0;

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", user.getKey());
        params.addBodyParameter("worklogid", daily.getId());
        params.addBodyParameter("patrolid", "");
        params.addBodyParameter("componentid", "");
        // getDailyPhotoFile gives null when the audio path is empty or null.
        params.addBodyParameter(new String("file"), getDailyPhotoFile(daily.getAudioUrl()), "audio/mpeg");

        httpUtils.send(HttpRequest.HttpMethod.POST, uri, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                isUpload = false;
                Log.e(TAG, "uploadPatrolPicture->" + e.getMessage());
                isCompleted.flag = 1;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo != null && responseInfo.result != null && responseInfo.result.indexOf("success") > -1) {
                    isUpload = true;
                } else {
                    isUpload = false;
                }
                isCompleted.flag = 1;
            }
        });
        while (isCompleted.flag == 0) {
            try {
                Thread.currentThread().sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // Returns isUpload as set by whichever callback ran.
        if (!isUpload) {
            return false;
        }
        return true;
    }

    // video 视频上传
    private boolean uploadPatrolVedio() {
        // Same single-request pattern as the audio step, with the file part labelled video/3gpp.
        message = "上传视频失败";
        final MarkFlag isCompleted = new MarkFlag();
        String uri = Config.HOST_URLs + "/logworklog/upload";
        isCompleted.flag = 0;

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", user.getKey());
        params.addBodyParameter("worklogid", daily.getId());
        params.addBodyParameter("patrolid", "");
        params.addBodyParameter("componentid", "");
        // The video path is used as an absolute path through getDailyPhotoFile.
        params.addBodyParameter(new String("file"), getDailyPhotoFile(daily.getVideoUrl()), "video/3gpp");

        httpUtils.send(HttpRequest.HttpMethod.POST, uri, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                isUpload = false;
                Log.e(TAG, "uploadPatrolPicture->" + e.getMessage());
                isCompleted.flag = 1;

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo != null && responseInfo.result != null && responseInfo.result.indexOf("success") > -1) {
                    isUpload = true;
                } else {
                    isUpload = false;
                }
                isCompleted.flag = 1;
            }
        });
        while (isCompleted.flag == 0) {
            try {
                Thread.currentThread().sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (!isUpload) {
            return false;
        }
        return true;
    }


    /**
     * Builds the points JSON by hand as an array of objects with x as longitude, y as latitude and
     * t as collect time; null or empty input gives "[]".
     */
    private String packageTrailPoints(List<TrailPoint> pointList) {
        StringBuffer builder = new StringBuffer(8192);
        builder.append("[");
        if (pointList != null) {
            int size = pointList.size();
            if (size != 0) {
                // The first point is written before the loop so each later one is preceded by a
                // comma; two points give [{"x":120.1,"y":30.2,"t":...},{"x":...}].
                TrailPoint point = pointList.get(0);
                builder.append("{");
                builder.append("\"x\":");
                builder.append(point.getLng());
                builder.append(",");
                builder.append("\"y\":");
                builder.append(point.getLat());
                builder.append(",");
                builder.append("\"t\":");
                builder.append(point.getCollectTime());
                builder.append("}");
                for (int i = 1; i < size; i++) {
                    point = pointList.get(i);
                    builder.append(",");
                    builder.append("{");
                    builder.append("\"x\":");
                    builder.append(point.getLng());
                    builder.append(",");
                    builder.append("\"y\":");
                    builder.append(point.getLat());
                    builder.append(",");
                    builder.append("\"t\":");
                    builder.append(point.getCollectTime());
                    builder.append("}");
                }
            }
        }
        builder.append("]");
        return builder.toString();
    }


    @Override
    protected void onProgressUpdate(String... values) {
        // values[0] is the single label passed to publishProgress, shown as the dialog title.
        pdialog.setTitle(values[0]);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground starts, so pdialog exists before the
        // background code dismisses it.
        initDialog(context);
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // On success every local row tied to this daily is removed: the daily itself, and events,
        // photos and outfalls matched on worklogid.
        if (result) {
            try {
                dbUtils.deleteById(Daily.class, daily.getId());
                dbUtils.delete(Event.class, WhereBuilder.b("worklogid", "=", daily.getId()));
                dbUtils.delete(PhotoInfo.class, WhereBuilder.b("worklogid", "=", daily.getId()));
                dbUtils.delete(Outfall.class, WhereBuilder.b("worklogid", "=", daily.getId()));
                // Each record's points are deleted by recordId before the record, so no points are
                // left pointing at a removed record.
                for (TrailRecord record : trailRecordList) {
                    dbUtils.delete(TrailPoint.class, WhereBuilder.b("recordId", "=", record.getId()));
                    dbUtils.delete(record);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            action.isFinish("上传成功");
        } else {
            // Passes the failure text left by the last step that ran.
            action.isFinish(message);
        }
        super.onPostExecute(result);
    }


    /**
     * Resolves a bare file name under CameraSavePath; an empty or null name gives null.
     */
    public File getPhotoFile(String fileName) {
        File file = null;
        if (!TextUtils.isEmpty(fileName)) {
            String filePath = Config.CameraSavePath + fileName;
            file = new File(filePath);
        }
        return file;
    }

    /**
     * Uses the given string as a full path; an empty or null value gives null.
     */
    public File getDailyPhotoFile(String fileName) {
        File file = null;
        if (!TextUtils.isEmpty(fileName)) {
            file = new File(fileName);
        }
        return file;
    }

    /**
     * A non-cancelable spinner that cannot be closed by touch, so it stays up until doInBackground
     * dismisses it; the title labels the first step.
     */
    public void initDialog(Context context) {
        pdialog = new ProgressDialog(context, 0);
        pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pdialog.setCancelable(false);
        pdialog.setCanceledOnTouchOutside(false);
        pdialog.setTitle("正在上传日志");
        pdialog.show();
    }

    /**
     * isFinish receives the fixed success text or the failure message of the step that stopped the
     * upload.
     */
    public interface SyncDailyTaskAction {
        void isFinish(String result);
    }
}
