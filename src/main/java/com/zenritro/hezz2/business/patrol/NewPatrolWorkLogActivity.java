/*
 * Runs one patrol log (Daily) from draft to upload. onCreate loads or creates the log by activity
 * mode, initView builds the section views, and initData fills them. The data comes from the local
 * database, a cached check-item list, and server requests that answer through mHandler. Starting a
 * patrol saves the log and starts TrailMapService with a new recordId. The service's static fields
 * (isStartTrail, worklogId, recordId, length) are state shared with this screen, and TrailReceiver
 * turns the service's broadcasts into progress updates or onTrailStopped. Every exit path runs
 * collectDaily and saveDaily; report sends the log with SyncDailyDataTask, after which uploaded
 * marks it and starts UploadFileService.
 */
package com.zenritro.hezz2.business.patrol;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zenritro.hezz2.OutfallActivity;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ActivityMode;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.business.event.EventReportActivity;
import com.zenritro.hezz2.entity.ChairmanItem;
import com.zenritro.hezz2.entity.Checkitem;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.DailyType;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.Outfall;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.TrailPoint;
import com.zenritro.hezz2.entity.TrailRecord;
import com.zenritro.hezz2.entity.Weather;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.service.UploadFileService;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.SyncDailyDataTask;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.view.PatrolChairmanView;
import com.zenritro.hezz2.view.PatrolCheckitemView;
import com.zenritro.hezz2.view.PatrolDailyEventView;
import com.zenritro.hezz2.view.PatrolOutfallView;
import com.zenritro.hezz2.view.PatrolPhotoView;
import com.zenritro.hezz2.view.PatrolReachEventView;
import com.zenritro.hezz2.view.PatrolTrailRecordView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 巡河日志：开始、结束巡河（TrailMapService 记录轨迹），填写检查项、照片、排口，提交日志。
 * New: the reach under "reach" (or "data"); Edit: a local draft's DailyType under "data"; Show: the
 * running patrol's Daily under "data".
 */
@SuppressLint("HandlerLeak")
public class NewPatrolWorkLogActivity extends BaseActivity implements View.OnClickListener,
        PatrolTrailRecordView.PatrolTrailAction, PatrolOutfallView.OutfallAction, PatrolPhotoView.PhotoAction,
        PatrolPhotoView.OnShowPicClickListener {

    /**
     * Screen-local message codes handled in the same switch as the DataHelper and DataHelperNew
     * codes, so their values must differ from those.
     */
    private static final int UPDATE_DISTANCE_DURATION = 1009;
    private static final int LOCAL_PATROL_CHECKITEMS = 1010;
    /**
     * Request code that onActivityResult matches for the picture selector's answer.
     */
    private static final int PHOTO_SELECT = 188;
    /**
     * Request code for the outfall page; its result reloads the stored outfalls.
     */
    private static final int OUTFALL_EDIT = 1016;
    /**
     * Limit on stored photos. onShowPic refuses past it, and updatePhotos gives the view the
     * remaining count.
     */
    private static final int PHOTO_MAX_NUM = 3;

    /**
     * The log shown here. onCreate finishes the screen when it can't be loaded, so code reached
     * through initView and later may assume it is set.
     */
    private Daily daily;
    // The trail this screen started (or found running for its log); empty when none.
    private String recordId = "";
    /**
     * Outfall id for the photo being picked. onActivityResult reads and clears it; when it is
     * null, the photo is tied to no outfall.
     */
    private String cameraComponentId;
    /**
     * The "user_data" preferences, used here to cache the last fetched check-item list as JSON.
     */
    private SharedPreferences mData;

    private TextView tvTitle, tvReachname, tvBeginpoint, tvEndpoint, tvReachlength;
    private ImageView ivWeather;
    private EditText etContent;
    private Button btnPatrol, btnReport;

    private PatrolTrailRecordView viewTrailRecord;
    private PatrolCheckitemView viewCheckitem;
    private PatrolPhotoView viewPhoto;
    private PatrolOutfallView viewOutfall;
    private PatrolDailyEventView viewDailyEvent;
    private PatrolReachEventView viewReachEvent;
    private PatrolChairmanView viewChairman;

    // The photos plus the trailing "add" placeholder, as PatrolPhotoView shows them.
    private final ArrayList<PhotoInfo> tempPhotos = new ArrayList<>();
    /**
     * Placeholder item the photo view shows as its add button. It only ever enters tempPhotos,
     * never the log's photo list.
     */
    private final PhotoInfo addPhotoInfo = new PhotoInfo();
    /**
     * Created in onCreate only after the log loads, so it stays null when onCreate returns early;
     * onDestroy checks for that.
     */
    private TrailReceiver trailReceiver;

    /**
     * Built during activity construction on the main thread, so every case runs on the UI thread
     * and may update views. It receives the answers to the requests made in initData, each sent on
     * a message obtained from this handler, plus the screen's own codes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DataHelper.WEATHER:
                    if (DataHelper.isOk(msg) && msg.obj != null) {
                        // updateWeather also stores the text in the log, so later openings skip
                        // the request.
                        updateWeather(((Weather) msg.obj).getWeather());
                    }
                    break;
                case DataHelperNew.PATROL_CHECKITEM:
                    if (DataHelperNew.isOk(msg) && msg.obj != null) {
                        List<Checkitem> checkitems = (List<Checkitem>) msg.obj;
                        updateCheckitems(checkitems);
                        // Kept for patrols started without a network.
                        mData.edit().putString("patrol_checkitems", DataHelper.checkitemsToJson(checkitems)).commit();
                    } else {
                        // A failed or empty answer falls back to the cached list, just as when
                        // offline.
                        sendEmptyMessage(LOCAL_PATROL_CHECKITEMS);
                    }
                    break;
                case LOCAL_PATROL_CHECKITEMS:
                    // Null when no list has ever been fetched on this device.
                    String checkitemsJson = mData.getString("patrol_checkitems", null);
                    if (checkitemsJson != null) {
                        updateCheckitems(DataHelper.jsonToCheckitems(checkitemsJson));
                    } else {
                        Toast.makeText(NewPatrolWorkLogActivity.this, "本地无内容，请联网后重新获取", Toast.LENGTH_LONG).show();
                    }
                    break;
                case DataHelper.OUTFALL_LIST:
                    if (DataHelper.isOk(msg)) {
                        // A failed answer leaves the current outfall list untouched.
                        updateOutfalls((List<Outfall>) msg.obj);
                    }
                    break;
                case DataHelper.PATROL_EVENT:
                    // The log's events already on the server; a report not yet sent stays local.
                    if (DataHelper.isOk(msg) && msg.obj != null) {
                        for (Event event : (List<Event>) msg.obj) {
                            // Ids are compared one by one against every local event. An event
                            // whose id is null never matches, so it is always added.
                            boolean local = false;
                            for (Event draft : daily.getDailyEvents()) {
                                local |= event.getId() != null && event.getId().equals(draft.getId());
                            }
                            if (!local) {
                                // Only events taken from this answer are set to type 1; local ones
                                // keep their type.
                                event.setType(1);
                                daily.getDailyEvents().add(event);
                            }
                        }
                        viewDailyEvent.update(daily.getDailyEvents());
                    }
                    break;
                case DataHelper.PATROL_REACH_EVENT:
                    // Cleared first, even when the request failed, so a failure shows an empty
                    // list rather than stale events.
                    daily.getReachEvents().clear();
                    if (DataHelper.isOk(msg) && msg.obj != null) {
                        daily.getReachEvents().addAll((List<Event>) msg.obj);
                    }
                    viewReachEvent.setEvents(daily.getReachEvents());
                    break;
                case DataHelper.GET_CHAIRMAN_CALL:
                    List<ChairmanItem> chairmans = DataHelper.isOk(msg) ? (List<ChairmanItem>) msg.obj : null;
                    // A failed answer shows an empty chairman list instead of handing null to the
                    // view.
                    viewChairman.setChairmans(chairmans == null ? new ArrayList<ChairmanItem>(1) : chairmans);
                    break;
                case UPDATE_DISTANCE_DURATION:
                    // Reads the live figures kept by TrailMapService. The duration goes through
                    // integer division by 60, so 125 becomes 2.
                    viewTrailRecord.updateDistance(TrailMapService.length);
                    viewTrailRecord.updateDuration(TrailMapService.newCurrentDuration / 60);
                    // LocationHelper.isOk chooses between the patrolling text and the no-location
                    // text.
                    viewTrailRecord.updateState(LocationHelper.isOk ? "正在巡河" : getString(R.string.trail_nolocate));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed on opening, even though the content field is editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_new_patrol_worklog);
        mData = getSharedPreferences("user_data", MODE_PRIVATE);
        // The choosers start this screen without a mode for a log that is still uploading.
        String mode = getIntent().getStringExtra("__activity_mode__");
        try {
            if (!TextUtils.isEmpty(mode)) {
                daily = loadDaily(ActivityMode.valueOf(mode));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // An empty mode, a missing extra, a missing stored log or a database error all end here,
        // before any view or receiver is set up.
        if (daily == null) {
            Toast.makeText(this, R.string.datagetfail, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // initView must come first, because initData and the handler cases write into the views it
        // creates.
        initView();
        initData();
        // Registered after initData, so broadcasts only reach views that exist.
        // "stop_trail_service" ends a trail; the other actions only refresh the progress figures.
        trailReceiver = new TrailReceiver();
        IntentFilter filter = new IntentFilter("stop_trail_service");
        filter.addAction("currentLocation_change");
        filter.addAction("currentTime_change");
        filter.addAction(LocationHelper.MSG_GPS_PROVIDER_DISABLED);
        filter.addAction(LocationHelper.MSG_GPS_EVENT_NOT_FIX);
        registerReceiver(trailReceiver, filter);
    }

    /**
     * Returns the log for the mode, or null when the intent lacks what the mode needs. New builds
     * and stores a fresh log from the reach. Edit looks up the DailyType's daily id. Every other
     * mode looks up the passed Daily's id again, so the stored copy is used rather than the
     * parcel.
     */
    private Daily loadDaily(ActivityMode mode) throws DbException {
        switch (mode) {
            case New:
                // Either key is accepted, with "reach" tried first.
                Reach reach = getIntent().getParcelableExtra("reach");
                if (reach == null) {
                    reach = getIntent().getParcelableExtra("data");
                }
                if (reach == null) {
                    return null;
                }
                Daily newDaily = new Daily();
                newDaily.setId(ToolUtil.getUUID());
                // Uses the same date pattern that initView compares against to decide whether the
                // log is from today.
                newDaily.setLogDate(DateUtil.formatDate(AppTimeHelper.get().now(), "yyyy年MM月dd日"));
                newDaily.setUserId(user.getId() == null ? "" : user.getId());
                newDaily.setCreateDate(AppTimeHelper.get().nowInMillis());
                newDaily.setReachname(reach.getReachName());
                newDaily.setReachid(reach.getId());
                newDaily.setReachlength(reach.getLength());
                newDaily.setBeginpoint(reach.getStartPoint());
                newDaily.setEndpoint(reach.getEndPoint());
                newDaily.setTitle(user.getName() + " " + reach.getReachName() + " 巡河日志 ");
                // Starts as not uploaded; startPatrol and collectDaily change this later.
                newDaily.setPatrolstate("未上传");
                // The inspection patrol's chooser finds today's logs by this flag.
                newDaily.setIsSupervisor(getIntent().getStringExtra("is_supervise"));
                // Saved at once: the choosers find today's drafts, and TrailMapService loads the log by id.
                dbUtils.saveOrUpdate(newDaily);
                return newDaily;
            case Edit:
                DailyType dailyType = getIntent().getParcelableExtra("data");
                return dailyType == null ? null : dbUtils.findById(Daily.class, dailyType.getDailyId());
            default:
                Daily shown = getIntent().getParcelableExtra("data");
                return shown == null ? null : dbUtils.findById(Daily.class, shown.getId());
        }
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvReachname = (TextView) findViewById(R.id.tv_reachname);
        tvBeginpoint = (TextView) findViewById(R.id.tv_beginpoint);
        tvEndpoint = (TextView) findViewById(R.id.tv_endpoint);
        tvReachlength = (TextView) findViewById(R.id.tv_reachlength);
        ivWeather = (ImageView) findViewById(R.id.iv_weather);
        etContent = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.btn_back).setOnClickListener(this);
        btnPatrol = (Button) findViewById(R.id.btn_patrol);
        btnPatrol.setOnClickListener(this);
        btnReport = (Button) findViewById(R.id.btn_report);
        btnReport.setOnClickListener(this);

        // Section views are built in code with this activity as their action target, then added to
        // their containers below.
        viewTrailRecord = new PatrolTrailRecordView(this);
        viewTrailRecord.setAction(this);
        viewCheckitem = new PatrolCheckitemView(this);
        viewPhoto = new PatrolPhotoView(this, this);
        viewPhoto.setAction(this);
        viewPhoto.setOnShowPicClickListener(this);
        viewOutfall = new PatrolOutfallView(this);
        viewOutfall.setAction(this);
        // A draft of an earlier day keeps its check items and outfalls read-only.
        if (!DateUtil.formatDate(AppTimeHelper.get().now(), "yyyy年MM月dd日").equals(daily.getLogDate())) {
            viewCheckitem.setEditable(false);
            viewOutfall.setEditable(false);
        }
        viewDailyEvent = new PatrolDailyEventView(this, daily.getState());
        viewReachEvent = new PatrolReachEventView(this);
        viewChairman = new PatrolChairmanView(this, user.getUserLevel());
        ((LinearLayout) findViewById(R.id.ll_trail)).addView(viewTrailRecord);
        ((LinearLayout) findViewById(R.id.ll_checkitem)).addView(viewCheckitem);
        ((LinearLayout) findViewById(R.id.ll_photo)).addView(viewPhoto);
        ((LinearLayout) findViewById(R.id.ll_outfall)).addView(viewOutfall);
        ((LinearLayout) findViewById(R.id.ll_event)).addView(viewDailyEvent);
        ((LinearLayout) findViewById(R.id.ll_reach_event)).addView(viewReachEvent);
        ((LinearLayout) findViewById(R.id.ll_chairman)).addView(viewChairman);

        tvTitle.setText(daily.getLogDate() + daily.getTitle());
        tvReachname.setText(daily.getReachname());
        // An empty begin or end point shows as "未确认".
        tvBeginpoint.setText(Strings.isNullOrEmpty(daily.getBeginpoint()) ? "未确认" : daily.getBeginpoint());
        tvEndpoint.setText(Strings.isNullOrEmpty(daily.getEndpoint()) ? "未确认" : daily.getEndpoint());
        // The length gets a kilometre suffix; for example, 2.5 shows as "2.5公里".
        tvReachlength.setText(daily.getReachlength() + "公里");
        etContent.setText(daily.getContent());
    }

    private void initData() {
        // Weather is requested only while the log has none. Once updateWeather stores the answer,
        // a saved log shows the stored text instead.
        if (TextUtils.isEmpty(daily.getWeather())) {
            String cityName = user.getCityName();
            // Falls back to a fixed city name when the user has none.
            DataHelper.weather(mHandler.obtainMessage(), TextUtils.isEmpty(cityName) ? "杭州市" : cityName);
        } else {
            updateWeather(daily.getWeather());
        }
        // A draft keeps the check items it was given; a new log asks for the current list.
        daily.toCheckitemList();
        if (daily.getCheckitemList().size() > 0) {
            viewCheckitem.setCheckitems(daily.getCheckitemList());
        } else if (app.isConnected()) {
            DataHelperNew.checkitemList(mHandler.obtainMessage());
        } else {
            mHandler.sendEmptyMessage(LOCAL_PATROL_CHECKITEMS);
        }
        // Outfalls already stored for this log win; only a log with none asks the server for the
        // reach's outfalls.
        List<Outfall> outfalls = localList(Outfall.class, "worklogid");
        if (outfalls == null || outfalls.size() == 0) {
            DataHelper.outfallList(mHandler.obtainMessage(), daily.getReachid());
        } else {
            updateOutfalls(outfalls);
        }
        // Trails load before updatePatrolButton runs, so updateTrailRecords can find the live
        // trail and set recordId first.
        updateTrailRecords(localTrailRecordList());
        List<Event> events = localList(Event.class, "worklogid");
        // Local events go in first, so the PATROL_EVENT answer can skip server events that have
        // the same id.
        if (events != null) {
            daily.getDailyEvents().addAll(events);
        }
        viewDailyEvent.setEvents(daily.getDailyEvents());
        // These three requests answer through mHandler in no fixed order; each case touches only
        // its own list.
        DataHelper.patrolEventList(mHandler.obtainMessage(), daily.getId());
        DataHelper.reachEventList(mHandler.obtainMessage(), daily.getReachid());
        DataHelper.getChildChairmanList(mHandler.obtainMessage(), daily.getReachid());
        updatePatrolButton();
    }

    /**
     * Returns every stored row of the type whose given column equals this log's id, or null on a
     * database error. Callers treat null like an empty list.
     */
    private <T> List<T> localList(Class<T> type, String logColumn) {
        try {
            return dbUtils.findAll(Selector.from(type).where(logColumn, "=", daily.getId()));
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the weather in the log even when it is null, then picks the icon of the first keyword
     * found, testing 晴, 雪, 多云, 阴 and 雨 in that order. For rain, 大雨 gives the big icon, 雷阵雨 the
     * small one, and anything else the middle one. For example, "多云转晴" contains 晴, which is tested
     * first, so it shows the sunny icon. Text that matches nothing keeps the sunny default.
     */
    private void updateWeather(String weather) {
        daily.setWeather(weather);
        if (weather == null) {
            return;
        }
        int icon = R.drawable.weather_fine;
        if (weather.contains("晴")) {
            icon = R.drawable.weather_fine;
        } else if (weather.contains("雪")) {
            icon = R.drawable.weather_snow;
        } else if (weather.contains("多云")) {
            icon = R.drawable.weather_cloudy;
        } else if (weather.contains("阴")) {
            icon = R.drawable.weather_overcast;
        } else if (weather.contains("雨")) {
            icon = weather.contains("大雨") ? R.drawable.weather_rain_big
                    : weather.contains("雷阵雨") ? R.drawable.weather_rain_small : R.drawable.weather_rain_center;
        }
        ivWeather.setImageResource(icon);
    }

    // The log's own list is refilled, so the view and the log share one list.
    private void updateCheckitems(List<Checkitem> checkitems) {
        ArrayList<Checkitem> dailyCheckitems = daily.getCheckitemList();
        dailyCheckitems.clear();
        // A null list just leaves it empty.
        if (checkitems != null) {
            dailyCheckitems.addAll(checkitems);
        }
        viewCheckitem.setCheckitems(dailyCheckitems);
    }

    /**
     * Refills the log's outfall list in place, so the view and the log share it. The view's old
     * rows are removed before it is given the refilled list together with the log's photos.
     */
    private void updateOutfalls(List<Outfall> outfalls) {
        ArrayList<Outfall> dailyOutfalls = daily.getOutfalls();
        dailyOutfalls.clear();
        if (outfalls != null) {
            dailyOutfalls.addAll(outfalls);
        }
        viewOutfall.removeAllViews();
        viewOutfall.setOutfalls(dailyOutfalls, daily.getPhotos());
    }

    /**
     * Refills the log's photo list, then gives the view a copy with the add placeholder appended
     * and the number of photos still allowed. For example, two stored photos give the view three
     * items and a select count of 1; three photos leave a count of 0.
     */
    private void updatePhotos(List<PhotoInfo> photos) {
        ArrayList<PhotoInfo> dailyPhotos = daily.getPhotos();
        dailyPhotos.clear();
        if (photos != null) {
            dailyPhotos.addAll(photos);
        }
        tempPhotos.clear();
        tempPhotos.addAll(dailyPhotos);
        tempPhotos.add(addPhotoInfo);
        viewPhoto.setPhotos(tempPhotos);
        viewPhoto.setSelectNum(PHOTO_MAX_NUM - dailyPhotos.size());
        viewPhoto.refresh();
    }

    private void updateTrailRecords(List<TrailRecord> records) {
        ArrayList<TrailRecord> dailyRecords = daily.getTrailRecords();
        dailyRecords.clear();
        if (records != null) {
            dailyRecords.addAll(records);
        }
        viewTrailRecord.setTrailRecordList(dailyRecords);
        // The newest record of a log being patrolled is the live trail: it is shown, and joins the
        // log's records when it ends.
        if (isTrailingHere() && dailyRecords.size() > 0) {
            // The view already holds the list, and the query sorts by startTime ascending, so the
            // last item is the newest.
            dailyRecords.remove(dailyRecords.size() - 1);
            // Taking the service's record id is what makes the patrol button read 结束巡河 and sends
            // its next tap to stopping.
            recordId = TrailMapService.recordId;
            mHandler.sendEmptyMessage(UPDATE_DISTANCE_DURATION);
        }
    }

    /**
     * Loads this log's trails oldest first, each with its points ordered by id. Any record other
     * than the service's current one with fewer than two points is deleted; the current one is
     * kept even with none. On a database error, whatever was collected so far is returned.
     */
    private List<TrailRecord> localTrailRecordList() {
        List<TrailRecord> kept = new ArrayList<>();
        try {
            List<TrailRecord> records = dbUtils.findAll(Selector.from(TrailRecord.class)
                    .where("workLogId", "=", daily.getId()).orderBy("startTime", false));
            if (records == null) {
                return kept;
            }
            for (TrailRecord record : records) {
                List<TrailPoint> points = dbUtils.findAll(Selector.from(TrailPoint.class)
                        .where("recordId", "=", record.getId()).orderBy("id"));
                // 删除点数不足两个的历史轨迹
                if (!record.getId().equals(TrailMapService.recordId) && (points == null || points.size() < 2)) {
                    dbUtils.deleteById(TrailRecord.class, record.getId());
                } else {
                    // A null point list becomes an empty one, so every kept record carries a list.
                    record.setPoints(points == null ? new ArrayList<TrailPoint>() : points);
                    kept.add(record);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return kept;
    }

    /**
     * True only while the service is recording and its log id is this log's; a patrol on another
     * log gives false.
     */
    private boolean isTrailingHere() {
        return TrailMapService.isStartTrail && daily.getId().equals(TrailMapService.worklogId);
    }

    private void updatePatrolButton() {
        // An empty recordId means this screen has no trail open. For example, after onTrailStopped
        // resets it, the button reads 开始巡河 again.
        btnPatrol.setText(TextUtils.isEmpty(recordId) ? "开始巡河" : "结束巡河");
    }

    private void startPatrol() {
        // Both checks read the service's static flags: river tagging, or any patrol already
        // running, blocks a new trail.
        if (TrailMapService.isRiverTag) {
            Toast.makeText(this, "河道标注中", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TrailMapService.isStartTrail) {
            Toast.makeText(this, "请先结束当前巡河", Toast.LENGTH_SHORT).show();
            return;
        }
        // A fresh id for each trail, also handed to the service, so recordId and
        // TrailMapService.recordId match during this patrol.
        recordId = ToolUtil.getUUID();
        // Only the first trail sets the log's start time; later trails keep it.
        if (Strings.isNullOrEmpty(daily.getStartTime())) {
            daily.setStartTime(DateUtil.formatDate(AppTimeHelper.get().nowInMillis(), "yyyy-MM-dd HH:mm:ss"));
        }
        // isTrailingHere is still false here, so collectDaily sets 未上传; that is why 巡河中 is set
        // right after it.
        collectDaily();
        daily.setPatrolstate("巡河中");
        DataHelper.saveDaily(daily);
        // The service writes these into the trail record when it starts and ends.
        TrailMapService.BEGINPOINT = daily.getBeginpoint();
        TrailMapService.ENDPOINT = daily.getEndpoint();
        Intent intent = new Intent(this, TrailMapService.class);
        intent.putExtra("trail_record_id", recordId);
        intent.putExtra("trail_worklog_id", daily.getId());
        startService(intent);
        // With no finished trails, whatever the view shows is removed before the live row is
        // added.
        if (daily.getTrailRecords().size() == 0) {
            viewTrailRecord.removeAllViews();
        }
        viewTrailRecord.addNewTrailRecord(daily.getBeginpoint());
        updatePatrolButton();
    }

    /**
     * "stop_trail_service" comes from the trail map (asking to stop) and from TrailMapService once
     * it has closed the trail record; the record joins the log only then.
     */
    private void onTrailStopped() {
        // Returns early when this screen has no trail open, such as for a stop broadcast about a
        // patrol started elsewhere.
        if (TextUtils.isEmpty(recordId)) {
            return;
        }
        // While the service still runs, this only asks it to stop. The service's later broadcast
        // calls back here with isStartTrail false.
        if (TrailMapService.isStartTrail) {
            stopService(new Intent(this, TrailMapService.class));
            return;
        }
        try {
            // Judged from the stored record, which the service has closed: another open copy of
            // this screen may already have taken the trail (or dropped it).
            TrailRecord record = dbUtils.findById(TrailRecord.class, recordId);
            long points = dbUtils.count(Selector.from(TrailPoint.class).where("recordId", "=", recordId));
            // A trail is dropped together with its points when the record is gone, has fewer than
            // 3 points, or has a distance of at most 1. For example, 2 points or a distance of 0.8
            // each discard it.
            if (record == null || points < 3 || record.getDistance() <= 1) {
                Toast.makeText(this, "巡河距离太短，请检查GPS功能是否正常", Toast.LENGTH_SHORT).show();
                dbUtils.deleteById(TrailRecord.class, recordId);
                dbUtils.delete(TrailPoint.class, WhereBuilder.b("recordId", "=", recordId));
                // The live row leaves the view because it never joined the log's records.
                viewTrailRecord.removeChild();
            } else {
                // Only a kept trail joins the log's records, which collectDaily sums below.
                daily.getTrailRecords().add(record);
                viewTrailRecord.updateDistance(record.getDistance());
                viewTrailRecord.stopTrail(daily.getEndpoint());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The service leaves its distance and points behind; they start again with the next trail.
        TrailMapService.length = 0;
        if (TrailMapService.trailPointList != null) {
            TrailMapService.trailPointList.clear();
        }
        recordId = "";
        // Every stopped trail overwrites the end time, so it holds the end of the latest one.
        daily.setEndTime(DateUtil.formatDate(AppTimeHelper.get().nowInMillis(), "yyyy-MM-dd HH:mm:ss"));
        // With the service stopped, collectDaily sets the state back to 未上传 and includes the new
        // trail in the totals.
        collectDaily();
        DataHelper.saveDaily(daily);
        updatePatrolButton();
    }

    // 采集日志子项目的信息
    private void collectDaily() {
        // Every save path runs this first, so the screen's current edits are in the log before
        // saveDaily.
        daily.setContent(String.valueOf(etContent.getText()));
        daily.setState(1);
        viewCheckitem.brush();
        daily.toJson();
        viewOutfall.brush();
        daily.setPatrolstate(isTrailingHere() ? "巡河中" : "未上传");
        // Totals are recomputed from scratch over the finished trails only; the live one is not in
        // the list. For example, trails of 1.2 and 0.8 lasting 30 and 45 give 2.0 and 75.
        double distanceTotal = 0;
        int durationTotal = 0;
        for (TrailRecord record : daily.getTrailRecords()) {
            distanceTotal += record.getDistance();
            durationTotal += record.getDuration();
        }
        daily.setDistancetotal(distanceTotal);
        daily.setDurationtotal(durationTotal);
    }

    /**
     * Back-button path: saves the current edits, then closes, as the hardware back key does
     * through onKeyDown.
     */
    private void saveAndFinish() {
        collectDaily();
        DataHelper.saveDaily(daily);
        finishActivity();
    }

    private void report() {
        // A second tap in quick succession is ignored, so one tap starts only one upload.
        if (DateUtil.isFastDoubleClick()) {
            return;
        }
        // An open trail is not yet in the log's records, so it must be ended before reporting.
        if (!TextUtils.isEmpty(recordId)) {
            Toast.makeText(this, "请先结束当前巡河", Toast.LENGTH_SHORT).show();
            return;
        }
        collectDaily();
        if (daily.getTrailRecords().size() == 0) {
            Toast.makeText(this, "轨迹数量不能为0", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!app.isConnected()) {
            Toast.makeText(this, "请链接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // Saved locally before sending, so a failed upload still leaves the latest version in the
        // database.
        DataHelper.saveDaily(daily);
        // The button stays disabled until the task reports back, whatever its message.
        btnReport.setEnabled(false);
        SyncDailyDataTask task = new SyncDailyDataTask(daily, this, 0);
        task.setAction(new SyncDailyDataTask.SyncDailyTaskAction() {
            @Override
            public void isFinish(String message) {
                btnReport.setEnabled(true);
                Toast.makeText(NewPatrolWorkLogActivity.this, message, Toast.LENGTH_LONG).show();
                // Only the exact success text marks the log uploaded; any other message is just
                // shown.
                if ("上传成功".equals(message)) {
                    uploaded();
                }
            }
        });
        task.execute();
    }

    // The log and its photos wait as type 2 until UploadFileService has sent the photos.
    private void uploaded() {
        try {
            daily.setType(2);
            daily.setPatrolstate("已上传");
            dbUtils.saveOrUpdate(daily);
            for (PhotoInfo photo : daily.getPhotos()) {
                photo.setType(2);
                // Only the type column of each photo is written.
                dbUtils.update(photo, "type");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The service is started only when its running flag is clear, so a running upload is not
        // started again.
        if (!UploadFileService.isRunning) {
            startService(new Intent(this, UploadFileService.class));
        }
        sendBroadcast(new Intent("refresh_patrolmy_count"));
        sendBroadcast(new Intent("upload_success"));
        finishActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                saveAndFinish();
                break;
            case R.id.btn_patrol:
                // The patrol button has three outcomes. With no trail open, it starts one. While
                // the service runs, it asks the service to stop. If the service already stopped
                // without this screen noticing, it ends the trail here directly.
                if (TextUtils.isEmpty(recordId)) {
                    startPatrol();
                } else if (TrailMapService.isStartTrail) {
                    // Ends in onTrailStopped, on the service's "stop_trail_service".
                    stopService(new Intent(this, TrailMapService.class));
                } else {
                    onTrailStopped();
                }
                break;
            case R.id.btn_report:
                report();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Saves on the back key but returns the default handling, which still closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            collectDaily();
            DataHelper.saveDaily(daily);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the trail map for the item at position, passing only the photos and events whose
     * patrol id matches that trail. For example, with two finished trails and a live one, position
     * 2 is the live trail, and "__flag__" is false.
     */
    @Override
    public void watchTrail(int position) {
        Intent intent = new Intent(this, TrailMapActivity.class);
        String trailId;
        // The item past the finished records is the live trail, drawn from TrailMapService.
        if (isTrailingHere() && position == daily.getTrailRecords().size()) {
            intent.putExtra("__flag__", false);
            trailId = TrailMapService.recordId;
        } else {
            TrailRecord record = daily.getTrailRecords().get(position);
            intent.putExtra("__flag__", true);
            intent.putExtra("data", record);
            trailId = record.getId();
        }
        intent.putExtra("__type__", daily.getState());
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        for (PhotoInfo photo : daily.getPhotos()) {
            if (trailId.equals(photo.getPatrolid())) {
                photos.add(photo);
            }
        }
        ArrayList<Event> events = new ArrayList<>();
        for (Event event : daily.getDailyEvents()) {
            if (trailId.equals(event.getPatrolid())) {
                events.add(event);
            }
        }
        intent.putParcelableArrayListExtra("photos", photos);
        intent.putParcelableArrayListExtra("events", events);
        startActivity(intent);
    }

    @Override
    public void onShowPic() {
        // Counts only the stored photos, not the placeholder. Clearing the outfall id keeps a
        // later pick from being tied to it.
        if (daily.getPhotos().size() >= PHOTO_MAX_NUM) {
            Toast.makeText(this, "最多只能上传3张照片", Toast.LENGTH_LONG).show();
            cameraComponentId = null;
            return;
        }
        // One image per pick, with the camera offered inside the gallery; the result comes back as
        // PHOTO_SELECT.
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE).isCamera(true).forResult(PHOTO_SELECT);
    }

    @Override
    public void delImage(int position) {
        // Positions match because the view's list holds the log's photos first, in the same order.
        // Every stored photo whose url column equals that path is deleted, then the list is
        // reloaded from the database.
        try {
            dbUtils.delete(PhotoInfo.class, WhereBuilder.b("url", "=", daily.getPhotos().get(position).getAccessoryurl()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        updatePhotos(localList(PhotoInfo.class, "worklogid"));
    }

    @Override
    public void reportEvent(String outfallId) {
        Intent intent = new Intent(this, EventReportActivity.class);
        intent.putExtra("workid", daily.getId());
        intent.putExtra("componentid", outfallId);
        startActivity(intent);
    }

    @Override
    public void takePhoto(String outfallId) {
        // Kept for the next photo only.
        cameraComponentId = outfallId;
        onShowPic();
    }

    // 排口页面
    @Override
    public void showDetail(String outfallId) {
        // The outfall view is brushed before the Outfall and the log are put into the intent.
        viewOutfall.brush();
        for (Outfall outfall : daily.getOutfalls()) {
            // Only the first outfall with a matching id is opened; an unknown id does nothing.
            if (outfallId.equals(outfall.getOutfallid())) {
                Intent intent = new Intent(this, OutfallActivity.class);
                intent.putExtra("__activity_mode__", ActivityMode.Edit.name());
                intent.putExtra("outfall", outfall);
                intent.putExtra("daily", daily);
                intent.putExtra("state", 0);
                startActivityForResult(intent, OUTFALL_EDIT);
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reloads whatever the resultCode, since the stored outfalls are read back either way.
        if (requestCode == OUTFALL_EDIT) {
            // The outfall page saves its outfall itself.
            updateOutfalls(localList(Outfall.class, "worklogid"));
        } else if (requestCode == PHOTO_SELECT) {
            // The pending outfall id is taken and cleared before any early return, so a cancelled
            // pick doesn't tie the next photo to it.
            String componentId = cameraComponentId;
            cameraComponentId = null;
            if (intent == null) {
                return;
            }
            List<LocalMedia> selected = PictureSelector.obtainMultipleResult(intent);
            if (selected == null || selected.size() == 0 || TextUtils.isEmpty(selected.get(0).getPath())) {
                return;
            }
            String path = selected.get(0).getPath();
            PhotoInfo photo = PhotoInfo.create();
            photo.setAccessoryurl(path);
            photo.setAccessoryname(new File(path).getName());
            photo.setType(0);
            // Missing coordinates are stored as "0".
            photo.setLongitude(LocationHelper.strlonglat[0] == null ? "0" : LocationHelper.strlonglat[0]);
            photo.setLatitude(LocationHelper.strlonglat[1] == null ? "0" : LocationHelper.strlonglat[1]);
            photo.setCreatetime(DateUtil.formatDate(AppTimeHelper.get().nowInMillis(), "yyyy-MM-dd HH:mm:ss"));
            // A photo taken during this log's patrol belongs to that trail.
            photo.setPatrolid(isTrailingHere() ? TrailMapService.recordId : "");
            photo.setWorklogid(daily.getId());
            // Only a photo started through takePhoto carries an outfall's component id.
            if (!TextUtils.isEmpty(componentId)) {
                photo.setComponentid(componentId);
            }
            try {
                dbUtils.save(photo);
            } catch (DbException e) {
                e.printStackTrace();
            }
            // Reloaded from the database rather than appended, so the view shows exactly what was
            // saved.
            updatePhotos(localList(PhotoInfo.class, "worklogid"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The photo viewer and the outfall page change the log's photos too.
        if (daily != null) {
            updatePhotos(localList(PhotoInfo.class, "worklogid"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The patrol goes on without this screen; it is reopened in Show mode from TrailMapService.worklogId.
        if (trailReceiver != null) {
            unregisterReceiver(trailReceiver);
        }
    }

    /**
     * Handles the service's broadcasts. The stop action goes to onTrailStopped for any patrol,
     * which returns early when this screen has no trail open. Location, time and GPS actions
     * refresh the progress only while this log is the one being patrolled.
     */
    class TrailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("stop_trail_service".equals(intent.getAction())) {
                onTrailStopped();
            } else if (isTrailingHere()) {
                mHandler.sendEmptyMessage(UPDATE_DISTANCE_DURATION);
            }
        }
    }
}
