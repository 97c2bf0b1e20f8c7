/*
 * Drives one river-patrol log screen. It builds a new log for a reach, reloads a stored log from
 * the local xUtils database, or fetches an uploaded log from the server, and then lets the user
 * add check items, outfalls, photos, audio and video before saving or uploading. onCreate must
 * fill daily before init() runs initView, initReceiver and initData in that order, because the
 * loaders write into panels, lists and adapters those steps create. Database and network results
 * are posted as Messages to mHandler, whose cases copy them into daily's lists and the Patrol*View
 * panels. dailyState, copied from daily when the views are built, decides which panels exist,
 * whether they are editable and where data comes from; state 2 is read-only and shows comments.
 * collectDaily gathers edits into daily before each local save and before SyncDailyDataTask
 * uploads it, while static TrailMapService and LocationHelper fields tie photos and totals to a
 * trail being recorded.
 */
package com.zenritro.hezz2.business.patrol;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.Permission;
import com.luck.picture.lib.permissions.RxPermissions;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.AudioAdapter;
import com.zenritro.hezz2.adapter.VideoAdapter;
import com.zenritro.hezz2.base.ActivityMode;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.event.EventReportActivity;
import com.zenritro.hezz2.business.mediarecord.AudioRecoderUtils;
import com.zenritro.hezz2.business.mediarecord.MediaPlayActivity;
import com.zenritro.hezz2.business.mediarecord.PopupWindowFactory;
import com.zenritro.hezz2.entity.AudioInfo;
import com.zenritro.hezz2.entity.Checkitem;
import com.zenritro.hezz2.entity.CommonEntity;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.DailyComment;
import com.zenritro.hezz2.entity.DailyType;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.EventComment;
import com.zenritro.hezz2.entity.Outfall;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.TrailPoint;
import com.zenritro.hezz2.entity.TrailRecord;
import com.zenritro.hezz2.entity.VideoInfo;
import com.zenritro.hezz2.entity.Weather;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.service.UploadFileService;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.EditTextUtil;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.SyncDailyDataTask;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.util.Utils;
import com.zenritro.hezz2.view.ListViewNoScroll;
import com.zenritro.hezz2.view.PatrolCheckitemView;
import com.zenritro.hezz2.view.PatrolCommentView;
import com.zenritro.hezz2.view.PatrolDailyEventView;
import com.zenritro.hezz2.view.PatrolOutfallView;
import com.zenritro.hezz2.view.PatrolPhotoView;
import com.zenritro.hezz2.view.PatrolReachEventView;
import com.zenritro.hezz2.view.PatrolTrailRecordView;
import com.zenritro.hezz2.base.BaseConstant;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the callback target for the trail, outfall and photo panels and as its own gesture
 * listener. Of the gesture callbacks only onScroll does anything: it folds the detail panel away
 * on a leftward swipe.
 */
@TargetApi(16)
@SuppressLint({"HandlerLeak", "ResourceAsColor", "InflateParams", "SimpleDateFormat"})
public class AddPatrolLogActivity extends BaseActivity implements View.OnClickListener, PatrolTrailRecordView.PatrolTrailAction, PatrolOutfallView.OutfallAction, PatrolPhotoView
        .PhotoAction, AdapterView.OnItemClickListener, GestureDetector.OnGestureListener, PatrolPhotoView.OnShowPicClickListener {

    // Message.what codes handled by mHandler. They share one switch with the DataHelper,
    // DataHelperNew and BaseConstant codes, so any new value must stay distinct from all of those.
    private final static int NET_DAILY_EVENT_FAILURE = 1005;
    private final static int NET_DAILY_EVENT_SUCCESS = 1004;
    private final static int NET_TRAIL_RECORD_SUCCESS = 1001;
    private final static int NET_REACH_EVENT_FAILURE = 1002;
    private final static int NET_REACH_EVENT_SUCCESS = 1003;
    private final static int PISHI_SUCCESS = 1006;
    private static final int PISHI_FAIL = 1007;
	private final static int UPDATE_DISTANCE_DURATION = 1009;
	private final static int SHOW_POINTS_COMPLETED = 10011;
    private static final int UPLOAD_TRAILRECORD_COMPLETED = 1012;
    private static final int UPLOAD_TRAILRECORD_FAILURE = 1013;
    // IMAGE_SELECT carries the path list returned for PatrolPhotoView.CHOOSE_IMAGE through the
    // handler, so the merge into the photo lists runs on the main thread.
    private static final int IMAGE_SELECT = 1008;
    // The grid is told PHOTO_MAX_NUM minus the photos held, for example 12 - 2 = 10. The add
    // buttons themselves stop at three photos through separate checks.
    private static final int PHOTO_MAX_NUM = 12;
    // VOICE_REQUEST_CODE is the runtime-permission request code for storage plus audio recording;
    // the two VIDEO codes are onActivityResult request codes.
    private static final int VOICE_REQUEST_CODE = 1014;
    private static final int VIDEO_REQUEST_CODE = 1015;
    // This value equals PISHI_FAIL, but the two do not meet: the request code only reaches
    // onActivityResult and PISHI_FAIL only reaches mHandler.
    private static final int VIDEO_REQUEST_CODE_2 = 1007;
    // Posted back to the handler to rebuild check items from the JSON cached in SharedPreferences,
    // used offline and when a saved log carries none.
    private static final int LOCAL_PATROL_CHECKITEMS = 1010;

    // The log on screen. It stays null until onCreate's mode branch sets it or, for a log fetched
    // from the server, until the DAILY_BY_ID reply arrives, so code that can run earlier
    // (onResume, onKeyDown) checks for null.
    private Daily daily;
    // onCreate rewrites Edit to Show, so initData only ever meets New or Show here.
    private ActivityMode activityMode;

    // 工情信息基础视图
    private ImageView ivReport, ivWeather, ivDailyEvent, ivTrailRecord, ivOutfall, ivComment, ivCheckItem, ivRecordAudio, ivAudio, ivDel;
    private TextView tvTitle, tvReachname, tvBeginpoint, tvEndpoint, tvReachlength, tvAudio;
    private EditText etContent;
    private PopupWindow popJindian,popVideo;
    private FrameLayout frameLayout;
    private LinearLayout llLuyinLayout, photoContainer, viewContainer;
    private RelativeLayout rl;
    private Button btBack;

    // SharedPreferences "user_data"; holds the last fetched check-item list as JSON under
    // "patrol_checkitems" so an offline screen can still show it.
    private SharedPreferences mData;

    private List<AudioInfo> audioInfos;
    private ListViewNoScroll lvAudio;

    // Snapshot of daily.getState() taken in initView. collectDaily later sets daily's state to 1,
    // but this field keeps the value the screen was built with, so the read-only checks in the
    // click and key handlers stay as they started.
    private int dailyState;
    // Full path and bare name of the next camera shot. showCameraItem sets both; startPhotoZoom
    // and the IMAGE_HANDLER case read them after the camera returns.
    public String photoPath;
    public String photoName;
	// Id of the trail record that TrailMapService is recording for this log, copied in
	// updateTrailRecords. StopTrailServiceReceiver deletes or reloads the record by this id; it
	// stays empty when no live trail belongs to this log.
	private String recordId = "";

    // 要显示的内容视图
    private PatrolCheckitemView viewCheckitem;
    private PatrolOutfallView viewOutfall;
    private PatrolCommentView viewComment;
    private PatrolPhotoView viewPhoto;
    private PatrolReachEventView viewReachEvent;
    private PatrolDailyEventView viewDailyEvent;
    private PatrolTrailRecordView viewTrailRecord;

    // 添加照片的占位项
    private PhotoInfo addPhotoInfo;

    // 保存当前所有照片
    private ArrayList<PhotoInfo> photos, tempPhotos, outfallphotos;

    // Created and registered in initReceiver and unregistered in onDestroy; the null checks there
    // cover a screen whose log never reached init().
    private StopTrailServiceReceiver stopTrailServiceReceiver;
    private LocationChangeReceiver locationChangeReceiver;
    private GpsStatusReceiver gpsStatusReceiver;
    private GpsIsOKReceiver gpsIsOKReceiver;
	// Trail record read back by StopTrailServiceReceiver after the service stops and appended to
	// daily's trail list when found.
	private TrailRecord record;
    private List<VideoInfo> videoInfos;
    private GridView gvVideo;
    private VideoAdapter videoAdapter;
    GestureDetector detector;
    // Recorder started and stopped by the press-and-hold listener in StartListener; level updates
    // and the saved file path arrive in the listener set in initView.
    private AudioRecoderUtils mAudioRecoderUtils;
    private PopupWindowFactory mPop;
    private AudioAdapter audioAdapter;
    // Outfall component id waiting for the next added photo. takePhoto sets it, and the camera and
    // picker paths copy it onto the new PhotoInfo and clear it, so one outfall request tags at
    // most one photo.
    private String cameraComponentId = null;

    // Runs on the main thread and is where worker-thread, DataHelper and broadcast results touch
    // views and daily. Each case casts msg.obj to whatever type its sender stored there.
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<Outfall> outfalls;
            List<Checkitem> checkitems;
            List<Event> events;
            String checkitemsJson = "";
            switch (msg.what) {
                case BaseConstant.IMAGE_HANDLER:
                    // 拍照完成后保存照片信息
                    if (!TextUtils.isEmpty(photoName) && !TextUtils.isEmpty(photoPath)) {
                        PhotoInfo capturePhoto = PhotoInfo.create();
                        capturePhoto.setAccessoryname(photoName);
                        capturePhoto.setAccessoryurl(photoPath);
                        // Coordinates come from LocationHelper.strlonglat at the moment the photo
                        // is saved; without both values the photo is stored at "0", "0".
                        if (LocationHelper.strlonglat[0] != null && LocationHelper.strlonglat[1] != null) {
                            capturePhoto.setLongitude(LocationHelper.strlonglat[0]);
                            capturePhoto.setLatitude(LocationHelper.strlonglat[1]);
                        } else {
                            capturePhoto.setLongitude("0");
                            capturePhoto.setLatitude("0");
                        }
                        capturePhoto.setCreatetime(DateUtil.formatDate(AppTimeHelper.get().nowInMillis(), "yyyy-MM-dd HH:mm:ss"));
                        // A photo taken while TrailMapService records a trail for this same log
                        // gets that trail's recordId; watchTrail uses it to pick the photos of one
                        // trail. Any other photo gets an empty patrol id.
                        if (TrailMapService.isStartTrail && !TextUtils.isEmpty(TrailMapService.worklogId)
                                && TrailMapService.worklogId.equals(daily.getId())) {
                            capturePhoto.setPatrolid(TrailMapService.recordId);
                        } else {
                            capturePhoto.setPatrolid("");
                        }
                        capturePhoto.setAccessoryurl(photoPath);
                        capturePhoto.setWorklogid(daily.getId());
                        if (!TextUtils.isEmpty(cameraComponentId)) {
                            capturePhoto.setComponentid(cameraComponentId);
                            cameraComponentId = null;
                        }
                        // Saved locally first so onResume's reload from the database keeps it; a
                        // DbException is only logged and the photo then lives in memory only.
                        try {
                            dbUtils.save(capturePhoto);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        photos.add(capturePhoto);
                        // Inserts before the trailing add tile: with tempPhotos = [p1, add], size
                        // 2 gives index 1 and the list becomes [p1, new, add].
                        tempPhotos.add(tempPhotos.size() - 1, capturePhoto);
                        viewPhoto.setSelectNum(PHOTO_MAX_NUM - photos.size());
                        viewPhoto.refresh();
                        viewOutfall.refresh();
                        // Media-scanner broadcast for the file path so the new JPEG shows up in
                        // the device gallery.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                Uri.parse("file://" + photoPath)));
                    }
                    break;
                // For a log loaded from the server the screen is built only here, once daily is
                // known; a failed fetch leaves daily null, no views are built and only a toast
                // appears.
                case DataHelperNew.DAILY_BY_ID:
                    if (DataHelperNew.isOk(msg) && msg.obj != null) {
                        daily = (Daily) msg.obj;
                        init();
                    }
                    if (daily == null) {
                        Toast.makeText(AddPatrolLogActivity.this, R.string.datagetfail, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                // A successful fetch fills the check-item panel and also caches the list as JSON
                // for the offline path below.
                case DataHelperNew.PATROL_CHECKITEM:
                    if (DataHelperNew.isOk(msg)) {
                        checkitems = (List<Checkitem>) msg.obj;
                        if (checkitems != null) {
                            updateCheckitems(checkitems);
                        }
                        checkitemsJson = DataHelper.checkitemsToJson(checkitems);
                        mData.edit().putString("patrol_checkitems", checkitemsJson).commit();
                    } else {
                        Toast.makeText(AddPatrolLogActivity.this, "内容获取失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Offline fallback: rebuilds the list from the JSON the PATROL_CHECKITEM case
                // cached; with no cache the panel stays empty and the user is told to fetch again
                // online.
                case LOCAL_PATROL_CHECKITEMS:
                    checkitemsJson = mData.getString("patrol_checkitems", null);
                    if (checkitemsJson != null) {
                        checkitems = DataHelper.jsonToCheckitems(checkitemsJson);
                        updateCheckitems(checkitems);
                    } else {
                        Toast.makeText(AddPatrolLogActivity.this, "本地无内容，请联网后重新获取", Toast.LENGTH_LONG).show();
                    }

                    break;
                // Server photos are marked type 1 before updatePhotos replaces daily's photo list
                // with them.
                case DataHelperNew.PATROL_PHOTO:
                    if (DataHelperNew.isOk(msg)) {
                        List<PhotoInfo> photoInfos = (List<PhotoInfo>) msg.obj;
                        if (photoInfos != null) {
                            for (PhotoInfo photoInfo : photoInfos) {
                                photoInfo.setType(1);
                            }
                            updatePhotos(photoInfos);
                        }
                    } else {
                        Toast.makeText(AddPatrolLogActivity.this, "图片获取失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case DataHelperNew.PATROL_AUDIO:
                    // The adapters keep references to audioInfos and videoInfos, so both lists are
                    // cleared and refilled in place instead of being replaced; each item is marked
                    // type 1 as coming from the server.
                    if (DataHelperNew.isOk(msg)) {
                        audioInfos.clear();
                        List<AudioInfo> mAudioInfos = (List<AudioInfo>) msg.obj;
                        audioInfos.addAll(mAudioInfos);

                        if (audioInfos != null) {
                            for (int i = 0; i < audioInfos.size(); i++) {
                                audioInfos.get(i).setType(1);
                            }
                            audioAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(AddPatrolLogActivity.this, "图片获取失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case DataHelperNew.PATROL_VIDEO:
                    if (DataHelperNew.isOk(msg)) {
                        videoInfos.clear();
                        List<VideoInfo> mVideoInfos = (List<VideoInfo>) msg.obj;
                        videoInfos.addAll(mVideoInfos);
                        if (videoInfos != null) {
                            // Type 1 videos are later played from Config.HOST_URL_IMAGE3 plus
                            // their stored url in videoItemClick.
                            for (VideoInfo videoInfo : videoInfos) {
                                videoInfo.setType(1);
                            }
                            videoAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(AddPatrolLogActivity.this, "视频信息获取失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case DataHelperNew.PATROL_COMMENT:
                    if (DataHelperNew.isOk(msg)) {
                        // Comments arrive wrapped in a CommonEntity whose list is cast to
                        // DailyComment.
                        ArrayList<DailyComment> comments = (ArrayList<DailyComment>) ((CommonEntity) msg.obj).getList();
                        if (comments != null) updateDailyComment(comments);
                    } else {
                        Toast.makeText(AddPatrolLogActivity.this, "批示内容获取失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Both outfall replies, the list and the log, feed updateOutfalls; a failure is
                // only ignored here, leaving the panel as it was.
                case DataHelper.OUTFALL_LIST:
                    Log.w("OUTFALL_LIST", "OUTFALL_LIST");
                    if (DataHelper.isOk(msg)) {
                        outfalls = (List<Outfall>) msg.obj;
                        if (outfalls != null) {
                            updateOutfalls(outfalls);
                        }
                    }
                    break;
                // A null event list becomes an empty one so the panel is cleared; on failure
                // msg.obj carries the text that is toasted.
                case DataHelper.PATROL_REACH_EVENT:
                    if (DataHelper.isOk(msg)) {
                        events = (List<Event>) msg.obj;
                        if (events == null) {
                            events = new ArrayList<>(1);
                        }
                        updateReachEvents(events);
                    } else {
                        Toast.makeText(AddPatrolLogActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case DataHelper.OUTFALL_LOG:
                    if (DataHelper.isOk(msg)) {
                        outfalls = (List<Outfall>) msg.obj;
                        if (outfalls != null) {
                            updateOutfalls(outfalls);
                        }
                    }
                    break;
                // Only a successful reply with a Weather object changes the icon and daily's
                // weather text.
                case DataHelper.WEATHER:
                    if (DataHelper.isOk(msg)) {
                        Weather weather = (Weather) msg.obj;
                        if (weather != null) {
                            updateWeather(weather.getWeather());
                        }
                    }
                    break;
                // After a comment is accepted, the input is cleared, the comment list is fetched
                // again so the new entry shows, and REFRESH_SUBDAILY is broadcast.
                case PISHI_SUCCESS:
                    Toast.makeText(AddPatrolLogActivity.this, "批示完成", Toast.LENGTH_LONG).show();
                    ((EditText) viewComment.findViewById(R.id.comment_content)).setText("");
                    DataHelperNew.dailyCommentList(mHandler.obtainMessage(), daily.getId());
                    sendBroadcast(new Intent("REFRESH_SUBDAILY"));
                    break;

                case PISHI_FAIL:
                    Toast.makeText(AddPatrolLogActivity.this, "批示失败", Toast.LENGTH_LONG).show();
                    break;

                // Posted by netDailyEventList; a null list becomes an empty one so the panel is
                // cleared rather than left stale.
                case NET_DAILY_EVENT_SUCCESS:
                    events = (List<Event>) msg.obj;
                    if (events == null) {
                        events = new ArrayList<>(1);
                    }
                    updateDailyEvents(events);
                    break;

                case NET_DAILY_EVENT_FAILURE:
                    Toast.makeText(AddPatrolLogActivity.this, "获取问题失败", Toast.LENGTH_LONG).show();
                    break;

                case NET_REACH_EVENT_FAILURE:
                    Toast.makeText(AddPatrolLogActivity.this, "获取相关问题失败", Toast.LENGTH_LONG).show();
                    break;

                // Posted by netReachEventList with the parsed events, possibly none.
                case NET_REACH_EVENT_SUCCESS:
                    events = (List<Event>) msg.obj;
                    if (events == null) {
                        events = new ArrayList<>(1);
                    }
                    updateReachEvents(events);
                    break;
                // Posted by netTrailRecordList even after a failed fetch, with whatever records
                // were parsed before it stopped.
                case NET_TRAIL_RECORD_SUCCESS:
                    List<TrailRecord> records = (List<TrailRecord>) msg.obj;
                    updateTrailRecords(records);
                    break;
                // Merges a multi-selection: the add tile is lifted off the end, paths already in
                // tempPhotos are dropped from the selection, each remaining path becomes a saved
                // PhotoInfo of type 0, and the tile is put back last.
                case IMAGE_SELECT:
                    List<String> mySelectList = (List<String>) msg.obj;
                    int indextext = tempPhotos.size() - 1;
                    PhotoInfo tempPhoto = tempPhotos.get(indextext);
                    tempPhotos.remove(indextext);
                    // Only tempPhotos is iterated; entries are removed from mySelectList, which is
                    // not being looped over at that point.
                    for (PhotoInfo mPhotoInfo : tempPhotos) {
                        if (!TextUtils.isEmpty(mPhotoInfo.getAccessoryurl()) && mySelectList.contains(mPhotoInfo.getAccessoryurl
                                ())) {
                            mySelectList.remove(mPhotoInfo.getAccessoryurl());
                        }
                    }
                    for (String mPath : mySelectList) {
                        PhotoInfo newPhoto = PhotoInfo.create();
                        newPhoto.setAccessoryurl(mPath);
                        newPhoto.setType(0);
                        // This photoName is a local and leaves the field alone. Both splits take
                        // regular expressions: the name is what follows Config.CameraSavePath, and
                        // coordinates are read from the name format showCameraItem writes.
                        // Example: ".../123_120.5_30.25.jpg" gives "123_120.5_30.25", three parts,
                        // so longitude "120.5" and latitude "30.25"; any other part count stores
                        // "0".
                        String photoName = mPath.split(Config.CameraSavePath)[1];
                        newPhoto.setAccessoryname(photoName);
                        String[] photoInfo = photoName.split(".jpg");
                        String mlongtude = photoInfo[0].split("_").length == 3 ? photoInfo[0].split("_")[1] : "0";
                        String mlaotude = photoInfo[0].split("_").length == 3 ? photoInfo[0].split("_")[2] : "0";
                        newPhoto.setLongitude(mlongtude);
                        newPhoto.setLatitude(mlaotude);
                        newPhoto.setWorklogid(daily.getId());
                        try {
                            dbUtils.save(newPhoto);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        photos.add(newPhoto);
                        tempPhotos.add(newPhoto);
                    }
                    tempPhotos.add(tempPhoto);
                    viewPhoto.setSelectNum(PHOTO_MAX_NUM - photos.size());
                    viewPhoto.refresh();
                    break;
                // Sent by the location and GPS receivers while a trail records. The service
                // duration is rounded up, cast to int, then divided by 60 in integer arithmetic:
                // 126 gives 2, 59 gives 0. The state text shows whether LocationHelper reports a
                // fix.
                case UPDATE_DISTANCE_DURATION:
                    viewTrailRecord.updateDistance(TrailMapService.length);
                    viewTrailRecord.updateDuration((int) Math.ceil(TrailMapService.newCurrentDuration) / 60);
                    if (LocationHelper.isOk) {
                        viewTrailRecord.updateState("正在巡河");
                    } else {
                        viewTrailRecord.updateState(getResources().getString(R.string.trail_nolocate));
                    }
                    break;
                default:
                    break;
            }
        }
    };
	// Video slot chosen in videoItemClick; the camera result for VIDEO_REQUEST_CODE_2 is written
	// into this slot.
	int mPosition = 0;
	// Caps gallery picks at one item, for both photos and videos.
	private int maxSelectNum = 1;

	// Picks how daily is obtained from the "__activity_mode__" extra; with no mode nothing is
	// loaded or built. ActivityMode.valueOf throws IllegalArgumentException for a name it does not
	// know.
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_new_worklog);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        String mode = getIntent().getStringExtra("__activity_mode__");
        mData = getSharedPreferences("user_data", MODE_PRIVATE);
        detector = new GestureDetector(this, this);
        if (!TextUtils.isEmpty(mode)) {
            activityMode = ActivityMode.valueOf(mode);
            switch (activityMode) {
                // New: a fresh log with a UUID, today's formatted date, state 0 and type 0, filled
                // from the Reach passed as "data". init() sits after saveOrUpdate inside the try,
                // so the screen is only built when the save succeeds.
                case New:
                    daily = new Daily();
                    daily.setId(ToolUtil.getUUID());
                    daily.setLogDate(DateUtil.formatDate(AppTimeHelper.get().now(), "yyyy年MM月dd日"));
                    daily.setState(0);
                    daily.setType(0);
                    // A user without an id gets an empty userId rather than null.
                    if (user.getId() == null) {
                        daily.setUserId("");
                    } else {
                        daily.setUserId(user.getId());
                    }
                    daily.setCreateDate(AppTimeHelper.get().nowInMillis());
                    Reach reach = getIntent().getParcelableExtra("data");
                    daily.setReachname(reach.getReachName());
                    daily.setReachid(reach.getId());
                    daily.setReachlength(reach.getLength());
                    daily.setBeginpoint(reach.getStartPoint());
                    daily.setEndpoint(reach.getEndPoint());
                    // The title joins the user name, the reach name and a fixed suffix; initView
                    // later prefixes it with the log date.
                    daily.setTitle(user.getName() + " " + reach.getReachName() + " 巡河日志 ");
                    try {
                        dbUtils.saveOrUpdate(daily);
                        init();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                // Edit continues as Show. DailyType type 0 fetches the log from the server and
                // builds the screen in the DAILY_BY_ID reply; type 1 reads it from the local
                // database and builds at once; other types or a missing extra leave the screen
                // unbuilt.
                case Edit:
                    activityMode = ActivityMode.Show;
                    DailyType dailyType = getIntent().getParcelableExtra("data");
					if (dailyType != null) {
						switch (dailyType.getType()) {
							case 0:
								DataHelperNew.dailyById(mHandler.obtainMessage(), dailyType.getDailyId());
								break;
							case 1:
								try {
									daily = dbUtils.findById(Daily.class, dailyType.getDailyId());
									init();
								} catch (DbException e) {
									e.printStackTrace();
								}
								if (daily == null) {
									Toast.makeText(this, R.string.datagetfail, Toast.LENGTH_SHORT).show();
									return;
								}
								break;
						}
					}
					break;
                case Show:
					// Show: the Daily arrives whole as a Parcelable, so no lookup is needed before
					// init().
					daily = getIntent().getParcelableExtra("data");
					if (daily == null) {
						Toast.makeText(this, R.string.datagetfail, Toast.LENGTH_SHORT).show();
						return;
					}
					init();
					Log.w("=daily=", daily.getReachlength() + "*");
                    break;
            }
        }
    }

    // Order matters: initView sets dailyState and creates the panels, and initData then switches
    // on that state and writes into those panels.
    private void init() {
        initView();
        initReceiver();
        initData();
    }

    // Four receivers relay TrailMapService broadcasts; one handles the end of a patrol and three
    // only trigger the distance and duration refresh.
    private void initReceiver() {
        // 注册停止服务的广播监听器
        stopTrailServiceReceiver = new StopTrailServiceReceiver();
        registerReceiver(stopTrailServiceReceiver, new IntentFilter("stop_trail_service"));
        // 注册位置更新的广播
        locationChangeReceiver = new LocationChangeReceiver();
        registerReceiver(locationChangeReceiver, new IntentFilter("currentLocation_change"));
        // 注册GPS状态的广播监听器
        gpsStatusReceiver = new GpsStatusReceiver();
        registerReceiver(gpsStatusReceiver, new IntentFilter("com.zenritro.hezz2.gps_provider_disabled"));
        // 注册GPS未激活的广播监听器
        gpsIsOKReceiver = new GpsIsOKReceiver();
        registerReceiver(gpsIsOKReceiver, new IntentFilter("com.zenritro.hezz2.gps_event_not_fix"));
    }


    // Binds the shared views, wires the recorder callbacks, asks for the recording permissions and
    // builds the panels for the current state, then fills the header from daily.
    private void initView() {
        dailyState = daily.getState();
        // 获取基础信息视图
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvReachname = (TextView) findViewById(R.id.tv_reachname);
        tvBeginpoint = (TextView) findViewById(R.id.tv_beginpoint);
        tvEndpoint = (TextView) findViewById(R.id.tv_endpoint);
        tvReachlength = (TextView) findViewById(R.id.tv_reachlength);

        ivWeather = (ImageView) findViewById(R.id.iv_weather);

        etContent = (EditText) findViewById(R.id.et_content);
        llLuyinLayout = (LinearLayout) findViewById(R.id.ll_luyin);
        btBack = (Button) findViewById(R.id.btn_back);
        btBack.setOnClickListener(this);

        ivReport = (ImageView) findViewById(R.id.iv_report);
        ivReport.setOnClickListener(this);

        EditTextUtil.addTextChangedListener(etContent, this);

        frameLayout = (FrameLayout) findViewById(R.id.fl_container);

        viewContainer = (LinearLayout) findViewById(R.id.ll_container);
        ivDel = (ImageView) findViewById(R.id.del_it_iv);
        // The close icon shares detailChangeClick with the panel icons; that handler tells them
        // apart by view id.
        ivDel.setOnClickListener(detailChangeClick);

        photoContainer = (LinearLayout) findViewById(R.id.ll_container_photo);

        ivDailyEvent = (ImageView) findViewById(R.id.iv_event);
        ivDailyEvent.setOnClickListener(detailChangeClick);

        ivTrailRecord = (ImageView) findViewById(R.id.iv_patrol);
        ivTrailRecord.setOnClickListener(detailChangeClick);

        ivOutfall = (ImageView) findViewById(R.id.iv_outfall);
        ivOutfall.setOnClickListener(detailChangeClick);

        ivComment = (ImageView) findViewById(R.id.iv_instructions);
        ivComment.setOnClickListener(detailChangeClick);

        ivCheckItem = (ImageView) findViewById(R.id.iv_checkitem);
        ivCheckItem.setOnClickListener(detailChangeClick);


        //视频语音设置
        lvAudio = (ListViewNoScroll) findViewById(R.id.lv_audio);
        gvVideo = (GridView) findViewById(R.id.gv_video);
        gvVideo.setOnItemClickListener(videoItemClick);
        rl = (RelativeLayout) findViewById(R.id.rl);
        ivRecordAudio = (ImageView) findViewById(R.id.iv_audio);
        // The recording popup layout is inflated once; its icon and time text are updated from the
        // recorder callbacks.
        View mView = View.inflate(this, R.layout.layout_microphone, null);
        ivAudio = (ImageView) mView.findViewById(R.id.iv_recording_icon);
        tvAudio = (TextView) mView.findViewById(R.id.tv_recording_time);
        mPop = new PopupWindowFactory(this, mView);
        mAudioRecoderUtils = new AudioRecoderUtils();

        mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {

            // Maps the decibel value onto the drawable level as 3000 + 6000 * db / 100, so 0 dB
            // gives 3000, 50 dB gives 6000 and 100 dB gives 9000.
            public void onUpdate(double db, long time) {
                //根据分贝值来设置录音时话筒图标的上下波动
                ivAudio.getDrawable().setLevel((int) (3000 + 6000 * db / 100));
                tvAudio.setText(AppTimeHelper.long2String(time));
            }

            // Each finished recording becomes an unsent AudioInfo (type 0) for this log, shown at
            // once and saved locally; daily.setAudioUrl keeps only the latest path.
            public void onStop(String filePath) {
                Toast.makeText(AddPatrolLogActivity.this, "录音保存在：" + filePath, Toast.LENGTH_SHORT).show();
                tvAudio.setText(AppTimeHelper.long2String(0));
                daily.setAudioUrl(filePath);
				AudioInfo audioInfo = AudioInfo.create();
				audioInfo.setWorklogid(daily.getId());
				audioInfo.setAccessoryurl(filePath);
				audioInfo.setType(0);
				audioInfos.add(audioInfo);
				audioAdapter.notifyDataSetChanged() ;
				try {
					dbUtils.saveOrUpdate(audioInfo);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
        });
        // The record button gets its touch listener only once storage and audio permissions are
        // both granted, here or in onRequestPermissionsResult.
        requestPermissions();
        // States 0 and 1 build the same editable panels with the comment icon hidden; state 2
        // hides the recording row, builds read-only panels and adds the comment panel, and creates
        // no reach-event panel.
        switch (dailyState) {
            case 0:

                viewCheckitem = new PatrolCheckitemView(this);
                viewTrailRecord = new PatrolTrailRecordView(this);
				viewTrailRecord.setAction(this);
                viewDailyEvent = new PatrolDailyEventView(this, dailyState);
                viewReachEvent = new PatrolReachEventView(this);
                viewPhoto = new PatrolPhotoView(this, this);
				viewPhoto.setAction(this);
                viewPhoto.setActivity(this);
                viewPhoto.setOnShowPicClickListener(this);
                viewOutfall = new PatrolOutfallView(this);
                viewOutfall.setAction(this);
                ivComment.setVisibility(View.GONE);

                break;
            case 1:
                viewCheckitem = new PatrolCheckitemView(this);
                viewTrailRecord = new PatrolTrailRecordView(this);
				viewTrailRecord.setAction(this);
                viewDailyEvent = new PatrolDailyEventView(this, dailyState);
                viewReachEvent = new PatrolReachEventView(this);
                viewPhoto = new PatrolPhotoView(this, this);
				viewPhoto.setActivity(this);
				viewPhoto.setAction(this);
                viewPhoto.setOnShowPicClickListener(this);
                viewOutfall = new PatrolOutfallView(this);
                viewOutfall.setAction(this);
                ivComment.setVisibility(View.GONE);
                break;
            case 2:
                llLuyinLayout.setVisibility(View.GONE);
				viewCheckitem = new PatrolCheckitemView(this);
                viewCheckitem.setEditable(false);
                viewTrailRecord = new PatrolTrailRecordView(this);
				viewTrailRecord.setAction(this);
                viewDailyEvent = new PatrolDailyEventView(this, dailyState);
                viewPhoto = new PatrolPhotoView(this, this);
                viewPhoto.setEditable(false);
                viewPhoto.setActivity(this);
				viewPhoto.setAction(this);
                viewOutfall = new PatrolOutfallView(this);
                viewOutfall.setEditable(false);
                viewOutfall.setAction(this);
                viewComment = new PatrolCommentView(this);
                if (!TextUtils.equals(daily.getUserId(), user.getId())) { // a subordinate's log: the reader's 批示 above its comments
                    View input = View.inflate(this, R.layout.layout_eventinstruction, null);
                    final EditText etComment = (EditText) input.findViewById(R.id.comment_content);
                    // Cancel only clears the text; send trims it and hands it to sendComment,
                    // whose reply comes back as PISHI_SUCCESS or PISHI_FAIL.
                    input.findViewById(R.id.btn_pishi_cancel).setOnClickListener(v -> etComment.setText(""));
                    input.findViewById(R.id.comment_btn).setOnClickListener(v -> sendComment(etComment.getText().toString().trim()));
                    viewComment.addView(input, 0);
                }
                break;
        }
        // A state-1 log whose date string differs from today's locks check items and outfalls
        // while photos stay editable; state 2 also hides the upload icon and disables the content
        // text.
        switch (dailyState) {
            case 1:
                if (daily.getLogDate().equals(DateUtil.formatDate(AppTimeHelper.get().now(), "yyyy年MM月dd日"))) {

                } else {
					viewCheckitem.setEditable(false);
					viewOutfall.setEditable(false);
                }
                break;
            case 2:
                ivReport.setVisibility(View.GONE);
                etContent.setEnabled(false);
                break;
        }
        // Missing begin or end points show a fixed placeholder text; the length is shown with a
        // kilometre suffix.
        tvTitle.setText(daily.getLogDate() + daily.getTitle());
		tvReachname.setText(daily.getReachname());
        if (Strings.isNullOrEmpty(daily.getBeginpoint())) {
            tvBeginpoint.setText("未确认");
        } else {
            tvBeginpoint.setText(daily.getBeginpoint());
        }
        if (Strings.isNullOrEmpty(daily.getEndpoint())) {
            tvEndpoint.setText("未确认");
        } else {
            tvEndpoint.setText(daily.getEndpoint());
        }
        tvReachlength.setText(daily.getReachlength() + "公里");
        etContent.setText(daily.getContent());
        // Only the photo panel sits permanently in the layout; the others are added to
        // viewContainer on demand by detailChangeClick.
        photoContainer.addView(viewPhoto);
    }

    // Creates fresh in-memory lists and adapters, then loads content by state: state 0 from the
    // local database (a new log also fetches weather and check items), state 1 from the database
    // with cached check items as fallback, state 2 from the server. Each call replaces photos,
    // tempPhotos and the media lists.
    private void initData() {
        photos = new ArrayList<>();
        outfallphotos = new ArrayList<>();
        tempPhotos = new ArrayList<>();
        addPhotoInfo = new PhotoInfo();
        audioInfos = new ArrayList<>();
        videoInfos = new ArrayList<>();
        // The add tile starts as the only entry, so an empty grid still offers adding.
        tempPhotos.add(addPhotoInfo);
        audioAdapter = new AudioAdapter(AddPatrolLogActivity.this, audioInfos);
        audioAdapter.setDbUtils(dbUtils);
        lvAudio.setAdapter(audioAdapter);
        videoAdapter = new VideoAdapter(this, videoInfos);
        gvVideo.setAdapter(videoAdapter);
        videoAdapter.setDbUtils(dbUtils);
        List<Event> events;

        switch (dailyState) {
            case 0:
                switch (activityMode) {
                    case New:
                        // The weather lookup uses the user's city name, or a fixed default city
                        // when it is empty.
                        String cityName = user.getCityName();
                        if (TextUtils.isEmpty(cityName)) {
                            cityName = "杭州市";
                        }
                        DataHelper.weather(mHandler.obtainMessage(), cityName);
                        // Offline, the cached check items are loaded through a posted message
                        // rather than directly, so that work runs after initData returns.
                        if (app.isConnected()) {
                            DataHelperNew.checkitemList(mHandler.obtainMessage());
                        } else {
                            Message msg = mHandler.obtainMessage();
                            msg.what = LOCAL_PATROL_CHECKITEMS;
                            mHandler.sendMessage(msg);
                        }
                        events = localEventList();
                        updateDailyEvents(events);
                        // From here photos is daily's own list, so photos added through the field
                        // also land in daily.getPhotos().
                        photos = daily.getPhotos();
                        viewPhoto.setPhotos(tempPhotos);
                        break;
                    case Show:
                        // Show: outfalls, events, photos and trails come from the local database,
                        // weather from daily, then the videos and audios stored under this log id.
                        viewCheckitem.setCheckitems(daily.getCheckitemList());
                        updateOutfalls(localOutfallList());
                        events = localEventList();
                        updateDailyEvents(events);
                        photos = daily.getPhotos();
                        updatePhotos(localPhotoList());
                        updateTrailRecords(localTrailRecordList());
                        updateWeather(daily.getWeather());
                        try {
                            List<VideoInfo> foundVideos = dbUtils.findAll(Selector.from(VideoInfo.class).where(WhereBuilder.b(
                                    "worklogid", "=", daily.getId())));
                            if (foundVideos != null) {
                                videoInfos.addAll(foundVideos);
                            }
                            // The video grid always holds at least three slots; empty VideoInfo
                            // entries are the ones videoItemClick treats as "add". One stored
                            // video gets two blanks appended.
                            while (videoInfos.size() < 3) {
                                VideoInfo videoInfo = VideoInfo.create();
                                videoInfo.setWorklogid(daily.getId());
                                videoInfos.add(videoInfo);
                            }

                            videoAdapter.notifyDataSetChanged();
                            List<AudioInfo> foundAudios = dbUtils.findAll(Selector.from(AudioInfo.class).where(WhereBuilder.b("worklogid",
                                    "=", daily.getId())));
                            if (foundAudios != null) {
                                audioInfos.addAll(foundAudios);
                            }
                            audioAdapter.notifyDataSetChanged();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        break;
                }
                // Reach and daily events are also fetched from the server in both modes; their
                // replies replace the locally loaded lists when they arrive.
                netReachEventList();
                netDailyEventList();
                break;
            case 1:
				// toCheckitemList runs before getCheckitemList is read; when that yields nothing
				// the cached list from SharedPreferences is used.
				daily.toCheckitemList();
				if (daily.getCheckitemList() == null || daily.getCheckitemList().size() == 0) {
					Message msg = mHandler.obtainMessage();
					msg.what = LOCAL_PATROL_CHECKITEMS;
					mHandler.sendMessage(msg);
				} else {
					viewCheckitem.setCheckitems(daily.getCheckitemList());
				}
				updateOutfalls(localOutfallList());
				events = localEventList();
				updateDailyEvents(events);
                updateTrailRecords(localTrailRecordList());
                photos = daily.getPhotos();
                updatePhotos(localPhotoList());
                updateWeather(daily.getWeather());
                try {
                    List<VideoInfo> videoInfos1 = dbUtils.findAll(Selector.from(VideoInfo.class).where(WhereBuilder.b(
                            "worklogid", "=", daily.getId())));
                    if (videoInfos1 != null) {
                        videoInfos.addAll(videoInfos1);
                    }
                    while (videoInfos.size() < 3) {
                        VideoInfo videoInfo = VideoInfo.create();
                        videoInfo.setWorklogid(daily.getId());
                        videoInfos.add(videoInfo);
                    }
                    videoAdapter.notifyDataSetChanged();
                    List<AudioInfo> audioInfos1 = dbUtils.findAll(Selector.from(AudioInfo.class).where(WhereBuilder.b(
                            "worklogid", "=", daily.getId())));
                    if (audioInfos1 != null) {
                        audioInfos.addAll(audioInfos1);
                    }
                    audioAdapter.notifyDataSetChanged();
                } catch (DbException e) {
                    e.printStackTrace();
                }
				netDailyEventList();
				netReachEventList();
                break;
            case 2:
                // State 2 keeps nothing local except check items unpacked from daily; trails,
                // events, photos, audio, video and comments are requested from the server.
                daily.toCheckitemList();
                viewCheckitem.setCheckitems(daily.getCheckitemList());
                netTrailRecordList();
                netDailyEventList();
                DataHelperNew.dailyPhotoList(mHandler.obtainMessage(), daily.getId());
                DataHelperNew.dailyAudioList(mHandler.obtainMessage(), daily.getId());
                DataHelperNew.dailyVideoList(mHandler.obtainMessage(), daily.getId());
                DataHelperNew.dailyCommentList(mHandler.obtainMessage(), daily.getId());
                updateWeather(daily.getWeather());
                break;
        }
    }

    // Stores the text on daily even when it is null, then picks an icon by keyword. Test order
    // decides mixed text: "晴" is tested first, so text containing it and "雨" shows the fine icon;
    // inside the rain branch "大雨" wins over "雷阵雨". Unmatched text also gets the fine icon.
    private void updateWeather(String weather) {
        daily.setWeather(weather);
        if (weather == null) {
            return;
        }
        if (weather.contains("晴")) {
            ivWeather.setImageResource(R.drawable.weather_fine);
        } else if (weather.contains("雪")) {
            ivWeather.setImageResource(R.drawable.weather_snow);
		} else if (weather.contains("多云")) {
			ivWeather.setImageResource(R.drawable.weather_cloudy);
		} else if (weather.contains("阴")) {
			ivWeather.setImageResource(R.drawable.weather_overcast);
		} else if (weather.contains("雨")) {
            if (weather.contains("大雨")) {
                ivWeather.setImageResource(R.drawable.weather_rain_big);
			} else if (weather.contains("雷阵雨")) {
				ivWeather.setImageResource(R.drawable.weather_rain_small);
            } else {
                ivWeather.setImageResource(R.drawable.weather_rain_center);
            }
        } else {
            ivWeather.setImageResource(R.drawable.weather_fine);
        }
    }

    // Replaces the contents of daily's list in place, so daily and the panel keep sharing one list
    // object.
    private void updateCheckitems(List<Checkitem> checkitems) {
        ArrayList<Checkitem> dailyCheckItems = daily.getCheckitemList();
        dailyCheckItems.clear();
        dailyCheckItems.addAll(checkitems);
        viewCheckitem.setCheckitems(dailyCheckItems);
    }

    /** 批示: posts the reader's comment on the log; the PISHI cases of the handler take the reply. */
    private void sendComment(final String content) {
        // Runs on the shared executor. The message starts as PISHI_FAIL and becomes PISHI_SUCCESS
        // only when the reply parses and resCode is 1, so a failed request, a null reply or bad
        // JSON all end as the failure toast. The text is URL-encoded because it is placed into a
        // key=value post string.
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                Message mes = mHandler.obtainMessage(PISHI_FAIL);
                String result = ToolUtil.getWebPostData(Config.HOST_URLs3 + "/patrolMgr/v1/logComment/add",
                        "workLogId=" + daily.getId() + "&content=" + Uri.encode(content));
                try {
                    if (new JSONObject(result).getInt("resCode") == 1) mes.what = PISHI_SUCCESS;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.sendMessage(mes);
            }
        });
    }

    private void updateDailyComment(ArrayList<DailyComment> comments) {
        // A null list is shown as an empty one.
        ArrayList<DailyComment> dailyComments = comments == null ? new ArrayList<DailyComment>() : comments;
        viewComment.setDailyComment(dailyComments);
    }

    // Copies into daily's outfall list in place and also hands over photos, so the panel has the
    // photos that carry component ids.
    private void updateOutfalls(List<Outfall> outfalls) {
        List<Outfall> dailyOutFalls = outfalls == null ? new ArrayList<Outfall>(1) : outfalls;
        ArrayList<Outfall> daOutfalls = daily.getOutfalls();
        daOutfalls.clear();
        daOutfalls.addAll(dailyOutFalls);
        viewOutfall.setOutfalls(daOutfalls, photos);
    }

    // The parameter shadows the photos field, so setSelectNum counts the list passed in. daily's
    // photo list is replaced in place; editable states put the photos before the add tile, so two
    // photos give [p1, p2, add], while state 2 shows daily's photos without the tile.
    private void updatePhotos(List<PhotoInfo> photos) {
        if (photos == null) {
            photos = new ArrayList<>(1);
        }
        ArrayList<PhotoInfo> daPhotos = daily.getPhotos();
        daPhotos.clear();
        daPhotos.addAll(photos);
        tempPhotos.clear();
        tempPhotos.add(addPhotoInfo);
        if (daily.getState() != 2) {
            tempPhotos.addAll(tempPhotos.size() - 1, photos);
            viewPhoto.setPhotos(tempPhotos);
        } else {
            viewPhoto.setPhotos(daPhotos);
        }
        viewPhoto.setSelectNum(PHOTO_MAX_NUM - photos.size());
        viewPhoto.refresh();
    }

    // Same in-place replacement as the other update methods; a null list clears the panel.
    private void updateReachEvents(List<Event> events) {
        List<Event> reachEvents = events == null ? new ArrayList<Event>(1) : events;
        ArrayList<Event> dReachEvents = daily.getReachEvents();
        dReachEvents.clear();
        dReachEvents.addAll(reachEvents);
        viewReachEvent.setEvents(dReachEvents);
    }

    private void updateDailyEvents(List<Event> events) {
        List<Event> dailyEvents = events == null ? new ArrayList<Event>(1) : events;
        ArrayList<Event> dEvents = daily.getDailyEvents();
        dEvents.clear();
        dEvents.addAll(dailyEvents);
        viewDailyEvent.setEvents(dEvents);
    }

    // Replaces daily's trail list in place. If TrailMapService records for this log: with no saved
    // records the service is stopped; otherwise the last entry is removed, the service's live
    // distance and duration are shown, and recordId is kept for the stop receiver. The local query
    // orders by startTime with the desc flag false, so there the removed entry is the
    // latest-started one.
    private void updateTrailRecords(List<TrailRecord> records) {
        List<TrailRecord> trecords = records == null ? new ArrayList<TrailRecord>(1) : records;
        ArrayList<TrailRecord> dtrecords = daily.getTrailRecords();
        dtrecords.clear();
        dtrecords.addAll(trecords);
        viewTrailRecord.setTrailRecordList(dtrecords);
		if (TrailMapService.isStartTrail && !TextUtils.isEmpty(TrailMapService.worklogId) && TrailMapService.worklogId
				.equals(daily.getId())) {
			if (dtrecords.size() <= 0) {
				Intent intent = new Intent(this, TrailMapService.class);
				stopService(intent);
			} else {
				dtrecords.remove(dtrecords.size() - 1);
				recordId = TrailMapService.recordId;
				viewTrailRecord.updateDistance(TrailMapService.length);
				viewTrailRecord.updateDuration((int) Math.ceil(TrailMapService.newCurrentDuration) / 60);
			}
		}
    }

    // Returns null when the query throws; the update methods turn null into an empty list.
    private List<Outfall> localOutfallList() {
        List<Outfall> outfalls;
        try {
            outfalls = dbUtils.findAll(Selector.from(Outfall.class).where("worklogid", "=", daily.getId()));
        } catch (DbException e) {
            e.printStackTrace();
            outfalls = null;
        }
        return outfalls;
    }

    private List<PhotoInfo> localPhotoList() {
        List<PhotoInfo> photoInfos;
        try {
            photoInfos = dbUtils.findAll(Selector.from(PhotoInfo.class).where("worklogid", "=", daily.getId()));
        } catch (DbException e) {
            e.printStackTrace();
            photoInfos = null;
        }
        return photoInfos;
    }

    private List<Event> localEventList() {
        List<Event> dailyEvents;
        try {
            dailyEvents = dbUtils.findAll(Selector.from(Event.class).where("worklogid", "=", daily.getId()));
        } catch (DbException e) {
            e.printStackTrace();
            dailyEvents = null;
        }
        return dailyEvents;
    }

    // Two passes over this log's records: first every stored record except the one TrailMapService
    // is recording is deleted when it has fewer than two points, then the records are read again
    // and each gets its points attached. On a DbException it returns whatever records last held,
    // possibly null.
    private List<TrailRecord> localTrailRecordList() {
        List<TrailRecord> records = null;
        try {
            records = dbUtils.findAll(Selector.from(TrailRecord.class).where("workLogId", "=", daily.getId()).orderBy
                    ("startTime", false));
			// 删除点数不足两个的历史轨迹
			if (records != null && records.size() != 0) {
				for (TrailRecord record : records) {
					if (!TrailMapService.recordId.equals(record.getId())) {
						List<TrailPoint> points = dbUtils.findAll(Selector.from(TrailPoint.class).where("recordId", "=", record.getId()));
						if (points == null || points.size() < 2) {
							dbUtils.deleteById(TrailRecord.class, record.getId());
						}
					}
				}
			}

			records = dbUtils.findAll(Selector.from(TrailRecord.class).where("workLogId", "=", daily.getId()).orderBy
					("startTime", false));
			if (records != null && records.size() != 0) {
				for (TrailRecord record : records) {
					List<TrailPoint> points = dbUtils.findAll(Selector.from(TrailPoint.class).where("recordId", "=", record.getId()));
					record.setPoints(points);
				}
			}

        } catch (DbException e) {
            e.printStackTrace();
        }
        return records;
    }

    // 查询日志相关问题
    private void netDailyEventList() {
        // Runs on the shared executor and asks for every event of this log (page and size -1). A
        // "failure" reply or a resCode other than 1 still posts NET_DAILY_EVENT_SUCCESS with an
        // empty list, which clears the panel; when an exception is thrown no message is posted.
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                msg.what = NET_DAILY_EVENT_FAILURE;
                List<Event> events = new ArrayList<>(16);
                try {
                    String baseUrl = Config.HOST_URLs3 + "/eventMgr/v1/event/list?worklogId=" + daily.getId() +
                            "&page=-1&size=-1";
                    String data = ToolUtil.getWebGetData(baseUrl);
                    if (!"failure".equals(data)) {
                        JSONObject jdata = new JSONObject(data);
                        if (jdata.optInt("resCode") == 1) {
                            JSONArray list = jdata.getJSONObject("data").getJSONArray("list");
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject jevent = list.getJSONObject(i);
                                Event event = new Event();
                                String id = jevent.optString("id");
                                String reportuser = jevent.optString("reportperson");
                                String serialno = jevent.optString("serialno");
                                String eventlevel = jevent.optString("eventlevel");
                                String status = jevent.optString("status");
                                String remark = jevent.optString("content");

                                String jcreatedate = jevent.optString("createtime");
                                String jlocation = jevent.optString("address");
                                int isPrivary = jevent.optInt("isprivary");
                                int exposure = jevent.optInt("isexposure");
                                String eventreachname = jevent.optString("eventreachname");
                                String istrue = jevent.optString("istrue");
                                String eventversion = jevent.optString("eventversion");
                                String reachid = jevent.optString("eventreachid");
								int simpleFlag = jevent.optInt("simpleflag");
                                String eventresource = jevent.optString("eventresource");
                                String showUrl = jevent.optString("showUrl");

                                String statusStr = ToolUtil.getStatusStr(status);

                                event.setId(id);
                                event.setReportUser(reportuser);
                                event.setSerialNo(serialno);
                                event.setEventLevel(eventlevel);
                                // A creation time that Strings.isNullOrEmptyOrZero rejects becomes
                                // 0; otherwise it is parsed with the "yyyy-MM-dd HH:mm:ss"
                                // pattern.
                                if (!Strings.isNullOrEmptyOrZero(jcreatedate)) {
                                    event.setCreateTime(DateUtil.parseDate(jcreatedate, "yyyy-MM-dd HH:mm:ss").getTime());
                                } else {
                                    event.setCreateTime(0);
                                }
                                event.setAddress(jlocation);
                                event.setStatus(statusStr);
                                event.setContent(remark);
                                // Exposure and privacy arrive as ints and only 1 counts as true;
                                // type 1 marks each event as coming from the server.
                                event.setIsExposure(exposure == 1);
                                event.setIsAnonymity(isPrivary == 1);
                                event.setReachName(eventreachname);
                                event.setIstrue(istrue);
                                event.setEventversion(eventversion);
								event.setSimpleflag(simpleFlag);
                                event.setReachID(reachid);
                                event.setEventresource(eventresource);
                                event.setShowUrl(showUrl);
                                event.setType(1);

                                events.add(event);
                            }
                        }
                    }
                    msg.what = NET_DAILY_EVENT_SUCCESS;
                    msg.obj = events;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void netReachEventList() {
        // Uses the HOST_URLs service with the user key and reach id. Events are parsed only when
        // "message" equals "success"; any other message posts NET_REACH_EVENT_SUCCESS with an
        // empty list. A null or empty body, or a missing required field making getString or getInt
        // throw, posts nothing, so the panel keeps its previous list.
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = NET_REACH_EVENT_FAILURE;
                String baseurl = Config.HOST_URLs + "/event/reach?key=" + user.getKey() + "&reachid=" + daily
                        .getReachid();
                Log.w("得到关联问题", baseurl);
                String data = ToolUtil.getWebGetData(baseurl);
                List<Event> reachEvents = new ArrayList<>();
                if (data != null) {
                    try {
                        if (data.length() > 0) {
                            JSONObject jsonObject = new JSONObject(data);
                            if ("success".equals(jsonObject.getString("message"))) {

                                JSONArray jEvents = jsonObject.getJSONArray
                                        ("data");
                                for (int i = 0; i < jEvents.length(); i++) {
                                    JSONObject event = jEvents.getJSONObject(i);
                                    Event mEvent = new Event();
                                    String id = event.getString("id");
                                    String reportuser = event.getString("reportUser");
                                    String serialno = event.getString("serialno");
                                    String status = event.getString("status");
                                    String remark = event.getString("content");
                                    String jcreatedate = event.getString("createtime");
                                    String jlocation = event.getString("address");
                                    int exposure = event.getInt("exposure");
                                    String lastuser = event.getString("lastUser");
                                    JSONArray reportimages = event.getJSONArray("reportImages");
                                    ArrayList<String> listimages = new ArrayList<>();
                                    for (int j = 0; j < reportimages.length(); j++) {
                                        listimages.add(reportimages.getString(j));
                                    }
                                    JSONArray closeimages = event.getJSONArray("closeImages");
                                    ArrayList<String> listclosedimages = new ArrayList<>();
                                    for (int j = 0; j < closeimages.length(); j++) {
                                        listclosedimages.add(closeimages.getString(j));
                                    }

                                    //判断是否存在语音和视频
                                    if (event.has("audios")) {
                                        JSONArray audios = event.getJSONArray("audios");
                                        ArrayList<String> listaudios = new ArrayList<>();
                                        for (int j = 0; j < audios.length(); j++) {
                                            listaudios.add(audios.getString(j));
                                        }
                                        mEvent.setAudios(listaudios);
                                    }

                                    if (event.has("videos")) {
                                        JSONArray videos = event.getJSONArray("videos");
                                        ArrayList<String> listvideos = new ArrayList<>();
                                        for (int j = 0; j < videos.length(); j++) {
                                            listvideos.add(videos.getString(j));
                                        }
                                        mEvent.setVideos(listvideos);
                                    }
                                    JSONArray jcomments = event.getJSONArray("instructions");
                                    ArrayList<EventComment> mcomments = new ArrayList<>();
                                    // Each instruction becomes an EventComment with the
                                    // responder's id, name, time, text, department and tache id.
                                    for (int k = 0; k < jcomments.length(); k++) {
                                        JSONObject jcomment = jcomments.getJSONObject(k);
                                        EventComment comment = new EventComment();
                                        comment.setUserId(jcomment.getString("respuserid"));
                                        comment.setUsername(jcomment.getString("respusername"));
                                        comment.setTime(jcomment.getString("resptime"));
                                        comment.setContent(jcomment.getString("respcontent"));
                                        comment.setDept(jcomment.getString("respuserdept"));
                                        comment.setTacheId(jcomment.getString("tacheid"));
                                        mcomments.add(comment);
                                    }
                                    mEvent.setComments(mcomments);
                                    String statusStr = ToolUtil.getStatusStr(status);
                                    mEvent.setId(id);
                                    mEvent.setReportUser(reportuser);
                                    mEvent.setSerialNo(serialno);
                                    mEvent.setCreateTime(DateUtil.parseDate(jcreatedate, "yyyy-MM-dd HH:mm:ss").getTime());
                                    mEvent.setAddress(jlocation);
                                    mEvent.setStatus(statusStr);
                                    mEvent.setContent(remark);
                                    mEvent.setLastUser(lastuser);
                                    mEvent.setReportImages(listimages);
                                    mEvent.setDealImages(listclosedimages);
                                    mEvent.setIsExposure(exposure == 1);
                                    reachEvents.add(mEvent);
                                }
                            }
                            message.what = NET_REACH_EVENT_SUCCESS;
                            message.obj = reachEvents;
                            mHandler.sendMessage(message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }
        });
    }

    private void netTrailRecordList() {
        // Runs on the shared executor and always posts NET_TRAIL_RECORD_SUCCESS, even after a
        // failure reply or an exception, carrying the records parsed so far, possibly none.
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                List<TrailRecord> finalTrailRecords = new ArrayList<>(4);
                String baseUrl = Config.HOST_URLs3 + "/patrolMgr/v1/patrol/getWorkLogLocus?workLogId=" + daily.getId();
                try {
                    String data = ToolUtil.getWebGetData(baseUrl);
                    if (!"failure".equals(data)) {
                        JSONObject jobj = new JSONObject(data);
                        if (jobj.optInt("resCode") == 1) {
                            JSONArray locus = jobj.getJSONArray("data");
                            JSONObject jrecord;
                            TrailRecord record;
                            // Each record with coordinates gets its own points list.
                            List<TrailPoint> points = new ArrayList<>(1024);
                            for (int i = 0; i < locus.length(); i++) {
                                jrecord = locus.getJSONObject(i);
                                record = new TrailRecord();

                                record.setId(jrecord.getString("id"));
                                record.setUserId(user.getId());
                                // Distance and duration arrive as strings and are parsed here; a
                                // value that is not a number throws and ends parsing for this and
                                // any later record.
                                record.setDistance(Double.valueOf(jrecord.getString("distance")));
                                record.setDuration(Integer.valueOf(jrecord.getString("duration")));
                                record.setBeginPoint(jrecord.getString("beginpoint"));
                                record.setEndPoint(jrecord.getString("endpoint"));
                                record.setWorkLogId(daily.getId());
                                record.setIsUpdate(true);
                                // Start and end times are first read from starttime and endtime;
                                // when coords holds points they are overwritten by the first and
                                // last point's "t" values. Points with t values 100, 160 and 220
                                // give startTime 100 and endTime 220.
                                record.setUpdateTime(DateUtil.stringToLong(jrecord.optString("endtime"), "yyyy-MM-dd " +
                                        "HH:mm:ss"));
                                record.setStartTime(DateUtil.stringToLong(jrecord.optString("starttime"), "yyyy-MM-dd " +
                                        "HH:mm:ss"));
                                record.setEndTime(DateUtil.stringToLong(jrecord.optString("endtime"), "yyyy-MM-dd " +
                                        "HH:mm:ss"));
                                // coords is a JSON array held inside a string, so it is parsed a
                                // second time; x becomes longitude and y latitude.
                                String coords = jrecord.getString("coords");
                                JSONArray array = new JSONArray(coords);

                                // A record with an empty coords array is still added, without
                                // setPoints being called.
                                if (array.length() > 0) {
                                    points = new ArrayList<>(array.length());
                                    for (int j = 0; j < array.length(); j++) {
                                        JSONObject point = array.getJSONObject(j);
                                        TrailPoint trailPoint = new TrailPoint();
                                        trailPoint.setLng(point.optDouble("x"));
                                        trailPoint.setLat(point.optDouble("y"));
                                        trailPoint.setCollectTime(point.optLong("t"));
                                        if (j == 0) {
                                            record.setStartTime(point.optLong("t"));
                                        }
                                        if (j == array.length() - 1) {
                                            record.setEndTime(point.optLong("t"));
                                        }
                                        points.add(trailPoint);
                                    }
                                    record.setPoints(points);
                                    TrailPoint beginPoint = points.get(0);
                                    record.setStartLng(beginPoint.getLng());
                                    record.setStartLat(beginPoint.getLat());
                                    record.setStartTime(beginPoint.getCollectTime());
                                    TrailPoint endPoint = points.get(points.size() - 1);
                                    record.setEndLng(endPoint.getLng());
                                    record.setEndLat(endPoint.getLat());
                                    record.setEndTime(endPoint.getCollectTime());
                                }
                                finalTrailRecords.add(record);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = mHandler.obtainMessage();
                msg.what = NET_TRAIL_RECORD_SUCCESS;
                msg.obj = finalTrailRecords;
                mHandler.sendMessage(msg);
            }
        });
    }

    // 采集日志子项目的信息
    private void collectDaily() {
        // Pulls the typed content and the panel edits into daily and marks it state 1, then
        // derives the patrol status text and the distance and duration totals.
        if (etContent != null) {
            daily.setContent(String.valueOf(etContent.getText()));
		}
		daily.setState(1);
		// The check-item panel is brushed before daily.toJson and the outfall panel after it.
		viewCheckitem.brush();
        daily.toJson();
		viewOutfall.brush();
		// The in-patrol status is chosen only while the service records a trail for this log and
		// is not in river-tag mode; otherwise the log is marked as not uploaded.
		if (TrailMapService.isStartTrail && !TrailMapService.isRiverTag && TrailMapService.worklogId
				.equals(daily.getId())) {
			daily.setPatrolstate("巡河中");
		} else {
			daily.setPatrolstate("未上传");
		}
		// Totals sum every stored record of this log: durations 300 and 420 give 720, and
		// distances add the same way. A DbException leaves both at 0.
		double distanceTotal = 0;
		int durationTotal = 0;
        try {
            List<TrailRecord> records = dbUtils.findAll(Selector.from(TrailRecord.class).where("workLogId", "=",
                    daily.getId()).orderBy("startTime", false));
            if (records != null && records.size() != 0) {
                for (TrailRecord record : records) {
                    durationTotal += record.getDuration();
                    distanceTotal += record.getDistance();
                }
            } else {
                // With no stored record the duration is the previous total plus the service's
                // current duration, and the distance stays 0.
                durationTotal = daily.getDurationtotal() + TrailMapService.newCurrentDuration;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        daily.setDistancetotal(distanceTotal);
        daily.setDurationtotal(durationTotal);
    }

    /**
     * 选择拍照，调用系统相机
     */
    public void showCameraItem() {
        // The photo name is the current millisecond time, longitude and latitude joined by "_",
        // the same format IMAGE_SELECT parses back; the parent folder is created when missing.
        String[] items = {"拍照", "取消"};
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        photoName = AppTimeHelper.get().nowInMillis() + "_" + LocationHelper.longlat[0] + "_"
                                + LocationHelper.longlat[1];
                        photoPath = Config.CameraSavePath + photoName + ".jpg";
                        File file = new File(photoPath);
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra("output", FileProvider.getUriForFile(AddPatrolLogActivity.this,
                                    getPackageName() + ".fileprovider", file));
                        } else {
                            intent.putExtra("output", Uri.fromFile(file));
                        }
                        // The camera writes to photoPath; the TAKE_PHOTO result then goes to
                        // startPhotoZoom.
                        startActivityForResult(intent, BaseConstant.TAKE_PHOTO);
                        break;
                    case 1:
                        dialog.dismiss();
                        break;
                }
            }
        }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {

            // The camera video replaces the url of the slot picked in videoItemClick, and the slot
            // is saved so it survives a reload.
            case VIDEO_REQUEST_CODE_2: //视频
                if (intent != null) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(intent);
                    if (selectList != null && selectList.size() > 0) {
						String video = selectList.get(0).getPath();
						if (!TextUtils.isEmpty(video)) {
							System.out.println(video);
							if (!TextUtils.isEmpty(video)) {
								videoInfos.get(mPosition).setAccessoryurl(video);
								videoAdapter.notifyDataSetChanged();
								try {
									dbUtils.saveOrUpdate(videoInfos.get(mPosition));
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
                break;
            // This path reads the "videourl" and "position" extras; a missing position writes into
            // slot 0.
            case VIDEO_REQUEST_CODE:
                if (intent != null) {
                    String mFilePath = intent.getStringExtra("videourl");
                    int position = intent.getIntExtra("position", 0);
                    videoInfos.get(position).setAccessoryurl(mFilePath);
                    videoAdapter.notifyDataSetChanged();
                    try {
                        dbUtils.saveOrUpdate(videoInfos.get(position));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // A null intent means nothing was chosen, so the pending outfall id is dropped and the
            // method returns before the CHOOSE_IMAGE check.
            case 188:  //图片
                if (intent == null) {
                    cameraComponentId = null;
                    return;
                }
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(intent);
                if (selectList != null && selectList.size() > 0) {

                    String picture = selectList.get(0).getPath();
                    if (!TextUtils.isEmpty(picture)) {
						// Same tile handling as IMAGE_HANDLER: the add tile is removed, the photo
						// appended, the tile put back. Coordinates come from
						// LocationHelper.longlat when the result returns, and the full path
						// doubles as the name.
						int indextext = tempPhotos.size() - 1;
						PhotoInfo tempPhoto = tempPhotos.get(indextext);
						tempPhotos.remove(indextext);
						PhotoInfo newPhoto = PhotoInfo.create();
						newPhoto.setAccessoryurl(picture);
						newPhoto.setType(0);
						newPhoto.setAccessoryname(picture);
						newPhoto.setLongitude(LocationHelper.longlat[0] + "");
						newPhoto.setLatitude(LocationHelper.longlat[1] + "");
						newPhoto.setWorklogid(daily.getId());
						if (!TextUtils.isEmpty(cameraComponentId)) {
							newPhoto.setComponentid(cameraComponentId);
							cameraComponentId = null;
						}
						try {
							dbUtils.save(newPhoto);
						} catch (DbException e) {
							e.printStackTrace();
						}
						photos.add(newPhoto);
						tempPhotos.add(newPhoto);
						tempPhotos.add(tempPhoto);
						viewPhoto.setSelectNum(PHOTO_MAX_NUM - photos.size());
						viewPhoto.refresh();
					}
                }
                break;
            case BaseConstant.TAKE_PHOTO:
                // Runs whatever the resultCode is; a photo is recorded only when startPhotoZoom
                // gets a bitmap from photoPath.
                startPhotoZoom(photoPath);
                break;
        }
		// Checked after the switch and only with RESULT_OK; the path list goes to the handler as
		// IMAGE_SELECT.
		if (requestCode == PatrolPhotoView.CHOOSE_IMAGE && resultCode == RESULT_OK) {
			if (intent != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = IMAGE_SELECT;
				msg.obj = intent.getStringArrayListExtra("result");
				mHandler.sendMessage(msg);
			}
		}
	}

    // Reloads photos from the database each time the screen comes to the front, except in
    // read-only state 2 whose photos come from the server; daily is still null while a server
    // fetch is pending.
    @Override
    protected void onResume() {
        super.onResume();
        if (daily != null) {
            if (daily.getState() != 2) {
                updatePhotos(localPhotoList());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered only if it was created, since init() may never have run.
        super.onDestroy();
        if (stopTrailServiceReceiver != null) {
            unregisterReceiver(stopTrailServiceReceiver);
        }
        if (locationChangeReceiver != null) {
            unregisterReceiver(locationChangeReceiver);
        }
        if (gpsStatusReceiver != null) {
            unregisterReceiver(gpsStatusReceiver);
        }
        if (gpsIsOKReceiver != null) {
            unregisterReceiver(gpsIsOKReceiver);
        }
    }

    // Back saves the log locally and returns it as the "daily" result; Home and Menu save without
    // setting a result. Neither branch saves a state-2 log. super is still called, so Back still
    // closes the screen.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && dailyState != 2 && daily != null) {
            collectDaily();
            DataHelper.saveDaily(daily);
            Intent intent = new Intent();
            intent.putExtra("daily", daily);
            setResult(RESULT_OK, intent);
        }
        if ((keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) && dailyState != 2) {
            collectDaily();
            DataHelper.saveDaily(daily);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    // Back and save both store local edits unless the screen was built read-only; only back
    // returns the daily as a result.
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_back:
                if (dailyState != 2) {
                    collectDaily();
                    DataHelper.saveDaily(daily);
                    intent = new Intent();
                    intent.putExtra("daily", daily);
                    setResult(RESULT_OK, intent);
                }
                finishActivity();
                break;
			case R.id.btn_save:
				if (dailyState != 2) {
					collectDaily();
					DataHelper.saveDaily(daily);
				}
				finishActivity();
				break;
			// External storage must be mounted and fewer than three photos held before the picker
			// opens.
			case R.id.iv_take_photo:
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, "请先插入内存卡!", Toast.LENGTH_LONG).show();
				} else {
					if (photos.size() < 3) {
						showPicturePop();
					} else {
						Toast.makeText(this, "最多只能上传3张照片", Toast.LENGTH_LONG).show();
					}
				}
				break;
			// Upload is blocked during a fast double click, while this log's trail is still
			// recording, when no trail record exists after collectDaily, or when offline. The
			// report icon stays disabled until SyncDailyDataTask calls back.
			case R.id.iv_report:
				if (!DateUtil.isFastDoubleClick()) {//防重复点击
					if (TrailMapService.isStartTrail) {//当前正在巡河
						if (TrailMapService.worklogId.equals(daily.getId())) {
							Toast.makeText(this, "请先结束当前巡河", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					collectDaily();
					if (daily.getTrailRecords().size() == 0) {
						Toast.makeText(this, "轨迹数量不能为0", Toast.LENGTH_SHORT).show();
						return;
					}
					if (!app.isConnected()) {
						Toast.makeText(this, "请链接网络", Toast.LENGTH_SHORT).show();
					} else {
						ivReport.setEnabled(false);
						SyncDailyDataTask mSyncDailyDataTask = new SyncDailyDataTask(daily, this, 0);
						mSyncDailyDataTask.setAction(new SyncDailyDataTask.SyncDailyTaskAction() {
							@Override
							public void isFinish(String message) {
								// On "上传成功" every local item of the log is marked type 2: the
								// daily, its photos, all audio, and each video slot holding a
								// file. UploadFileService is started unless already running, the
								// status set to uploaded and saved, "upload_success" broadcast,
								// and the screen closed.
								if (message.equals("上传成功")) {
									Toast.makeText(AddPatrolLogActivity.this, message, Toast.LENGTH_LONG).show();
									Intent intent = new Intent("refresh_patrolmy_count");
									sendBroadcast(intent);
									try {
										daily.setType(2);
										dbUtils.update(daily, "type");
										for (PhotoInfo photo : daily.getPhotos()) {
											photo.setType(2);
											dbUtils.update(photo, "type");
										}
										for (AudioInfo audioInfo : audioInfos) {
											audioInfo.setType(2);
											dbUtils.update(audioInfo, "type");
										}
										for (VideoInfo videoInfo : videoInfos) {
											if (!TextUtils.isEmpty(videoInfo.getAccessoryurl())) {
												videoInfo.setType(2);
												dbUtils.update(videoInfo, "type");
											}
										}
									} catch (DbException e) {
										e.printStackTrace();
									}
									if (!UploadFileService.isRunning) {
										Intent intent1 = new Intent(AddPatrolLogActivity.this, UploadFileService.class);
										startService(intent1);
									}
									daily.setPatrolstate("已上传");
									try {
										dbUtils.saveOrUpdate(daily);
									} catch (DbException ignore) {
									}
									Intent uploadSuccess = new Intent("upload_success");
									sendBroadcast(uploadSuccess);
									finishActivity();
								} else if (message.equals("已经存在")) {
									showDialogForIsCover();
								} else {
									Toast.makeText(AddPatrolLogActivity.this, message, Toast.LENGTH_LONG).show();
								}
								// Re-enabled after every outcome, so a failed upload can be
								// retried.
								ivReport.setEnabled(true);
							}
						});
						mSyncDailyDataTask.execute();
					}
				}
				// The "upload" result is set whenever none of the early returns fires, including
				// when offline or when the click was filtered as a double click.
				Intent mIntent = new Intent();
				mIntent.putExtra("upload", true);
				setResult(RESULT_OK, mIntent);
				break;
		}
	}

	// 新增上报事件
	@Override
	public void reportEvent(String componentId) {
		// Opens the event form tied to this log id and the outfall's component id.
		Intent intent = new Intent(this, EventReportActivity.class);
		intent.putExtra("workid", daily.getId());
		intent.putExtra("componentid", componentId);
		startActivity(intent);
	}

	@Override
	public void takePhoto(String componentId) {
		// Remembered until the next captured photo, which is then linked to this outfall; at the
		// photo limit it is dropped at once.
		cameraComponentId = componentId;
		if (photos.size() < 3) {
			showPicturePop();
		} else {
			Toast.makeText(this, "最多只能上传3张照片", Toast.LENGTH_LONG).show();
			cameraComponentId = null;
		}
	}

	// 排口详情
	@Override
	public void showDetail(String componentId) {
		// Sends only the photos whose component id equals the requested outfall, under the
		// "outphonts" extra; outfallphotos is cleared first so earlier requests do not leak in.
		Intent intent = new Intent(this, OutfallDetailyActivity.class);
		intent.putExtra("componentid", componentId);
		outfallphotos.clear();
		for (PhotoInfo photoInfo : photos) {
			if (photoInfo.getComponentid().equals(componentId)) {
				outfallphotos.add(photoInfo);
				Log.w("======photos=======", photoInfo.getComponentid());
			}
		}
		intent.putExtra("outphonts", outfallphotos);
		startActivity(intent);
	}

	// A position equal to the number of saved trail records points past them and is treated as the
	// running trail while the service records, e.g. two saved records and position 2; that opens
	// the map live with the service's recordId. Any other position opens the saved record. Photos
	// and events whose patrolid matches that id are passed along.
	@Override
    public void watchTrail(int position) {
        Intent intent = new Intent(AddPatrolLogActivity.this, TrailMapActivity.class);
		String recordId = "";
        if (TrailMapService.isStartTrail && !TextUtils.isEmpty(TrailMapService.worklogId) && position == (daily
                .getTrailRecords() == null ? 0 : daily.getTrailRecords().size())) {
            intent.putExtra("__flag__", false);
            recordId = TrailMapService.recordId;
        } else {
            TrailRecord record = daily.getTrailRecords().get(position);
            intent.putExtra("__flag__", true);
            intent.putExtra("data", record);
            recordId = record.getId();
        }
        intent.putExtra("__type__", dailyState);
        List<PhotoInfo> tphotos = new ArrayList<>();
        for (PhotoInfo photo : daily.getPhotos()) {
            if (photo.getPatrolid() == null) {
                continue;
            }
            if (photo.getPatrolid().equals(recordId)) {
                tphotos.add(photo);
            }
        }
        List<Event> tevents = new ArrayList<>();
        for (Event event : daily.getDailyEvents()) {
            if (event.getPatrolid() == null) {
                continue;
            }
            if (event.getPatrolid().equals(recordId)) {
                tevents.add(event);
            }
        }
        intent.putExtra("photos", (ArrayList<PhotoInfo>) tphotos);
        intent.putExtra("events", (ArrayList<Event>) tevents);
        startActivity(intent);
    }

    // 删除图片
    @Override
    public void delImage(int position) {
        // Database rows are deleted by their "url" column; the same index is then removed from
        // tempPhotos and photos, whose positions line up because the add tile sits last in
        // tempPhotos.
        PhotoInfo info = daily.getPhotos().get(position);
        try {
            dbUtils.delete(PhotoInfo.class, WhereBuilder.b("url", "=", info.getAccessoryurl()));
        } catch (DbException e) {
            e.printStackTrace();
        }

        tempPhotos.remove(position);
        photos.remove(position);
		viewPhoto.setSelectNum(PHOTO_MAX_NUM - photos.size());
        viewPhoto.refresh();
    }

    // After the user agrees, retries the upload with SyncDailyDataTask mode 1 and on success does
    // the same local bookkeeping as the first attempt. The dialog cannot be dismissed with Back,
    // and the negative button does nothing.
    private void showDialogForIsCover() {
		new AlertDialog.Builder(this).setTitle(R.string.patrol_hint).setMessage(R.string.patrol_iscover).setPositiveButton(R.string.daily_dialog_ok, new DialogInterface
                .OnClickListener() {
            public void onClick(DialogInterface dialog, int paramInt) {
				SyncDailyDataTask mSyncDailyDataTask = new SyncDailyDataTask(daily, AddPatrolLogActivity.this, 1);
				mSyncDailyDataTask.setAction(new SyncDailyDataTask.SyncDailyTaskAction() {
					@Override
					public void isFinish(String message) {
						// Every outcome is toasted on this path, success included.
						Toast.makeText(AddPatrolLogActivity.this, message, Toast.LENGTH_LONG).show();
						if (message.equals("上传成功")) {
							Intent intent = new Intent("refresh_patrolmy_count");
							sendBroadcast(intent);
							try {
								daily.setType(2);
								dbUtils.update(daily, "type");
								for (PhotoInfo photo : daily.getPhotos()) {
									photo.setType(2);
									dbUtils.update(photo, "type");
								}
								for (AudioInfo audioInfo : audioInfos) {
									audioInfo.setType(2);
									dbUtils.update(audioInfo, "type");
								}
								for (VideoInfo videoInfo : videoInfos) {
									if (!TextUtils.isEmpty(videoInfo.getAccessoryurl())) {
										videoInfo.setType(2);
										dbUtils.update(videoInfo, "type");
									}
								}
							} catch (DbException e) {
								e.printStackTrace();
							}
							if (!UploadFileService.isRunning) {
								Intent intent1 = new Intent(AddPatrolLogActivity.this, UploadFileService.class);
								startService(intent1);
							}
							daily.setPatrolstate("已上传");
							try {
								dbUtils.saveOrUpdate(daily);
							} catch (DbException e) {
								Log.e("---hz", "update daily type dbexception", e);
							}
							Intent uploadSuccess = new Intent("upload_success");
							sendBroadcast(uploadSuccess);
							finishActivity();
						}
					}
				});
				mSyncDailyDataTask.execute();
			}
        }).setNegativeButton(R.string.daily_dialog_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {}
        }).setCancelable(false).create().show();
    }

    // Handles the end of a patrol. The service is stopped; if fewer than 3 points or a length of
    // at most 1 were recorded, the record and its points are deleted by recordId and its row is
    // removed from the trail panel. Static service state is then reset before the record is read
    // back, and a record that still exists is appended to daily's trail list.
    class StopTrailServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent stopTrailServiceIntent = new Intent(AddPatrolLogActivity.this, TrailMapService.class);
            stopService(stopTrailServiceIntent);
            //关闭巡河时提示距离太短
            if (TrailMapService.trailPointList.size() < 3 || TrailMapService.length <= 1) {
                Toast.makeText(AddPatrolLogActivity.this, "巡河距离太短，请检查GPS功能是否正常", Toast.LENGTH_SHORT).show();
                try {
                    dbUtils.deleteById(TrailRecord.class, recordId);
                    dbUtils.delete(TrailPoint.class, WhereBuilder.b("recordId", "=", recordId));
                    viewTrailRecord.removeChild();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            TrailMapService.isStartTrail = false;
            TrailMapService.length = 0;
            TrailMapService.trailPointList.clear();

            try {
                // After the deletion above findById finds nothing, so a too-short trail is never
                // appended.
                record = dbUtils.findById(TrailRecord.class, recordId);
                if (record != null && daily != null) {
                    daily.getTrailRecords().add(record);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
		}
	}

	// Posts the refresh only while a trail records outside river-tag mode, so the panel follows
	// the live distance and duration.
	class LocationChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TrailMapService.isStartTrail && !TrailMapService.isRiverTag) {
				// 通知主线程更新UI
				Message msg = mHandler.obtainMessage();
				msg.what = UPDATE_DISTANCE_DURATION;
				mHandler.sendMessage(msg);
			}
		}
	}

	// Same refresh for the provider-disabled broadcast, so the state text can switch to the
	// no-location message.
	class GpsStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TrailMapService.isStartTrail && !TrailMapService.isRiverTag) {
				// 通知主线程更新UI
				Message msg = mHandler.obtainMessage();
				msg.what = UPDATE_DISTANCE_DURATION;
				mHandler.sendMessage(msg);
			}
		}
	}

	// Same refresh for the not-fixed broadcast.
	class GpsIsOKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TrailMapService.isStartTrail && !TrailMapService.isRiverTag) {
				// 通知主线程更新UI
				Message msg = mHandler.obtainMessage();
				msg.what = UPDATE_DISTANCE_DURATION;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 请求权限
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestPermissions() {
		// Storage and audio recording must both be granted before press-to-record is enabled;
		// otherwise both are requested with VOICE_REQUEST_CODE.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat
				.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
			StartListener();

		} else {
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
					VOICE_REQUEST_CODE);
		}

	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// The indexes follow the request array order: 0 is storage, 1 is audio recording.
		if (requestCode == VOICE_REQUEST_CODE) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				StartListener();
			} else {
				Toast.makeText(this, "已拒绝权限！", Toast.LENGTH_SHORT).show();
			}
		}

	}

	// Recording starts on finger down and stops on up or cancel, with the popup shown meanwhile;
	// returning true claims the gesture, so the later up and cancel events reach this listener.
	public void StartListener() {
		ivRecordAudio.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						//展示输入动画
						mPop.showAtLocation(rl, Gravity.CENTER, 0, 0);
						//开始录音
						mAudioRecoderUtils.startRecord();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						//停止录音
						mAudioRecoderUtils.stopRecord();
						//停止录音动画
						mPop.dismiss();

						break;
				}
				return true;
			}
		});
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child consumed also reach the detector here.
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the detector before normal dispatch, so a swipe is seen even when it
        // starts on a child view; the return value still follows normal dispatch.
        detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    // 左滑时收起详情面板
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // GestureDetector passes distanceX as the previous x minus the current x, so a value above
        // 50 means the finger moved more than 50 pixels left since the last scroll event; the
        // panel is hidden only when it is open.
        if (distanceX > 50 && frameLayout.getVisibility() == View.VISIBLE) {
            frameLayout.setVisibility(View.GONE);
            ivDel.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    //注意和OnclickListener的区别（是否有up事件）
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    // Shows the detail frame and empties the container before each choice, so only one panel is
    // visible at a time; the close icon reuses this handler and hides the frame again. The comment
    // panel exists only in state 2, where its icon stays visible.
    View.OnClickListener detailChangeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            frameLayout.setVisibility(View.VISIBLE);
            viewContainer.removeAllViews();
            switch (v.getId()) {
                case R.id.del_it_iv:
                    frameLayout.setVisibility(View.GONE);
                    ivDel.setVisibility(View.GONE);
                    break;
                case R.id.iv_patrol://巡河
                    viewContainer.addView(viewTrailRecord);
                    ivDel.setVisibility(View.VISIBLE);
                    break;
                case R.id.iv_event://问题
                    viewContainer.addView(viewDailyEvent);
                    ivDel.setVisibility(View.VISIBLE);
                    break;
                case R.id.iv_checkitem:
                    viewContainer.addView(viewCheckitem);
                    ivDel.setVisibility(View.VISIBLE);
                    break;
                case R.id.iv_instructions://批示
                    viewContainer.addView(viewComment);
                    ivDel.setVisibility(View.VISIBLE);
                    break;
                case R.id.iv_outfall://排口
                    viewContainer.addView(viewOutfall);
                    ivDel.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 视频选择监听
     */
    AdapterView.OnItemClickListener videoItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // An empty slot starts the camera-permission and video popup flow for that slot; a
            // filled one is played, with server items (type 1) addressed through
            // Config.HOST_URL_IMAGE3.
            String accessoryurl = videoInfos.get(position).getAccessoryurl();
            if (TextUtils.isEmpty(accessoryurl)) {
				mPosition = position;
				showVideoPop();
			} else {
				Intent intent1 = new Intent(AddPatrolLogActivity.this, MediaPlayActivity.class);
				if (videoInfos.get(position).getType() == 1) {
					intent1.putExtra("url", Config.HOST_URL_IMAGE3 + videoInfos.get(position).getAccessoryurl());
				} else {
					intent1.putExtra("url", videoInfos.get(position).getAccessoryurl());
				}
				startActivity(intent1);
			}

		}
	};

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Plays only the latest recording path kept on daily.
			if (v.getId() == R.id.iv_audio) {
				Intent intent = new Intent(AddPatrolLogActivity.this, MediaPlayActivity.class);
				intent.putExtra("url", daily.getAudioUrl());
				startActivity(intent);
			}

		}
	};

	/**
	 * 申请相机权限后录制视频
	 */
	private void showVideoPop() {
		// Asks for the camera permission through RxPermissions; the video popup opens only when it
		// is granted.
		RxPermissions rxPermission = new RxPermissions(this);
		rxPermission.requestEach(Manifest.permission.CAMERA).subscribe(new Consumer<Permission>() {
			@Override
			public void accept(Permission permission) {
				if (permission.granted) {
					videoPop();
				} else {
					Toast.makeText(AddPatrolLogActivity.this, "请进入设置，授权录制视频的权限", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 录制视频
	 */
	private void videoPop() {
		// Dims the window to half opacity while the popup is open; the dismiss listener restores
		// full opacity however the popup closes.
		View contentView = View.inflate(this, R.layout.layout_video_dialog, null);
		TextView tv_video = (TextView) contentView.findViewById(R.id.tv_camera);
		TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
		popVideo = new PopupWindow(contentView, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		popVideo.setBackgroundDrawable(new ColorDrawable(0));
		popVideo.setOutsideTouchable(true);
		popVideo.setFocusable(true);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		//添加pop窗口关闭事件
		popVideo.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
		popVideo.setAnimationStyle(R.style.main_menu_photo_anim);
		popVideo.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		// Camera recording is capped at 30 seconds and returns through VIDEO_REQUEST_CODE_2; the
		// gallery branch limits a pick to one video of at most 30 seconds. Each click closes the
		// popup afterwards.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.tv_album:
						PictureSelector.create(AddPatrolLogActivity.this).openGallery(
								PictureMimeType.ofVideo())
								.maxSelectNum(maxSelectNum)
								.minSelectNum(1)
								.imageSpanCount(4)
								.videoMaxSecond(30)
								.selectionMode(PictureConfig.SINGLE)
								.previewVideo(true)
								.isCamera(false).forResult(VIDEO_REQUEST_CODE);
						break;
					case R.id.tv_camera:
						PictureSelector.create(AddPatrolLogActivity.this).openCamera(
								PictureMimeType.ofVideo()).videoMaxSecond(30).recordVideoSecond(30).previewVideo(true).forResult(VIDEO_REQUEST_CODE_2);
						break;
				}
				closeVideoPopupWindow();
			}
		};
		tv_video.setOnClickListener(listener);
		tv_cancel.setOnClickListener(listener);
	}

    /**
     * 关闭弹框
     */
    public void closePopupWindow() {
        // A dismissed popup is set to null so the next showPop builds a new one.
        if (popJindian != null && popJindian.isShowing()) {
            popJindian.dismiss();
            popJindian = null;
        }
    }

	/**
	 * 关闭弹框
	 */
	public void closeVideoPopupWindow() {
		if (popVideo != null && popVideo.isShowing()) {
			popVideo.dismiss();
			popVideo = null;
		}
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 上传照片
     */
    @Override
    public void onShowPic() {
		// Same checks as the take-photo button: storage mounted and fewer than three photos held.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "请先插入内存卡!", Toast.LENGTH_LONG).show();
		} else {
			if (photos.size() < 3) {
				showPicturePop();
			} else {
				Toast.makeText(this, "最多只能上传3张照片", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 权限管理
	 */
	private void showPicturePop() {
		// Photos need the external-storage write permission; without it only a toast is shown.
		RxPermissions rxPermission = new RxPermissions(this);
		rxPermission.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
			@Override
			public void accept(Permission permission) {
				if (permission.granted) {
					showPop();
				} else {
					Toast.makeText(AddPatrolLogActivity.this, "请进入设置，授权拍照权限", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 图片选择器
	 */
	private void showPop() {
		// The gallery (single pick, camera tile allowed) and the direct camera both return through
		// request code 188, handled as one photo in onActivityResult.
		View contentView = View.inflate(this, R.layout.layout_bottom_dialog, null);
		TextView tv_album = (TextView) contentView.findViewById(R.id.tv_album);
		TextView tv_camera = (TextView) contentView.findViewById(R.id.tv_camera);
		TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
		View view = contentView.findViewById(R.id.viewLine);
		view.setVisibility(View.VISIBLE);
		tv_album.setVisibility(View.VISIBLE);
		tv_camera.setBackground(getResources().getDrawable(R.drawable.shape_camera));
		popJindian = new PopupWindow(contentView, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		popJindian.setBackgroundDrawable(new ColorDrawable(0));
		popJindian.setOutsideTouchable(true);
		popJindian.setFocusable(true);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		//添加pop窗口关闭事件
		popJindian.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
		popJindian.setAnimationStyle(R.style.main_menu_photo_anim);
		popJindian.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.tv_album:
						PictureSelector.create(AddPatrolLogActivity.this).openGallery(
								PictureMimeType.ofImage())
								.maxSelectNum(maxSelectNum)
								.minSelectNum(1)
								.imageSpanCount(4)
								.selectionMode(PictureConfig.SINGLE)
								.previewImage(true)
								.isCamera(true).forResult(188);
						break;
					case R.id.tv_camera:
						PictureSelector.create(AddPatrolLogActivity.this).openCamera(
								PictureMimeType.ofImage())
								.forResult(188);
						break;
				}
				closePopupWindow();
			}
		};
		tv_album.setOnClickListener(listener);
		tv_camera.setOnClickListener(listener);
		tv_cancel.setOnClickListener(listener);
	}

	/**
	 * 压缩并重新保存拍摄的照片
	 */
	public void startPhotoZoom(String photoPath) {
		// Re-encodes the camera shot as a scaled JPEG at the same path, deleting the original
		// first, then posts IMAGE_HANDLER so the photo is recorded from photoName and photoPath. A
		// null path or a null bitmap returns before the message, so nothing is recorded.
		if (photoPath == null) {
			return;
		}
		Bitmap bitmap = ToolUtil.getScaleBitmap(photoPath);
		if (bitmap == null) {
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		File file = new File(photoPath);
		if (file.exists()) {
			file.delete();
		}
		saveBmpToSd(bitmap, photoPath);
		bitmap.recycle();
		Message msg = mHandler.obtainMessage(BaseConstant.IMAGE_HANDLER);
		msg.sendToTarget();
	}

	/**
	 * 保存图片到指定路径
	 */
	private void saveBmpToSd(Bitmap bm, String picName) {
		// Writes the bitmap as a quality-100 JPEG to picName only when Utils.checkSDCard passes;
		// errors are logged and the stream is closed in finally. Config.ImageCachePath is created
		// if missing, while the file itself goes to picName.
		if (bm == null) {
			return;
		}
		if (Utils.checkSDCard()) {
			File dir = new File(Config.ImageCachePath);
			if (!dir.exists()) {
				dir.mkdirs();

			}
			File file = new File(picName);
			OutputStream outStream = null;
			try {
				file.createNewFile();
				outStream = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private BitmapFactory.Options getBitmapOption(int inSampleSize) {
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inSampleSize = inSampleSize;
		return options;
	}
}
