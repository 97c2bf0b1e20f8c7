/*
 * Uploads the spot-check problems passed in the start intent as a chain of asynchronous HTTP
 * calls, each callback starting the next request. For each problem it posts the problem fields,
 * reads back an event id, then uploads that problem's photo, audio and video files one request at
 * a time before moving on. After the last problem it posts the plan id to the distribute endpoint.
 * Any failed request or bad response ends the chain with a broadcast of 0, while a successful
 * final call broadcasts 1; in both cases the service stops itself. Progress exists only in the
 * indexes passed between uploadProblems and uploadAttachs.
 */
package com.zenritro.hezz2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.AddProblemEntity;
import com.zenritro.hezz2.entity.CheckPlanProblemResponseEntity;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.StringUtil;
import com.zenritro.hezz2.util.TokenRequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadPlanProblemService extends Service {

    private HttpUtils httpUtils;

    /**
     * Holds the list from the most recent start intent; the running chain works on the list passed
     * to it, not on this field.
     */
    private ArrayList<AddProblemEntity> mDatas;

    //跟随广播发出的数据键
    public static final String UPLOAD_BROADCAST_DATA = "upload_broadcast_data";

    //发送的上传广播名称
    public static final String UPLOAD_BROADCAST = "upload_broadcast";

    //intent发送列表数据的键
    public static final String DATA = "data";

    //intent发送计划id的键值
    public static final String PLAN_ID = "plan_id";

    public UploadPlanProblemService() {
        httpUtils = ApplicationEx.getHttpUtils();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Reads the problem list and plan id from the start intent. START_REDELIVER_INTENT makes
        // the system resend this intent if the service is killed before the chain ends, and the
        // whole list is then uploaded again from the first problem.
        mDatas = intent.getParcelableArrayListExtra(DATA);
        planId = intent.getStringExtra(PLAN_ID);
        if (mDatas != null) {
            // With no list in the intent nothing is uploaded and no broadcast is sent.
            uploadProblems(0, mDatas, planId);
        }

        return START_REDELIVER_INTENT;
    }

    /**
     * Overwritten by each start command, while a running chain keeps the plan id it was started
     * with.
     */
    private String planId;

    /**
     * 上传问题; the plan id travels with the chain, so a later start cannot change the plan it submits.
     */
    private void uploadProblems(int i, final List<AddProblemEntity> problems, final String planId) {
        // i is the index of the next problem; once it reaches the list size the final distribute
        // call is made, so an empty list goes straight to that call.
        if (i < problems.size()) {

            // Collects this problem's file paths in the order photos, audio, video, which is the
            // order uploadAttachs sends them.
            final ArrayList<String> upDatas = new ArrayList<>();

            String photoPaths = problems.get(i).photoPaths;
            String audioPaths = problems.get(i).audioPaths;
            String videoPaths = problems.get(i).videoPaths;

            if (!StringUtil.isEmptyString(photoPaths)) {

                // Each comma-separated path becomes its own upload; for example "a.jpg,b.jpg" adds
                // two entries, and split drops trailing empty strings.
                String[] temp = photoPaths.split(",");

                for (int j = 0; j < temp.length; j++) {
                    upDatas.add(temp[j]);
                }
            }

            if (!StringUtil.isEmptyString(audioPaths)) {

                String[] temp = audioPaths.split(",");

                for (int j = 0; j < temp.length; j++) {
                    upDatas.add(temp[j]);
                }
            }

            if (!StringUtil.isEmptyString(videoPaths)) {

                String[] temp = videoPaths.split(",");

                for (int j = 0; j < temp.length; j++) {
                    upDatas.add(temp[j]);
                }
            }

            RequestParams requestProblemParams = TokenRequestParams.getTokenRequestParams();

            // spotcheckId comes from the problem's own planId field, not from the plan id
            // parameter of the chain.
            requestProblemParams.addBodyParameter("spotcheckId", problems.get(i).planId);
            requestProblemParams.addBodyParameter("problemDesc", problems.get(i).problemDesc);
            requestProblemParams.addBodyParameter("problemTypeId", problems.get(i).problemTypeId);
            requestProblemParams.addBodyParameter("problemDeduction", problems.get(i).problemDeduction);
            requestProblemParams.addBodyParameter("longitude", problems.get(i).longitude);
            requestProblemParams.addBodyParameter("latitude", problems.get(i).latitude);

            // A final copy of the index for the callback, passed on as j so that uploadAttachs can
            // continue with problem j + 1.
            final int finalI = i;
            httpUtils.send(HttpRequest.HttpMethod.POST, Config.HOST_URLs3 + "/spotcheck/v1/spotcheck/addSpotcheckProblem", requestProblemParams, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    DataHelperNew.ResultOne resultOne = DataHelperNew.ResultOne.fromJson(responseInfo.result, new TypeReference<DataHelperNew.ResultOne<CheckPlanProblemResponseEntity>>() {
                    });

                    // A response counts as success only with data present and resCode 1; anything
                    // else ends the whole chain, and later problems are not sent.
                    if (resultOne == null || resultOne.getData() == null || resultOne.getResCode() != 1) {//获取失败

                        sendUploadBroadcast(0);

                    } else {//获取成功
                        //一个问题的上传，返回问题id
                        CheckPlanProblemResponseEntity entity = (CheckPlanProblemResponseEntity) resultOne.getData();

                        // The returned eventId links each attachment to the problem just created;
                        // attachment upload starts at file index 0.
                        uploadAttachs(0, problems, upDatas, entity.eventId, finalI, planId);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    sendUploadBroadcast(0);
                }
            });

        } else {//全部完成

            RequestParams stateReqParams = TokenRequestParams.getTokenRequestParams();

            stateReqParams.addBodyParameter("id", planId);

            // Only reached after every problem and every attachment succeeded. The broadcast
            // status is 1 when the server answers resCode 1 and 0 otherwise.
            httpUtils.send(HttpRequest.HttpMethod.POST, Config.HOST_URLs3 + "/spotcheck/v1/spotcheck/doDistributeApp", stateReqParams, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    DataHelperNew.ResultOne resultOne = DataHelperNew.ResultOne.fromJson(responseInfo.result, new TypeReference<DataHelperNew.ResultOne<String>>() {
                    });

                    if (resultOne == null || resultOne.getResCode() != 1) {//提交失败
                        sendUploadBroadcast(0);
                    } else {
                        sendUploadBroadcast(1);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    sendUploadBroadcast(0);
                }
            });

        }
    }

    /**
     * 上传一个问题的照片，音频和视频
     */
    private void uploadAttachs(final int i, final List<AddProblemEntity> problems, final List<String> files, final String eventid, final int j, final String planId) {

        // i indexes the attachment list of one problem and j is that problem's index in the list.
        // For example, a problem with two photos runs uploadAttachs with i = 0, 1 and 2, and the
        // last call moves on to the next problem.
        if (i < files.size()) {
            RequestParams phParams = new RequestParams();
            phParams.addBodyParameter("eventId", eventid);
            // Every attachment is sent with tacheId "0" and the event id of its problem.
            phParams.addBodyParameter("tacheId", "0");
            phParams.addBodyParameter(new String("files"), new File(files.get(i)));// 添加文件到请求参数中,即将进行文件上传。

            httpUtils.send(HttpRequest.HttpMethod.POST, Config.HOST_URLs3 + "/eventMgr/v1/event/uploadFiles", phParams, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    sendUploadBroadcast(0);
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    int t = i + 1;
                    DataHelperNew.ResultMore resultMore = DataHelperNew.ResultMore.fromJson(arg0.result, new TypeReference<DataHelperNew.ResultMore<String>>() {
                    });

                    // The upload response must also carry non-null data and resCode 1, otherwise
                    // the chain stops with a 0 broadcast.
                    if (resultMore == null || resultMore.getData() == null || resultMore.getResCode() != 1) {//获取失败
                        sendUploadBroadcast(0);
                    } else {
                        uploadAttachs(t, problems, files, eventid, j, planId);
                    }

                }
            });
        } else {//附件上传完毕，上传下一个问题
            // A problem with no files reaches here on the first call, so it goes straight on to
            // the next problem.
            uploadProblems(j + 1, problems, planId);
        }
    }

    /**
     * 发送广播; the chain ends here, so the service stops itself.
     *
     * @param i 上传状态
     */
    private void sendUploadBroadcast(int i) {
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction(UPLOAD_BROADCAST);
        intentBroadcast.putExtra(UPLOAD_BROADCAST_DATA, i);
        sendBroadcast(intentBroadcast);
        stopSelf();
    }

}
