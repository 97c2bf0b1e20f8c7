/*
 * Uploads locally saved daily-patrol problems passed in a start intent. Each problem is posted
 * with the start's record id to the patrol add endpoint; on a success code its stored row is
 * deleted and its photo, audio and video files are posted one by one against the returned event
 * id. A pending counter, shared by all starts, holds the problem posts still unanswered. finishOne
 * lowers it from each post's callback and stops the service with the newest start id once it
 * reaches zero. Attachment posts are not counted in it.
 */
package com.zenritro.hezz2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.DailyPatrolNativeProblemEntity;
import com.zenritro.hezz2.util.StringUtil;
import com.zenritro.hezz2.util.TokenRequestParams;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传日常巡查新建问题
 */
public class UploadDailyPatrolProblemService extends Service {

    /**
     * Intent extra keys a caller uses to pass the record id string and the parcelable list of
     * problems.
     */
    public static final String RECORDID = "recordid";
    public static final String DATA = "data";
    /**
     * Replaced on every start, so it only ever holds the latest intent's list.
     */
    private ArrayList<DailyPatrolNativeProblemEntity> mDatas;
    private HttpUtils httpUtils;
    private DbUtils dbUtils;
    /**
     * Also overwritten per start, but each post reads it while building its parameters inside
     * onStartCommand, so a post carries the id of its own start.
     */
    private String recordId;
    /**
     * Problem posts sent but not yet answered, summed across all starts; raised before posting and
     * lowered once per callback.
     */
    private int mPending;
    /**
     * Newest start id; stopSelf with it only stops the service if no later start has arrived
     * meanwhile.
     */
    private int mLastStartId;

    /**
     * Takes the shared HttpUtils and DbUtils from the ApplicationEx singleton, which must already
     * exist when the service object is built.
     */
    public UploadDailyPatrolProblemService() {
        httpUtils = ApplicationEx.getInstance().getHttpUtils();
        dbUtils = ApplicationEx.getInstance().getDbUtils();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mDatas = intent.getParcelableArrayListExtra(DATA);
        recordId = intent.getStringExtra(RECORDID);
        mLastStartId = startId;
        if (mDatas != null) {
            // Counted before any post is sent. For example, starts carrying 3 and then 2 problems
            // give 5 pending, and the service stops only after all 5 callbacks.
            mPending += mDatas.size();
            for (int i = 0; i < mDatas.size(); i++) {
                uploadNewEvent(mDatas.get(i));
            }
        }
        // A start with no list or an empty list adds nothing to post, so with no earlier work
        // outstanding the service stops at once.
        if (mPending == 0) {
            stopSelf(startId);
        }
        // Each start posts every entity in the intent, and the service stops itself once every
        // post has answered.
        return START_REDELIVER_INTENT;
    }

    /**
     * Each problem post calls this exactly once, from either its failure or its success callback,
     * so the counter falls back to zero.
     */
    private void finishOne() {
        mPending--;
        if (mPending == 0) {
            stopSelf(mLastStartId);
        }
    }

    /**
     * 上传网络请求
     */
    private void uploadNewEvent(final DailyPatrolNativeProblemEntity entity) {
        // Final so the success callback can read the gathered file paths after the response
        // arrives.
        final ArrayList<String> upDatas = new ArrayList<>();
        String photoPaths = entity.photoPaths;
        String audioPaths = entity.audioPaths;
        String videoPaths = entity.videoPaths;

        // Each path field is a comma-separated list. "a.jpg,b.jpg" adds two entries, and the order
        // kept is photos, then audio, then video.
        if (!StringUtil.isEmptyString(photoPaths)) {
            String[] split = photoPaths.split(",");
            for (int i = 0; i < split.length; i++) {
                upDatas.add(split[i]);
            }
        }
        if (!StringUtil.isEmptyString(audioPaths)) {
            String[] split = audioPaths.split(",");
            for (int i = 0; i < split.length; i++) {
                upDatas.add(split[i]);
            }
        }
        if (!StringUtil.isEmptyString(videoPaths)) {
            String[] split = videoPaths.split(",");
            for (int i = 0; i < split.length; i++) {
                upDatas.add(split[i]);
            }
        }

        String url = Config.HOST_URLs3 + "/patrol/v1/ExeAssPatrol/add";
        // Starts from the parameters TokenRequestParams supplies, then adds the problem's fields
        // as form body values.
        RequestParams params = TokenRequestParams.getTokenRequestParams();
        params.addBodyParameter("regionId", entity.regionId);
        params.addBodyParameter("riverId", entity.riverId);
        params.addBodyParameter("reachId", entity.reachId);
        // The record id comes from the start intent, not from the problem itself.
        params.addBodyParameter("recordId", recordId);

        params.addBodyParameter("riverQuestionId", entity.riverQuestionId);
        params.addBodyParameter("riverQuestion", entity.riverQuestion);
        params.addBodyParameter("pointsType", entity.pointsType);
        params.addBodyParameter("buckleScores", entity.buckleScores);
        params.addBodyParameter("location", entity.location);
        params.addBodyParameter("longitude", entity.longitude);
        params.addBodyParameter("latitude", entity.latitude);
        params.addBodyParameter("description", entity.description);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                finishOne();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jresult = new JSONObject(responseInfo.result);
                    // optInt yields 0 when resCode is missing, so such a reply is treated like a
                    // failure and the stored row stays.
                    int resCode = jresult.optInt("resCode");
                    if (resCode == 1) {
                        try {
                            // The stored row of the entity just uploaded is deleted, by its id.
                            dbUtils.deleteById(DailyPatrolNativeProblemEntity.class, entity.id);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // getJSONObject and getString throw if data or eventId is absent. The
                        // catch below then skips every attachment, after the row was already
                        // deleted.
                        JSONObject asJsonObject = jresult.getJSONObject("data");
                        String eventId = asJsonObject.getString("eventId");
                        for (int i = 0; i < upDatas.size(); i++) {
                            uploadAttachs(upDatas.get(i), eventId);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try so a success reply, a failure code and a parse error all
                // count the problem as finished.
                finishOne();

            }
        });

    }

    /**
     * 上传附件
     */
    private void uploadAttachs(String path, String eventId) {
        // Plain parameters, without the token setup used for the problem post.
        final RequestParams params2 = new RequestParams();
        params2.addBodyParameter("eventId", eventId);
        params2.addBodyParameter("tacheId", "0");
        String filetype = "files";
        String name = new String(filetype);
        // Each call sends one file, under the form field "files", read from the given path.
        params2.addBodyParameter(name, new File(path));

        // Both callbacks ignore the reply, and these posts do not touch the pending counter.
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.HOST_URLs3 + "/eventMgr/v1/event/uploadFiles", params2, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: returning null means no client can bind to it.
        return null;
    }
}
