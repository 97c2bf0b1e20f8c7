/*
 * Lets a user compose an event report (type, reach, map position, description, anonymity, photos,
 * audio and video) or view an existing one read-only. onCreate decides whether the screen is
 * editable from the intent and builds or receives the Event. initView then wires the widgets, and
 * showEvent fills them from the local database; reach options arrive later through mHandler. On
 * submit the fields are validated and the event and attachments are saved on a background thread.
 * The handler then either posts /event/new when online or finishes with a saved-locally message. A
 * successful post hands the saved attachment records to SyncEventDataTask, and every outcome ends
 * in finishReport.
 */
package com.zenritro.hezz2.business.event;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ProblemAudioAdapter;
import com.zenritro.hezz2.adapter.ProblemVideoAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.ImageCache;
import com.zenritro.hezz2.business.mediarecord.AudioRecoderUtils;
import com.zenritro.hezz2.business.mediarecord.MediaPlayActivity;
import com.zenritro.hezz2.business.mediarecord.PopupWindowFactory;
import com.zenritro.hezz2.business.mediarecord.VideoRecordActivity;
import com.zenritro.hezz2.entity.AudioInfo;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.EventType;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.VideoInfo;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.SyncEventDataTask;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.view.CommonPickerFragment;
import com.zenritro.hezz2.view.EventTypePickerFragment;
import com.zenritro.hezz2.view.ListViewNoScroll;
import com.zenritro.hezz2.view.MyMultiPickResultView;
import com.zenritro.hezz2.base.BaseConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 上报事件：选择事件类型、河段和位置，填写描述，附上照片、录音、录像后提交。
 * 事件和附件先存入本地库（type 0）；联网时提交 /event/new，再由 SyncEventDataTask 上传附件，全部成功后删除本地记录，
 * 否则留在"我的事件"中，由 MyEventActivity 或 NetChangeReceiver 以后上报。
 * "__flag__" 为 true 时显示 "data" 中的事件，"__type__" 为 true（本地未上报的事件）时可修改后再提交。
 */
@SuppressLint("HandlerLeak")
public class EventReportActivity extends BaseActivity implements EventTypePickerFragment.OnEventTypeSelectedListener {

    private static final int EVENT_MAP_REQUEST = 10008; // EventMapActivity 以结果码 10008 返回所选位置
    /**
     * Request code for VideoRecordActivity; its result carries the recorded file path under
     * "videourl".
     */
    private static final int VIDEO_REQUEST_CODE = 1006;
    private static final int SAVE_EVENT_COMPLETED = 1001; // 本地保存 完成
    private static final int UPLOAD_EVENT_FAILURE = 1003; // 事件上报 失败
    /**
     * Limits checked before a new recording starts (audio on press, video on the record button);
     * attachments loaded from the database count toward them.
     */
    private static final int MAX_AUDIO = 6, MAX_VIDEO = 3;

    private Button btnBack, btnSubmit, btnRecordAudio, btnRecordVideo;
    private TextView tvType, tvReach, tvLocation, tvAudioTime;
    private EditText edtContent;
    private CheckBox cbAnonymity;
    private MyMultiPickResultView photoView;
    private ListViewNoScroll lvAudio;
    private GridView gvVideo;
    private EventTypePickerFragment typePickerFragment;
    private CommonPickerFragment reachPickerFragment;
    private PopupWindowFactory mPop;
    private AudioRecoderUtils mAudioRecoderUtils;
    private ProblemAudioAdapter audioAdapter;
    private ProblemVideoAdapter videoAdapter;

    /**
     * Never null once onCreate passes the login check; picker and map choices write straight into
     * it, so submit only copies the description and checkbox.
     */
    private Event event;
    /**
     * True for a new event or when "__type__" is set; when false, initView hides submit and
     * recording and leaves the pickers unwired, and onCreate skips reach loading and permission
     * requests.
     */
    private boolean editable;
    /**
     * Replaced wholesale by showReaches; reach picker positions index into it, so it must stay
     * aligned with the names given to reachPickerFragment.initData.
     */
    private List<Reach> reachList = new ArrayList<>();
    /**
     * The adapters hold these same list instances, so paths are added in place and followed by
     * notifyDataSetChanged instead of reassigning the lists.
     */
    private List<String> audioPaths = new ArrayList<>();
    private List<String> videoPaths = new ArrayList<>();
    // 本地保存的附件，提交成功后交给 SyncEventDataTask 上传
    private List<PhotoInfo> photoInfos = new ArrayList<>();
    private List<AudioInfo> audioInfos = new ArrayList<>();
    private List<VideoInfo> videoInfos = new ArrayList<>();

    /**
     * Runs on the main thread, so the background save and the HTTP callbacks report back through
     * it before touching views or showing toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DataHelperNew.PATROL_REACH:
                    showReaches(msg);
                    break;
                // Sent only after saveLocalEvent has returned, so the event is already stored
                // locally whether or not an upload is tried.
                case SAVE_EVENT_COMPLETED:
                    if (app.isConnected()) {
                        uploadEvent();
                    } else {
                        finishReport("网络不可用，事件已保存到本地");
                    }
                    break;
                case UPLOAD_EVENT_FAILURE:
                    // msg.obj holds the server's "message" text when the response body could be
                    // parsed; otherwise the generic failure text is used.
                    finishReport((msg.obj == null ? "上报失败" : msg.obj) + "，事件已保存到本地");
                    break;
            }
        }
    };

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finishActivity();
                    break;
                case R.id.btn_submit:
                    submit();
                    break;
                case R.id.tv_event_type:
                    // Only one picker is visible at a time: opening either hides the other.
                    reachPickerFragment.hide();
                    typePickerFragment.show();
                    break;
                case R.id.tv_reach:
                    // reachList is empty until showReaches runs, and stays empty if neither the
                    // server nor the cache returned reaches.
                    if (reachList.isEmpty()) {
                        Toast.makeText(mContext, "暂无可选河段", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    typePickerFragment.hide();
                    reachPickerFragment.show();
                    break;
                case R.id.tv_location:
                    // Current coordinates are passed so the map opens at the present position; the
                    // chosen point comes back in onActivityResult.
                    Intent intent = new Intent(mContext, EventMapActivity.class);
                    intent.putExtra("Longitude", event.getLongitude());
                    intent.putExtra("Latitude", event.getLatitude());
                    startActivityForResult(intent, EVENT_MAP_REQUEST);
                    break;
                case R.id.btn_record_video:
                    // Counts every entry in videoPaths, including videos loaded from the database.
                    if (videoPaths.size() >= MAX_VIDEO) {
                        Toast.makeText(mContext, "最多录制" + MAX_VIDEO + "段视频!", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivityForResult(new Intent(mContext, VideoRecordActivity.class), VIDEO_REQUEST_CODE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_event_report);
        // user comes from BaseActivity; without it the username-keyed reach cache and the ids
        // written on submit are unavailable, so the screen closes at once.
        if (null == user) {
            Toast.makeText(this, "登录异常，请退出重新登录!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent.getBooleanExtra("__flag__", false)) {
            event = intent.getParcelableExtra("data");
        }
        // A passed-in event is read-only unless "__type__" marks it as editable.
        editable = event == null || intent.getBooleanExtra("__type__", false);
        if (event == null) {
            event = new Event();
            // This id keys the local attachment rows and is sent as the server's eventid, so it is
            // set once and kept across edits and resubmits.
            event.setId(ToolUtil.getUUID());
            // Starts at the last known location; if a coordinate is 0, showLocation leaves the
            // field empty and submit asks the user to pick a position.
            event.setLongitude(LocationHelper.longlat[0]);
            event.setLatitude(LocationHelper.longlat[1]);
            // 巡河中上报的事件归入当前工作日志和巡查轨迹；排口页面传入所在日志和部件
            if (TrailMapService.isStartTrail && !TrailMapService.isRiverTag) {
                event.setWorklogid(TrailMapService.worklogId);
                event.setPatrolid(TrailMapService.recordId);
            }
            // Applied after the trail values, so a passed "workid" replaces the trail's work log
            // id while the trail's patrol id is kept.
            if (intent.hasExtra("workid")) {
                event.setWorklogid(intent.getStringExtra("workid"));
            }
            // Set unconditionally, so it is null when the extra is absent.
            event.setComponentid(intent.getStringExtra("componentid"));
        }
        // initView must run first, because showEvent writes into the views and adapters it
        // creates.
        initView();
        showEvent();
        if (editable) {
            // The reach list comes back as DataHelperNew.PATROL_REACH through mHandler and is
            // handled by showReaches.
            DataHelperNew.patrolReachList(mHandler.obtainMessage());
            requestPermissions();
        }
    }

    private void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(onClick);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        tvType = (TextView) findViewById(R.id.tv_event_type);
        tvReach = (TextView) findViewById(R.id.tv_reach);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        edtContent = (EditText) findViewById(R.id.et_content);
        cbAnonymity = (CheckBox) findViewById(R.id.cb_anonymity);
        photoView = (MyMultiPickResultView) findViewById(R.id.recycler_view);
        btnRecordAudio = (Button) findViewById(R.id.btn_record_audio);
        btnRecordVideo = (Button) findViewById(R.id.btn_record_video);

        lvAudio = (ListViewNoScroll) findViewById(R.id.lv_audio);
        audioAdapter = new ProblemAudioAdapter(this, audioPaths);
        // Delete buttons on audio items only when editable; the video adapter gets no such flag
        // here.
        audioAdapter.setShowDel(editable);
        lvAudio.setAdapter(audioAdapter);

        gvVideo = (GridView) findViewById(R.id.gv_video);
        videoAdapter = new ProblemVideoAdapter(this, videoPaths);
        gvVideo.setAdapter(videoAdapter);
        gvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 删除过的视频格子只留下占位标记，不再播放
                if (!ProblemVideoAdapter.DEFAULT_VIDEO_BACKGROUND.equals(videoPaths.get(position))) {
                    Intent intent = new Intent(mContext, MediaPlayActivity.class);
                    intent.putExtra("url", videoPaths.get(position));
                    startActivity(intent);
                }
            }
        });

        typePickerFragment = (EventTypePickerFragment) getSupportFragmentManager().findFragmentById(R.id.fgmt_eventtypepicker);
        typePickerFragment.setOnEventTypeSelectedListener(this);
        typePickerFragment.hide();
        reachPickerFragment = (CommonPickerFragment) getSupportFragmentManager().findFragmentById(R.id.fgmt_reachpicker);
        reachPickerFragment.setTitle(R.string.patrol_reachchoose);
        reachPickerFragment.setOnSelectedListener(new CommonPickerFragment.OnSelectedListener() {
            @Override
            public void onSelected(int position) {
                // Ignores a position beyond the current list, e.g. when the picker still shows
                // names that no longer match reachList.
                if (position < reachList.size()) {
                    setReach(reachList.get(position));
                }
            }
        });
        reachPickerFragment.hide();

        // Only editable screens get click listeners; the audio button's touch listener is attached
        // later, by requestPermissions or onRequestPermissionsResult.
        if (editable) {
            btnSubmit.setOnClickListener(onClick);
            tvType.setOnClickListener(onClick);
            tvReach.setOnClickListener(onClick);
            tvLocation.setOnClickListener(onClick);
            btnRecordVideo.setOnClickListener(onClick);
            // The popup shows elapsed time while recording; onUpdate refreshes it each time the
            // recorder polls, about every 100 ms.
            View contentView = View.inflate(this, R.layout.layout_microphone, null);
            tvAudioTime = (TextView) contentView.findViewById(R.id.tv_recording_time);
            mPop = new PopupWindowFactory(this, contentView);
            mAudioRecoderUtils = new AudioRecoderUtils();
            mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
                @Override
                public void onUpdate(double db, long time) {
                    tvAudioTime.setText(AppTimeHelper.long2String(time));
                }

                @Override
                public void onStop(String filePath) {
                    audioPaths.add(filePath);
                    audioAdapter.notifyDataSetChanged();
                }
            });
        } else {
            btnSubmit.setVisibility(View.GONE);
            btnRecordAudio.setVisibility(View.GONE);
            btnRecordVideo.setVisibility(View.GONE);
            edtContent.setEnabled(false);
            cbAnonymity.setEnabled(false);
        }
    }

    /**
     * 显示事件已有的内容：类型名取自本地 t_eventtype，附件取自本地库中该事件的记录
     */
    private void showEvent() {
        ArrayList<String> photoPaths = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(event.getTypeId())) {
                EventType type = dbUtils.findById(EventType.class, event.getTypeId());
                tvType.setText(type != null ? type.getName() : event.getTypeId());
            }
            // Rows are matched by eventid and ordered by id, so a reopened event shows attachments
            // in saved order; a new event has none yet.
            List<PhotoInfo> photos = dbUtils.findAll(Selector.from(PhotoInfo.class).where("eventid", "=", event.getId()).orderBy("id"));
            for (int i = 0; photos != null && i < photos.size(); i++) {
                photoPaths.add(photos.get(i).getAccessoryurl());
            }
            List<AudioInfo> audios = dbUtils.findAll(Selector.from(AudioInfo.class).where("eventid", "=", event.getId()).orderBy("id"));
            for (int i = 0; audios != null && i < audios.size(); i++) {
                audioPaths.add(audios.get(i).getAccessoryurl());
            }
            List<VideoInfo> videos = dbUtils.findAll(Selector.from(VideoInfo.class).where("eventid", "=", event.getId()).orderBy("id"));
            for (int i = 0; videos != null && i < videos.size(); i++) {
                videoPaths.add(videos.get(i).getAccessoryurl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Photo paths go straight into the picker view; audio and video lists were filled in
        // place, so only a refresh is needed.
        photoView.init(this, editable ? 1 : 2, photoPaths);
        audioAdapter.notifyDataSetChanged();
        videoAdapter.notifyDataSetChanged();
        tvReach.setText(event.getReachName());
        edtContent.setText(event.getContent());
        cbAnonymity.setChecked(event.isAnonymity());
        showLocation();
    }

    private void showLocation() {
        // 经纬度为 0 表示尚未定位
        if (event.getLongitude() != 0 && event.getLatitude() != 0) {
            // Example: longitude 120.1234567 shows as 120.123457; this text is also saved as the
            // event address on submit.
            tvLocation.setText(String.format("%.6f, %.6f", event.getLongitude(), event.getLatitude()));
        } else {
            tvLocation.setText(null);
        }
    }

    /**
     * 我的河段：联网时取服务器的并缓存，否则读缓存；未选河段时默认第一条
     */
    @SuppressWarnings("unchecked")
    private void showReaches(Message msg) {
        // Both the preference file name and the key include the username, so each account caches
        // its own reaches.
        SharedPreferences sharedPreferences = getSharedPreferences("my_reaches" + user.getUsername(), Context.MODE_PRIVATE);
        // Fresh data replaces the list and is written back as JSON; otherwise the cached JSON is
        // used if present, and failing that the list stays as it was.
        if (DataHelperNew.isOk(msg) && msg.obj != null) {
            reachList = (List<Reach>) msg.obj;
            sharedPreferences.edit().putString("my_reaches" + user.getUsername(), DataHelper.toJson(reachList)).commit();
        } else {
            String json = sharedPreferences.getString("my_reaches" + user.getUsername(), null);
            if (json != null) {
                reachList = DataHelper.toList(json, Reach.class);
            }
        }
        String[] names = new String[reachList.size()];
        int position = 0;
        // Finds the event's current reach to preselect; with none matching, position stays 0.
        // Example: ids [a, b, c] with event reach b gives position 1.
        for (int i = 0; i < names.length; i++) {
            names[i] = reachList.get(i).getReachName();
            if (reachList.get(i).getId().equals(event.getReachID())) {
                position = i;
            }
        }
        reachPickerFragment.initData(names);
        if (names.length > 0) {
            reachPickerFragment.setPosition(position);
            // A new event defaults to the first reach; an event that already has a reach keeps it
            // even if it is not in the list.
            if (TextUtils.isEmpty(event.getReachID())) {
                setReach(reachList.get(0));
            }
        }
    }

    private void setReach(Reach reach) {
        event.setReachID(reach.getId());
        event.setReachName(reach.getReachName());
        // 事件所在行政区：河段的行政区，没有时取用户所在行政区
        event.setAdminRegionID(reach.getRegionCode() > 0 ? String.valueOf(reach.getRegionCode()) : user.getRegionId());
        tvReach.setText(reach.getReachName());
    }

    @Override
    public void onEventTypeSelected(String parentId, String parentName, String id, String name) {
        // 有子类型时取子类型；"暂无数据"占位项的 id 为空，不算选中
        String typeId = TextUtils.isEmpty(id) ? parentId : id;
        if (!TextUtils.isEmpty(typeId)) {
            event.setTypeId(typeId);
            tvType.setText(TextUtils.isEmpty(id) ? parentName : parentName + " - " + name);
        }
    }

    private void submit() {
        String content = edtContent.getText().toString().trim();
        // Checks run in this order and only the first missing item is reported.
        if (TextUtils.isEmpty(event.getTypeId())) {
            Toast.makeText(this, "请选择事件类型", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(event.getReachID())) {
            Toast.makeText(this, R.string.photograph_no_reach_hint, Toast.LENGTH_SHORT).show();
        } else if (event.getLongitude() == 0 || event.getLatitude() == 0) {
            Toast.makeText(this, "请选择事件位置", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请填写事件描述", Toast.LENGTH_SHORT).show();
        } else {
            event.setContent(content);
            event.setAddress(tvLocation.getText().toString());
            event.setIsAnonymity(cbAnonymity.isChecked());
            // The creation time is reset on every submit, so a resubmitted local event carries the
            // new time.
            event.setCreateTime(AppTimeHelper.get().nowInMillis());
            event.setUserId(user.getId());
            event.setReportUserId(user.getId());
            event.setReportUser(user.getName());
            event.setType(0);
            // Stays disabled, since every path after this ends in finishReport, which closes the
            // activity.
            btnSubmit.setEnabled(false);
            showWaitingDialog(R.string.dialog_addEvent_title);
            // Saving, including photo scaling, runs on the shared executor; the completion message
            // is sent even if saving failed.
            ToolUtil.executorService.submit(new Runnable() {
                @Override
                public void run() {
                    saveLocalEvent();
                    mHandler.sendEmptyMessage(SAVE_EVENT_COMPLETED);
                }
            });
        }
    }

    /**
     * 事件及其附件存入本地库；照片缩放后存入 Config.CameraSavePath，以照片 id 命名
     */
    private void saveLocalEvent() {
        // Time and coordinates are computed once and copied onto every attachment row.
        String time = DateUtil.formatDate(event.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
        String lon = String.valueOf(event.getLongitude()), lat = String.valueOf(event.getLatitude());
        try {
            // Saved before the attachments so the event row exists even if an attachment save
            // fails.
            dbUtils.saveOrUpdate(event);
            // 修改本地事件时先删去原有的附件记录
            dbUtils.delete(PhotoInfo.class, WhereBuilder.b("eventid", "=", event.getId()));
            dbUtils.delete(AudioInfo.class, WhereBuilder.b("eventid", "=", event.getId()));
            dbUtils.delete(VideoInfo.class, WhereBuilder.b("eventid", "=", event.getId()));
            for (String path : photoView.getPhotos()) {
                PhotoInfo info = PhotoInfo.create();
                // A photo already in CameraSavePath reuses its file name as id, so "1234.jpg" gets
                // id "1234" and no copy is made; other images are scaled and written there under
                // the new info's name.
                if (path.startsWith(Config.CameraSavePath)) {
                    info.setId(new File(path).getName().replace(".jpg", ""));
                } else {
                    ImageCache.getInstance(this).saveBmpToSd(ToolUtil.getScaleBitmap(path), info.getPhotoNameWithSuffix());
                }
                String url = Config.CameraSavePath + info.getPhotoNameWithSuffix();
                // Skips a photo whose file is absent, e.g. when the scaled copy was not written;
                // it is then neither stored nor uploaded.
                if (!new File(url).exists()) {
                    continue;
                }
                info.setAccessoryname(info.getPhotoNameWithSuffix());
                info.setAccessoryurl(url);
                info.setLongitude(lon);
                info.setLatitude(lat);
                info.setCreatetime(time);
                info.setFlag(event.getId());
                info.setEventid(event.getId());
                info.setWorklogid(event.getWorklogid());
                info.setPatrolid(event.getPatrolid());
                info.setComponentid(event.getComponentid());
                dbUtils.saveOrUpdate(info);
                photoInfos.add(info);
            }
            // Audio and video rows keep the original file paths; nothing is copied.
            for (String path : audioPaths) {
                AudioInfo info = AudioInfo.create();
                info.setAccessoryname(new File(path).getName());
                info.setAccessoryurl(path);
                info.setLongitude(lon);
                info.setLatitude(lat);
                info.setCreatetime(time);
                info.setFlag(event.getId());
                info.setEventid(event.getId());
                dbUtils.saveOrUpdate(info);
                audioInfos.add(info);
            }
            for (String path : videoPaths) {
                // Deleted video slots hold the placeholder value and are skipped, so only real
                // files are stored.
                if (ProblemVideoAdapter.DEFAULT_VIDEO_BACKGROUND.equals(path)) {
                    continue;
                }
                VideoInfo info = VideoInfo.create();
                info.setAccessoryname(new File(path).getName());
                info.setAccessoryurl(path);
                info.setLongitude(lon);
                info.setLatitude(lat);
                info.setTime(event.getCreateTime());
                info.setFlag(event.getId());
                info.setEventid(event.getId());
                dbUtils.saveOrUpdate(info);
                videoInfos.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 与 NetChangeReceiver、MyEventActivity 上报离线事件相同的请求，另带所属日志、巡查与部件；成功后上传附件
     */
    private void uploadEvent() {
        // Prepared up front and sent from either failure path; the success path never sends it.
        final Message msg = mHandler.obtainMessage(UPLOAD_EVENT_FAILURE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", user.getKey());
        params.addBodyParameter("userid", event.getUserId());
        params.addBodyParameter("eventid", event.getId());
        params.addBodyParameter("reportperson", event.getReportUserId());
        params.addBodyParameter("content", event.getContent());
        params.addBodyParameter("longitude", String.valueOf(event.getLongitude()));
        params.addBodyParameter("latitude", String.valueOf(event.getLatitude()));
        // The server gets a digits-only timestamp, unlike the separated form stored on local
        // attachments.
        params.addBodyParameter("createtime", DateUtil.formatDate(event.getCreateTime(), "yyyyMMddHHmmss"));
        params.addBodyParameter("adminregionid", event.getAdminRegionID());
        params.addBodyParameter("typeid", event.getTypeId());
        params.addBodyParameter("reachid", event.getReachID());
        // Anonymity is sent as 1 or 0.
        params.addBodyParameter("isprivary", String.valueOf(event.isAnonymity() ? 1 : 0));
        // These links are sent only when present; a plain report leaves them out.
        if (!TextUtils.isEmpty(event.getWorklogid())) params.addBodyParameter("worklogid", event.getWorklogid());
        if (!TextUtils.isEmpty(event.getPatrolid())) params.addBodyParameter("patrolid", event.getPatrolid());
        if (!TextUtils.isEmpty(event.getComponentid())) params.addBodyParameter("componentid", event.getComponentid());
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.HOST_URLs + "/event/new", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                msg.sendToTarget();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Success is detected by the substring "success" anywhere in the body, not by
                // parsing the JSON.
                if (responseInfo != null && responseInfo.result != null && responseInfo.result.contains("success")) {
                    uploadFiles();
                    return;
                }
                try {
                    // Any other body is parsed for "message"; if parsing fails msg.obj stays null
                    // and the generic text is shown.
                    msg.obj = new JSONObject(responseInfo.result).getString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                msg.sendToTarget();
            }
        });
    }

    /**
     * 附件逐个上传，全部成功后 SyncEventDataTask 删除本地的事件与附件记录
     */
    private void uploadFiles() {
        // The waiting dialog closes here; the screen stays open until the task reports back
        // through isFinish.
        hideWaitingDialog();
        SyncEventDataTask task = new SyncEventDataTask(event.getId(), photoInfos, audioInfos, videoInfos, this, 0);
        task.setAction(new SyncEventDataTask.SyncDailyTaskAction() {
            @Override
            public void isFinish(String message) {
                // Only the exact text "上传成功" counts as success; any other message is shown with
                // the saved-locally note.
                finishReport("上传成功".equals(message) ? "上报成功" : message + "，事件已保存到本地");
            }
        });
        task.execute();
    }

    private void finishReport(String message) {
        hideWaitingDialog();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        // 通知事件首页刷新本地事件数与事件统计
        sendBroadcast(new Intent("event_get_broad"));
        sendBroadcast(new Intent(EventHomeActivity.EVENT_TOTAL_REFRESH));
        finishActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo picker sees every result first so it can handle its own requests; the branches
        // below check their own request codes.
        photoView.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EVENT_MAP_REQUEST && resultCode == BaseConstant.RESULT_OK && data != null) {
            // A missing extra keeps the current coordinate.
            event.setLongitude(data.getDoubleExtra("Longitude", event.getLongitude()));
            event.setLatitude(data.getDoubleExtra("Latitude", event.getLatitude()));
            showLocation();
        } else if (requestCode == VIDEO_REQUEST_CODE && data != null && !TextUtils.isEmpty(data.getStringExtra("videourl"))) {
            videoPaths.add(data.getStringExtra("videourl"));
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 录音需要麦克风和存储权限，已授予时才可按住录音
     */
    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request code is not checked on return; onRequestPermissionsResult re-queries the
            // permission state instead.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO}, 1005);
        } else {
            btnRecordAudio.setOnTouchListener(audioTouchListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the microphone permission decides whether recording is enabled here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            btnRecordAudio.setOnTouchListener(audioTouchListener);
        }
    }

    /**
     * 按住录音，松开结束
     */
    private View.OnTouchListener audioTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Counts recordings already in the list, loaded ones included.
                    if (audioPaths.size() >= MAX_AUDIO) {
                        Toast.makeText(mContext, "最多录音" + MAX_AUDIO + "次!", Toast.LENGTH_SHORT).show();
                    } else {
                        mPop.showAtLocation(v, Gravity.CENTER, 0, 0);
                        mAudioRecoderUtils.startRecord();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Runs on every release, even after the limit toast; stopRecord returns at
                    // once when nothing is recording.
                    mAudioRecoderUtils.stopRecord();
                    mPop.dismiss();
                    break;
            }
            // Consuming every event keeps the gesture with this listener so the up or cancel
            // reaches it.
            return true;
        }
    };
}
