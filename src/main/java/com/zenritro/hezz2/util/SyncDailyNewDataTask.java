/*
 * Uploads a patrol work log (a Daily) and its related records to a server on an AsyncTask worker
 * thread, then hands a text result to a SyncDailyTaskAction callback. doInBackground runs
 * uploadPatrolData. That method posts each trail record with its track points through the blocking
 * ToolUtil.getWebPostData and marks each accepted record as updated in the local database. Each of
 * the other upload methods follows one pattern: set message to a failure text, send a POST through
 * xUtils HttpUtils, and poll a MarkFlag every 100 ms until a callback has stored the outcome in
 * isUpload. onPostExecute passes either a success text or the last message to the action, which
 * must be set before the task finishes.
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
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.Outfall;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.TrailPoint;
import com.zenritro.hezz2.entity.TrailRecord;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.entity.VideoInfo;
import com.zenritro.hezz2.map.LocationHelper;

import java.io.File;
import java.text.ParseException;
import java.util.List;

import org.json.JSONObject;

/**
 * Takes no input, declares String progress values that become the dialog title, and yields a
 * Boolean that onPostExecute turns into the text sent to the action.
 */
public class SyncDailyNewDataTask extends AsyncTask<Void, String, Boolean> {

    private static final String TAG = SyncDailyTaskAction.class
            .getSimpleName();
    /**
     * Outcome of the most recent request. The request callbacks write it, and the waiting loop
     * reads it once MarkFlag.flag becomes 1. Each request overwrites it, so it holds only the last
     * answer.
     */
    private boolean isUpload = false;
    private List<TrailRecord> trailRecordList;
    private List<Event> eventList;
    private List<PhotoInfo> photoInfoList;
    private List<Outfall> outfallList;
    private DbUtils dbUtils;
    private HttpUtils httpUtils;
    private Daily daily;
    private ProgressDialog pdialog;
    /**
     * Failure text for the step that ran last. Each upload method sets it on entry, so after a
     * false result onPostExecute reports the step that stopped.
     */
    private String message;
    private int cover = 0;

    private static final String DEFAULT_CHARSET = "utf-8";
    private Context context;
    private User user;

    /**
     * The four lists are read from daily once, here. If the Daily's lists are replaced after
     * construction, this task does not see the new ones. The cover argument is stored but is not
     * used by any method; uploadWorklog always sends coverFlag "0".
     */
    public SyncDailyNewDataTask(Daily daily, Context context,
                                int cover) {
        this.context = context;
        this.daily = daily;
        this.trailRecordList = daily.getTrailRecords();
        this.eventList = daily.getDailyEvents();
        this.photoInfoList = daily.getPhotos();
        this.outfallList = daily.getOutfalls();
        // The database, HTTP client and logged-in user come from the application singleton. The
        // constructor calls getters on daily, so daily must not be null. Several request builders
        // read user.getKey(), so a logged-in user must exist before they run.
        this.dbUtils = ApplicationEx.getInstance().getDbUtils();
        this.httpUtils = ApplicationEx.getInstance().getHttpUtils();
        this.user = ApplicationEx.getInstance().getLoginUser();
        this.cover = cover;
    }

    /**
     * The action receives the final text in onPostExecute. If this is not called before the
     * background work ends, onPostExecute has no action to call and throws NullPointerException.
     */
    public void setAction(SyncDailyTaskAction action) {
        this.action = action;
    }

    SyncDailyTaskAction action;

    @Override
    protected Boolean doInBackground(Void... arg0) {
        // The trail upload is the whole background step. Its boolean is passed to onPostExecute on
        // the UI thread.
        return uploadPatrolData();

    }

    // 上传日志
    private boolean uploadWorklog() {
        message = "上传日志失败";
        final MarkFlag isCompleted = new MarkFlag();
        String url = Config.HOST_URLs3 +"/patrolMgr/v1/worklog/addnew";
        RequestParams params = new RequestParams();
        params.addHeader("Access-Token", user.getKey());
        // Reset before sending, so the loop below waits for this request's own callback.
        isCompleted.flag = 0;
        //保存上传日志所有的信息
        params.addBodyParameter("terminalTypeId","APP");
        params.addBodyParameter("workLogId", Utils.checkNull(daily.getId()));
        params.addBodyParameter("title", Utils.checkNull(daily.getTitle()));
        params.addBodyParameter("content",
                Utils.checkNull(daily.getContent()));
        params.addBodyParameter("logDate", Utils.checkNull(daily.getLogDate()));
        params.addBodyParameter("reachId",
                Utils.checkNull(daily.getReachid()));
        params.addBodyParameter("reachName",
                Utils.checkNull(daily.getReachname()));
        params.addBodyParameter("beginPoint",
                Utils.checkNull(daily.getBeginpoint()));
        params.addBodyParameter("endPoint",
                Utils.checkNull(daily.getEndpoint()));
        params.addBodyParameter("weather",
                Utils.checkNull(daily.getWeather()));
        params.addBodyParameter("reachLength", String.valueOf(daily.getReachlength()));
        params.addBodyParameter("distanceTotal", String.valueOf(daily.getDistancetotal()));
        params.addBodyParameter("durationTotal", String.valueOf(daily.getDurationtotal()));

        // The start time is sent as milliseconds from DateUtil.stringToLong with the given
        // pattern. A value that fails to parse is only printed; starttime is then left out, and
        // the request is still sent.
        try{
            if(! Strings.isNullOrEmptyOrZero(daily.getStartTime())){
                params.addBodyParameter("starttime", String.valueOf(DateUtil.stringToLong(daily
                        .getStartTime(),"yyyy-MM-dd HH:mm:ss")));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        try{
            if(! Strings.isNullOrEmptyOrZero(daily.getEndTime())){
                params.addBodyParameter("endtime", String.valueOf(DateUtil.stringToLong(daily
                        .getEndTime(),"yyyy-MM-dd HH:mm:ss")));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A null checklist is sent as an empty string rather than left out of the body.
        if(daily.getCheckitems()==null){
            params.addBodyParameter("checkItems", "");
        } else {
            params.addBodyParameter("checkItems", daily.getCheckitems());
        }
        params.addBodyParameter("coverFlag","0");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // A null response, a null body, or a body without "Success" all count as
                        // failure. The flag is set to 1 either way, so the waiting loop always
                        // ends once a callback runs.
                        if (arg0 != null && arg0.result != null
                                && arg0.result.indexOf("Success") > -1) {
                            isUpload = true;
                        } else {
                            isUpload = false;
                        }
                        isCompleted.flag = 1;
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        isUpload = false;
                        arg0.printStackTrace();
                        isCompleted.flag = 1;
                    }

                });
        // Polls every 100 ms on the worker thread until a callback sets the flag to 1. An
        // interrupt is only printed and polling goes on, so the loop ends only through a callback.
        while (isCompleted.flag == 0) {
            try {
                Thread.currentThread().sleep(100L);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }
        if (!isUpload)
            return false;
        else
            return true;
    }

    // 上传日志事件

    private boolean uploadPatrolEvent() {
        message = "上传问题失败";
        String url = Config.HOST_URLs3 + "eventMgr/v1/event/add";
        final MarkFlag isCompleted = new MarkFlag();

        try {
            for (int i = 0; i < eventList.size(); i++) {
                // Reset for each event, so every iteration waits for its own request's callback
                // instead of seeing the previous one's 1.
                isCompleted.flag = 0;
                Event event = eventList.get(i);
                //查询该事件下的图片，语音，视频
                List<PhotoInfo> listPhotos = dbUtils
                        .findAll(Selector.from(PhotoInfo.class).where("flag",
                                "=", event.getId()));
                List<VideoInfo> videoInfoList = dbUtils.findAll(Selector.from(
                        VideoInfo.class).where("eventid", "=", event.getId()));
                List<AudioInfo> audioInfoList = dbUtils.findAll(Selector.from(
                        AudioInfo.class).where("eventid", "=", event.getId()));

                RequestParams params = new RequestParams();
                params.addBodyParameter("eventTypeId", event.getTypeId());
                params.addBodyParameter("reportPersonId", event.getReportUserId());//上报人
                params.addBodyParameter("content", event.getContent());//内容
                params.addBodyParameter("longitude",
                        String.valueOf(event.getLongitude()));
                params.addBodyParameter("latitude",
                        String.valueOf(event.getLatitude()));
                params.addBodyParameter("eventResource", "A");//事件来源
                params.addBodyParameter("createtime",
                        DateUtil.formatDate(event.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));//事件时间
                params.addBodyParameter("regionId",
                        String.valueOf(event.getAdminRegionID()));//行政区划ID
                params.addBodyParameter("reachId", String.valueOf(event.getReachID()));
                params.addBodyParameter("worklogId", event.getWorklogid());
                if (!TextUtils.isEmpty(event.getPatrolid())) {
                    params.addBodyParameter("patrolId", event.getPatrolid());
                } else {
                    params.addBodyParameter("patrolId", "");
                }
                if (!TextUtils.isEmpty(event.getComponentid())) {
                    params.addBodyParameter("componentId",
                            event.getComponentid());
                } else {
                    params.addBodyParameter("componentId", "");
                }

                // Sent as 1 for an anonymous event and 0 otherwise.
                params.addBodyParameter("isprivary", String.valueOf(event.isAnonymity()?1:0));

                // The event's media rows are set to type 2 and saved before the event request is
                // sent. They keep type 2 even if the post then fails. The rows themselves are not
                // added to the request body.
                if (listPhotos != null && listPhotos.size() > 0) {
                    for (PhotoInfo p : listPhotos) {
                        p.setType(2);
                        dbUtils.saveOrUpdate(p);
                    }
                }
                if (videoInfoList != null && videoInfoList.size() > 0) {
                    for (VideoInfo v : videoInfoList) {
                        v.setType(2);
                        dbUtils.saveOrUpdate(v);
                    }
                }
                if (audioInfoList != null && audioInfoList.size() > 0) {
                    for (AudioInfo af : audioInfoList) {
                        af.setType(2);
                        dbUtils.saveOrUpdate(af);
                    }
                }

                httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                                isUpload = false;
                                arg0.printStackTrace();
                                isCompleted.flag = 1;
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> arg0) {
                                // This callback and those of the other media and outfall methods
                                // look for lowercase "success". The work-log callback looks for
                                // "Success".
                                if (arg0 != null && arg0.result != null
                                        && arg0.result.indexOf("success") > -1) {
                                    isUpload = true;
                                } else {
                                    isUpload = false;
                                }
                                isCompleted.flag = 1;
                            }

                        });
                while (isCompleted.flag == 0) {
                    try {
                        Thread.currentThread().sleep(100L);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                }
                // Stops at the first rejection. With three events and the second rejected, the
                // first stays on the server and the third is never sent.
                if (!isUpload)
                    return false;
            }
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 上传排污水（口）
    private boolean uploadOutfall() {
        message = "上传排污水（口）失败";
        final MarkFlag isCompleted = new MarkFlag();
        for (int i = 0; i < outfallList.size(); i++) {
            isCompleted.flag = 0;
            String url = Config.HOST_URLs + "/outfall";
            RequestParams params = new RequestParams();
            params.addBodyParameter("key", user.getKey());
            params.addBodyParameter("worklogid", daily.getId());
            // The outfall's own id and name are sent under the component id and component name
            // fields.
            params.addBodyParameter("componentid", outfallList.get(i)
                    .getOutfallid());
            params.addBodyParameter("componentname", outfallList.get(i)
                    .getOutfallname());
            // Empty or null content is sent as an empty string, so the field is always present.
            if (!TextUtils.isEmpty(outfallList.get(i).getContent())) {
                params.addBodyParameter("content", outfallList.get(i)
                        .getContent());
            } else {
                params.addBodyParameter("content", "");
            }
            // 养护检查项目标识符
            params.addBodyParameter("checkitems", outfallList.get(i)
                    .getCheckitems());
            // 养护检查状态
            params.addBodyParameter("ischeck", String.valueOf(outfallList.get(i)
                    .getIscheck()));

            httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            isUpload = false;
                            arg0.printStackTrace();
                            isCompleted.flag = 1;
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            if (arg0 != null && arg0.result != null
                                    && arg0.result.indexOf("success") > -1) {
                                isUpload = true;
                            } else {
                                isUpload = false;
                            }
                            isCompleted.flag = 1;
                        }

                    });
            while (isCompleted.flag == 0) {
                try {
                    Thread.currentThread().sleep(100L);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }
            if (!isUpload)
                return false;
        }
        return true;
    }

    //上传图片
    private boolean uploadPatrolPicture(List<PhotoInfo> uploadPhotos) {
        message = "上传图片失败";
        final MarkFlag isCompleted = new MarkFlag();
        String url = Config.HOST_URLs + "/logworklog/upload";
        for (int i = 0; i < uploadPhotos.size(); i++) {
            isCompleted.flag = 0;
            PhotoInfo p = uploadPhotos.get(i);
            RequestParams params = new RequestParams();
            params.addBodyParameter("key", user.getKey());
            params.addBodyParameter("worklogid", daily.getId());
            if (!TextUtils.isEmpty(p.getPatrolid())) {
                params.addBodyParameter("patrolid", p.getPatrolid());
            } else {
                params.addBodyParameter("patrolid", "");
            }
            if (!TextUtils.isEmpty(p.getComponentid())) {
                params.addBodyParameter("componentid", p.getComponentid());
            } else {
                params.addBodyParameter("componentid", "");
            }
            // accessoryurl is used as a full file path. A photo with an empty or null path gets a
            // null file and is skipped by continue, with no request sent, so it does not change
            // the result. If every photo is skipped, the method returns true.
            File repairFile = (getDailyPhotoFile(p.getAccessoryurl()));
            if (repairFile == null) continue;
            params.addBodyParameter(new String("file"), repairFile, "image/jpg");

            httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            isUpload = false;
                            Log.e(TAG,
                                    "uploadPatrolPicture->" + arg0.getMessage());
                            isCompleted.flag = 1;
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            if (arg0 != null && arg0.result != null
                                    && arg0.result.indexOf("success") > -1) {
                                isUpload = true;
                            } else {
                                isUpload = false;
                            }
                            isCompleted.flag = 1;
                        }

                    });
            while (isCompleted.flag == 0) {
                try {
                    Thread.currentThread().sleep(100L);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }
            if (!isUpload)
                return false;
        }
        return true;
    }

    //上传轨迹
    private boolean uploadPatrolData() {
        message = "上传轨迹失败";

        final String reqUrl = Config.HOST_URLs3 + "/patrolMgr/v1/patrol/add";

        String param=null;
        StringBuffer sb = null;

        TrailRecord record;

        try {
            for (int i = 0; i < trailRecordList.size(); i++) {//上传多条轨迹
                record = trailRecordList.get(i);
                // The form body is built by hand as key=value pairs joined by "&", with points
                // last. For a record with id 7 it starts "patrolId=7&workLogId=" and ends
                // "&points=[...]".
                sb = new StringBuffer(1024);
                sb.append("patrolId=");
                sb.append(record.getId());
                sb.append("&");
                sb.append("workLogId=");
                sb.append(record.getWorkLogId());
                sb.append("&");
                sb.append("reachId=");
                // The reach id comes from the Daily, not from the record, so every record in one
                // run sends the same reach.
                sb.append(daily.getReachid());
                sb.append("&");
                sb.append("beginPoint=");
                sb.append(record.getBeginPoint());
                sb.append("&");
                sb.append("beginTime=");
                sb.append(record.getStartTime());
                sb.append("&");
                sb.append("endPoint=");
                sb.append(record.getEndPoint());
                sb.append("&");
                sb.append("endTime=");
                sb.append(record.getEndTime());
                sb.append("&");
                sb.append("distance=");
                sb.append(record.getDistance());
                sb.append("&");
                sb.append("duration=");
                sb.append(record.getDuration());
                sb.append("&");
                // Longitude and latitude come from the static LocationHelper.strlonglat array as
                // it stands at send time, not from the record's own points.
                sb.append("longitude=");
                sb.append(LocationHelper.strlonglat[0]);
                sb.append("&");
                sb.append("latitude=");
                sb.append(LocationHelper.strlonglat[1]);
                sb.append("&");

                //查询每一条轨迹的轨迹点信息，轨迹多条，每条多个轨迹点
                List<TrailPoint> pointList = dbUtils
                        .findAll(Selector.from(TrailPoint.class)
                                .where("recordId", "=", record.getId())
                                .orderBy("id"));

                sb.append("points=");
                sb.append(packageTrailPoints(pointList));
                param = sb.toString();
                Log.w(TAG, "Patrol Upload Data:" + param);

                // getWebPostData blocks, so no MarkFlag is needed here. A reply containing
                // "failure" ends the method with false before any JSON parsing.
                String rev = ToolUtil.getWebPostData(reqUrl, param);
                if (rev.contains("failure")) {
                    return false;

                } else {
                    // The reply must be JSON with resCode 1. A missing resCode reads as 0 through
                    // optInt and counts as failure. A reply that is not JSON throws and is caught
                    // below, giving false.
                    JSONObject jsonObj = new JSONObject(rev);
                    int resCode=jsonObj.optInt("resCode");

                    if(resCode!=1){
                        //判断返回信息中的code参数，如果为1，则返回正确，反之将继续返回false
                        return false;

                    } else {
                        // The record is marked only after acceptance, with the current time, and
                        // update writes only those two columns. Records accepted before a later
                        // failure keep their mark.
                        record.setIsUpdate(true);
                        record.setUpdateTime(AppTimeHelper.get().nowInMillis());
                        dbUtils.update(record, "isUpdate", "updateTime");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    //上传音频
    private boolean uploadPatrolAudio() {
        message = "上传音频失败";
        final MarkFlag isCompleted = new MarkFlag();
        String url = Config.HOST_URLs + "/logworklog/upload";
        isCompleted.flag = 0;
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", user.getKey());
        params.addBodyParameter("worklogid", daily.getId());
        params.addBodyParameter("patrolid", "");
        params.addBodyParameter("componentid", "");
        File repairFile = (getDailyPhotoFile(daily.getAudioUrl()));
        params.addBodyParameter(new String("file"), repairFile, "audio/mpeg");

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        isUpload = false;
                        Log.e(TAG,
                                "uploadPatrolPicture->" + arg0.getMessage());
                        isCompleted.flag = 1;
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        if (arg0 != null && arg0.result != null
                                && arg0.result.indexOf("success") > -1) {
                            isUpload = true;
                        } else {
                            isUpload = false;
                        }
                        isCompleted.flag = 1;
                    }

                });
        while (isCompleted.flag == 0) {
            try {
                Thread.currentThread().sleep(100L);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }
        if (!isUpload)
            return false;
        else
            return true;
    }

    //上传视频
    private boolean uploadPatrolVedio() {
        message = "上传视频失败";
        final MarkFlag isCompleted = new MarkFlag();
        String url = Config.HOST_URLs + "/logworklog/upload";
        isCompleted.flag = 0;
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", user.getKey());
        params.addBodyParameter("worklogid", daily.getId());
        params.addBodyParameter("patrolid", "");
        params.addBodyParameter("componentid", "");
        File repairFile = (getDailyPhotoFile(daily.getVideoUrl()));
        params.addBodyParameter(new String("file"), repairFile, "video/3gpp");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        isUpload = false;
                        Log.e(TAG,
                                "uploadPatrolPicture->" + arg0.getMessage());
                        isCompleted.flag = 1;
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        if (arg0 != null && arg0.result != null
                                && arg0.result.indexOf("success") > -1) {
                            isUpload = true;
                        } else {
                            isUpload = false;
                        }
                        isCompleted.flag = 1;
                    }

                });
        while (isCompleted.flag == 0) {
            try {
                Thread.currentThread().sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!isUpload)
            return false;
        else
            return true;
    }

    /**
     * Formats points as a JSON array of objects with keys x (longitude), y (latitude), t (collect
     * time) and direction (bearing). A null or empty list gives "[]". Two points (120.1, 30.2,
     * 1000, 90) and (120.2, 30.3, 2000, 45) give
     * [{"x":120.1,"y":30.2,"t":1000,"direction":90},{"x":120.2,"y":30.3,"t":2000,"direction":45}].
     */
    private String packageTrailPoints(List<TrailPoint> plist) {
        StringBuffer sb = new StringBuffer(8192);
        sb.append("[");
        if (plist != null) {
            int size = plist.size();
            if (size == 0) {
                // do nothing
            } else {
                // header
                TrailPoint point = plist.get(0);
                // The first point is written without a leading comma.
                sb.append("{");
                sb.append("\"x\":");
                sb.append(point.getLng());
                sb.append(",");
                sb.append("\"y\":");
                sb.append(point.getLat());
                sb.append(",");
                sb.append("\"t\":");
                sb.append(point.getCollectTime());
                sb.append(",");
                sb.append("\"direction\":");
                sb.append(point.getBearing());
                sb.append("}");

                // body
                for (int i = 1; i < size; i++) {
                    point = plist.get(i);
                    sb.append(",");
                    sb.append("{");
                    sb.append("\"x\":");
                    sb.append(point.getLng());
                    sb.append(",");
                    sb.append("\"y\":");
                    sb.append(point.getLat());
                    sb.append(",");
                    sb.append("\"t\":");
                    sb.append(point.getCollectTime());
                    sb.append(",");
                    sb.append("\"direction\":");
                    sb.append(point.getBearing());
                    sb.append("}");
                }
            }
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (pdialog != null) {
            pdialog.setTitle(values[0]);
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {

        initDialog(context);
        super.onPreExecute();
    }

    /**
     * The body is empty here. Because the method is public, a subclass can override it to build a
     * dialog.
     */
    public void initDialog(Context context) {
    }




    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            action.isFinish("上传成功");
        } else {
            action.isFinish(message);
        }
        super.onPostExecute(result);
    }

    /**
     * The name is joined straight onto Config.CameraSavePath, so any path separator must already
     * be in one of the two parts. An empty or null name returns null.
     */
    public File getPhotoFile(String pictName) {
        File file = null;
        if (!TextUtils.isEmpty(pictName)) {
            file = new File(Config.CameraSavePath + pictName);
        }
        return file;
    }

    /**
     * Unlike getPhotoFile, the name is used as the whole path. An empty or null name returns null,
     * which the photo upload treats as a reason to skip.
     */
    public File getDailyPhotoFile(String pictName) {
        File file = null;
        if (!TextUtils.isEmpty(pictName)) {
            file = new File(pictName);
        }
        return file;
    }

    /**
     * Anonymous callbacks cannot assign a captured local variable, so this mutable holder carries
     * the wait state: 0 while waiting, 1 once a callback has run.
     */
    class MarkFlag {
        int flag;
    }

    /**
     * Receives the result text from onPostExecute on the UI thread: the success text, or the
     * failure message of the last step.
     */
    public interface SyncDailyTaskAction {
        void isFinish(String info);
    }
}
