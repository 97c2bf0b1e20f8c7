/*
 * Shows one event's details and lets the logged-in user act on it. onCreate reads the event and
 * its type from the Intent, builds the views and starts background loads of the history log, the
 * attachments and the list of allowed functions. Every result comes back as a Message to
 * EventDetailHandler, which updates the UI on the main thread. The function list decides which
 * action tabs appear, and checking a tab swaps one pane into mEventDealContain. Each pane's submit
 * button checks its input, shows a wait dialog with a 31-second timeout and sends a request whose
 * outcome is again posted to the handler; a success closes the screen.
 */
package com.zenritro.hezz2.business.event;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.AudioPlayAdapter;
import com.zenritro.hezz2.adapter.ImageAdapter;
import com.zenritro.hezz2.adapter.ImageWebAdapter;
import com.zenritro.hezz2.adapter.VideoPlayAdapter;
import com.zenritro.hezz2.base.AppRole;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.EventType;
import com.zenritro.hezz2.base.Global;
import com.zenritro.hezz2.base.ImageCache;
import com.zenritro.hezz2.business.common.ShowPhotoActivity;
import com.zenritro.hezz2.business.mediarecord.MediaPlayActivity;
import com.zenritro.hezz2.entity.AdminRegion;
import com.zenritro.hezz2.entity.Chairman;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.EventAccessary;
import com.zenritro.hezz2.entity.EventComment;
import com.zenritro.hezz2.entity.EventPeople;
import com.zenritro.hezz2.entity.EventTache;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.TreeElementBean;
import com.zenritro.hezz2.fragment.ReachChooseFragment;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.map.MapTool;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelperNew;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.EditTextUtil;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.view.CommonPickerFragment;
import com.zenritro.hezz2.view.ImageGridView;
import com.zenritro.hezz2.view.MyMultiPickResultView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ImageAdapter.ImageAction so the photo grids' adapter can call delImage back here when
 * a thumbnail is removed.
 */
public class EventDetailActivity extends BaseActivity
        implements ImageAdapter.ImageAction {

    /**
     * Posted by onCreate to its own handler so initData runs on a later pass of the main looper,
     * after onCreate returns. Its value shares one switch with EventDetailHandler's codes and
     * DataHelperNew's codes, so it must differ from all of them.
     */
    public static final int INIT_OVER = 10011;



    private DisplayImageOptions options;
    // map
    private GraphicsLayer Layer;

    private Button mBtnback, mEventFeekback;
    private TextView mEventNo,mEventReportPerson, mEventDate, mEventAddress, mEventContent, mEventReachName, mEventIsTrue;
    private ImageGridView mEventShowImage, mEventDealImage;
    private ListView mLvAudio;
    private ImageGridView mGvVideo;
    private ImageView mIvInfoState;

    /**
     * Marker drawable for the event location; it is loaded in initView before initMap needs it.
     */
    private Drawable mImage;
    private MapView mMapView;

    private ImageCache imageCache;
    private ImageAdapter mImageAd;
    /**
     * Filled on a worker thread by getEventTaches; the main thread reads it only after the
     * GETTACHESSUCEESS message has been delivered.
     */
    private List<EventTache> mEventTachList;
    private List<Chairman> chairmanList;
    /**
     * mImageName and mEventDealName collect URLs of type-2 attachments from before and after
     * handling; mPicNameList holds base file names of photos taken here, in the same order as
     * their bitmaps in mPicMaps.
     */
    private List<String> mImageName, mEventDealName, mPicNameList,mAudioList, mVideoList;
    private ArrayList<TreeElementBean> mEventNodeList, mEventNodeListCount;
    /**
     * Compared with "ACTIVITI" to switch the feedback confirm row, the isTrue parameter and the
     * history row layout; it starts empty, so those branches apply only once it holds that value.
     */
    private String mEventVersion = "";
    private ReachChooseFragment reachChooseFragment;
    private List<Reach> reaches = new ArrayList<Reach>();
    private List<Chairman> staffChairmens = new ArrayList<Chairman>();
    /**
     * Paidan and Weiban each keep their own region and people lists. A picker position indexes
     * straight into the matching list, so each list must stay in the same order as the labels
     * handed to the picker.
     */
    private List<AdminRegion> mAdminRegionPaidanList = new ArrayList<AdminRegion>();
    private List<AdminRegion> mAdminRegionWeibanList = new ArrayList<AdminRegion>();
    private List<EventPeople> mPeopleListPaidan = new ArrayList<EventPeople>();
    private List<EventPeople> mPeopleListWeiban = new ArrayList<EventPeople>();
    private AdminRegion mAdminRegionPaidan;
    private AdminRegion mAdminRegionWeiban;
    /**
     * The chosen Paidan and Weiban people: null until picked, reset to null whenever the region
     * changes, and the submit buttons refuse to send while they are null.
     */
    private EventPeople mEventPeoplePaidan;
    private EventPeople mEventPeopleWeiban;
    /**
     * Wait dialog created once by showWaitDialog and reused; the handler hides it when any message
     * arrives.
     */
    private Dialog mDialog;
    private EventType eventType;

    private RelativeLayout rlayoutPlacePhoto, rlayoutDealPhoto, mRlAudio, mRlVideo;
    /**
     * Thumbnails for the photo grid with the add-photo bitmap kept as the last entry; mPicCamera
     * holds one PhotoInfo per taken photo, aligned by index with the bitmaps before that tile.
     */
    private List<Bitmap> mPicMaps;
    private List<PhotoInfo> mPicCamera;;
    private ImageGridView mFeedbackGrid, mJieanGrid;
    /**
     * Millisecond timestamp used as the base name of the photo being taken. It is set when the
     * camera starts and read again when the result and the GETCAMERASUCCESS message arrive, so
     * only one capture can be in progress at a time.
     */
    private String mNamePic;
    private Bitmap photo;
    private File photoFile;
    private LinearLayout mEventDealContain;
    private LinearLayout mTachesContain;
    private LinearLayout mShangjiPishiContain;
    private MyMultiPickResultView mMultiPickResultViewClose;
    private AudioPlayAdapter mAdapter;
    private VideoPlayAdapter mVideoAdapter;

    private LinearLayout mLlPaidanRegion;//区域布局
    private LinearLayout mLlPaidanPeople;//委托人布局
    private LinearLayout mLlWeibanRegion;//区域布局
    private LinearLayout mLlWeibanPeople;//委托人布局
    private EditText mEtPaidanRegion;//区域选择
    private EditText mEtWeibanRegion;//区域选择
    private EditText mEtPaidanPeople;//派单对象
    private EditText mEtWeibanPeople;//委办对象

    private EditText mPaiDanContent;//派单内容
    private EditText mWeibanContent;//委办内容
    private EditText mReportContent;//上报内容
    private EditText mOverContent;//结案内容
    private EditText mFeedbackContent;//反馈内容
    private EditText mCommentContent;//批示内容
    private EditText mHuituiContent;//驳回内容
    private EditText mConfirmContent;//确认信息

    private ImageView mPaiDanBtn;//派单
    private ImageView mWeibanBtn;//委办
    private ImageView mReportBtn;//上报
    private ImageView mOverBtn;//结案
    private ImageView mConfirmBtn;//确认
    private ImageView mHuituiBtn;//驳回
    private Button mCommentBtn;//批示

    private CommonPickerFragment mRegionChooseFragment;//区域人员选择
    private CommonPickerFragment mPeopleChooseFragment;//人员选择
    private CommonPickerFragment mDelegateLevelFragment; // 委办区域
    /**
     * Labels for mDelegateLevelFragment. The position picked is read back against the same array
     * in onRegionSelectedDelegateListener, so the level test there must match the one in initView.
     */
    private String[] mDelegateLevelType1 = {"上级委办", "本级委办"};
    private String[] mDelegateLevelType2 = {"本级委办"};
    /**
     * Created at the start of initView. Every background request posts to it, so it must exist
     * before getEventTaches and the DataHelperNew calls run.
     */
    private EventDetailHandler mHandler;
    private String mEventId = "";
    private String roles = "";
    private Event event;

    private RadioGroup rgpAction;
    private RadioButton confirmRb; // 是否核实
    private RadioButton rbShangjiPishi, rbPaidan, rbShangbao, rbJiean, rbFankui, rbQueren, rbPishi, rbWeiban, rbHuitui;
    private Button mBtnFankuiCancel, mBtnPishiCancel;
    private Button btnFankui;
    private Button mBtnZhinengChuli;

    /**
     * Function names from the server, each followed by ";", e.g. "confirm;close;". initFunction
     * tests it with contains, so a name that is a substring of another name also matches.
     */
    private String mEventFunction = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; after content is set the window
        // throws instead of hiding the title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = this.getIntent();
        // EventType.valueOf throws on a missing or unknown "__type__" extra (NullPointerException
        // or IllegalArgumentException). The catch then closes the screen before any view is built,
        // so later code can rely on eventType being set.
        try {
            eventType = EventType.valueOf(intent.getStringExtra("__type__"));
            event = intent.getParcelableExtra("data");
        } catch (Exception e) {
            Toast.makeText(app.getApplicationContext(), R.string.data_error, Toast.LENGTH_SHORT).show();
            finishActivity();
            return;
        }
        // The layout must be set before initView, whose findViewById calls would otherwise return
        // null. The image options built next serve both ImageWebAdapter grids: a stub on an empty
        // or failed URL, disk caching, exact scaling into RGB_565 bitmaps at 2 bytes per pixel,
        // and a 300 ms fade.
        setContentView(R.layout.activity_event_detail);

        // 图片处理 ---------begin
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_stub)
                .showImageOnFail(R.drawable.ic_stub)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // 图片处理 ---------end
        initView();
        // initData goes through the handler instead of being called directly, so the media lists
        // fill on a later looper pass. handleMessage also calls hideWaitDialog, which does nothing
        // here because no dialog exists yet.
        Message msg = mHandler.obtainMessage();
        msg.what = INIT_OVER;
        mHandler.sendMessage(msg);
    }

    private void initView() {

        mImage = this.getBaseContext().getResources().getDrawable(R.drawable.locpoint);
        mHandler = new EventDetailHandler(this);
        // roles is one string that initFunction searches with indexOf, so role names are matched
        // as substrings.
        roles = app.getLoginUser().getRoles();
        mEventId = event.getId();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mBtnback = findViewById(R.id.btn_back);
        mEventFeekback = findViewById(R.id.event_feekback);
        mEventReportPerson = findViewById(R.id.event_reporter);
        mEventNo = findViewById(R.id.event_no);
        mEventDate = findViewById(R.id.event_date);
        mEventAddress = findViewById(R.id.event_place);
        mEventContent = findViewById(R.id.event_content);
        mEventReachName = findViewById(R.id.event_reachname);
        mEventIsTrue = findViewById(R.id.event_istrue);
        mEventShowImage = findViewById(R.id.gv_photo);
        mEventDealContain = findViewById(R.id.event_deal_container);
        mIvInfoState = findViewById(R.id.iv_info_state);
        rgpAction = findViewById(R.id.radio_deal);
        mEventDealImage = findViewById(R.id.deal_grid);
        rlayoutPlacePhoto = findViewById(R.id.event_place_photo);
        rlayoutDealPhoto = findViewById(R.id.event_deal_photo);

        mRlAudio = findViewById(R.id.event_place_audio);
        mRlVideo = findViewById(R.id.event_place_video);
        mLvAudio = findViewById(R.id.lv_audio);
        mGvVideo = findViewById(R.id.gv_video);

        mBtnZhinengChuli = findViewById(R.id.btn_zhinengCl);
        rbShangjiPishi = findViewById(R.id.radio_0);
        rbPaidan = findViewById(R.id.radio_1);
        rbShangbao = findViewById(R.id.radio_2);
        rbJiean = findViewById(R.id.radio_3);
        rbFankui = findViewById(R.id.radio_4);
        rbQueren = findViewById(R.id.radio_5);
        rbPishi = findViewById(R.id.radio_6);
        rbWeiban = findViewById(R.id.radio_weiban);
        rbHuitui = findViewById(R.id.radio_huitui);


        mBtnZhinengChuli.setOnClickListener(onClick);
        mBtnback.setOnClickListener(onClick);
        mEventFeekback.setOnClickListener(onClick);
        rgpAction.setOnCheckedChangeListener(onCheckedChange);

        // The reach picker is a fragment from the layout and starts hidden; only a click on
        // R.id.event_reach shows it.
        reachChooseFragment = (ReachChooseFragment) getSupportFragmentManager().findFragmentById(R.id.fgmt_reachpicker);
        reachChooseFragment.hide();

        this.imageCache = ImageCache.getInstance(this);
        mImageName = new ArrayList<>();
        mEventTachList = new ArrayList<>();
        chairmanList = new ArrayList<Chairman>();
        mEventDealName = new ArrayList<>();
        mEventNodeList = new ArrayList<>();
        mEventNodeListCount = new ArrayList<>();
        mAudioList = new ArrayList<>();
        mVideoList = new ArrayList<>();
        // The audio and video adapters hold the same list objects that initData fills later, so
        // they see the entries without being rebuilt.
        mAdapter = new AudioPlayAdapter(this, mAudioList);
        mLvAudio.setAdapter(mAdapter);
        mVideoAdapter = new VideoPlayAdapter(this, mVideoList);
        mGvVideo.setAdapter(mVideoAdapter);
        // The playback URL is Config.HOST_URL_IMAGE followed by the relative path stored at the
        // tapped position.
        mGvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(EventDetailActivity.this, MediaPlayActivity.class);
                intent.putExtra("url", Config.HOST_URL_IMAGE + mVideoList.get(i));
                startActivity(intent);
            }
        });

        // The history pane and the comment pane are built once and kept. The radio_7 and radio_0
        // tabs only re-attach them to mEventDealContain, so their content survives tab switches,
        // while every other pane is inflated afresh.
        mTachesContain = new LinearLayout(this);
        mTachesContain.setBackgroundColor(getResources().getColor(R.color.box_bg));
        mTachesContain.setPadding(20, 20, 20, 10);
        mTachesContain.setOrientation(LinearLayout.VERTICAL);

        mShangjiPishiContain = new LinearLayout(this);
        mShangjiPishiContain.setBackgroundColor(getResources().getColor(R.color.box_bg));
        mShangjiPishiContain.setPadding(20, 20, 20, 10);
        mShangjiPishiContain.setOrientation(LinearLayout.VERTICAL);

        // These three loads run in the background and may return in any order; each one is handled
        // under its own message code.
        getEventTaches();
        DataHelperNew.getEventAccessary(mHandler.obtainMessage(), mEventId);
        // The function list arrives as DataHelperNew.GET_EVENT_FUNCTION and decides which action
        // tabs become visible.
        DataHelperNew.getEventFunction(mHandler.obtainMessage(), mEventId);

        if (null != event) {
            String content = event.getContent();
            String date = DateUtil.formatDate(event.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
            String address = event.getAddress();
            // Anonymous events show the anonymity string even when a reporter name is present;
            // otherwise an empty name shows "未确认".
            if (event.isAnonymity())
                mEventReportPerson.setText(R.string.event_anonymity_user);
            else if (Strings.isNullOrEmpty(event.getReportUser()))
                mEventReportPerson.setText("未确认");
            else mEventReportPerson.setText(event.getReportUser());
            mEventDate.setText(date);
            mEventAddress.setText(address);
            mEventNo.setText(event.getSerialNo());
            mEventContent.setText(content);
            if(event.isExposure()){
                mIvInfoState.setImageResource(R.drawable.event_detail_info_open);
            }else {
                mIvInfoState.setImageResource(R.drawable.event_detail_info_noopen);
            }
            mEventReachName.setText(event.getReachName());
            // getIstrue holds a code string: "2" and "1" get their own labels, and any other
            // value, including an empty string, shows "不属实".
            if (event.getIstrue().equals("2")) {
                mEventIsTrue.setText("未确定");
            } else if (event.getIstrue().equals("1")) {
                mEventIsTrue.setText("属实");
            } else mEventIsTrue.setText("不属实");

            //批示
            List<EventComment> comments = event.getComments();
            // Comments are added in order at indexes 0..n-1, then the title row is inserted at 0
            // and pushes them down. With no comments the radio_0 tab is hidden, which also drops
            // it from the default tab choice in initFunction.
            if (null != comments && comments.size() > 0) {
                for (int i = 0; i < comments.size(); i++) {
                    View view = getCommentView(comments.get(i));
                    mShangjiPishiContain.addView(view, i);
                }

                View topView = getLayoutInflater().inflate(R.layout.layout_event_detail_tache_top, null);
                TextView tvTopTitle = (TextView) topView.findViewById(R.id.tv_title);
                tvTopTitle.setText("批示");
                mShangjiPishiContain.addView(topView, 0);
            } else {
                rbShangjiPishi.setVisibility(View.GONE);
            }

        }


        // The three pickers are layout fragments. The region and people pickers get their
        // listeners later, when a field is clicked, because the people picker is shared by Paidan
        // and Weiban.
        mRegionChooseFragment = (CommonPickerFragment) getSupportFragmentManager().findFragmentById(R.id.fgmt_regionpicker);
        mRegionChooseFragment.setTitle("行政区域");
        mRegionChooseFragment.hide();

        mPeopleChooseFragment = (CommonPickerFragment) getSupportFragmentManager().findFragmentById(R.id.fgmt_peoplepicker);
        mPeopleChooseFragment.setTitle("人员选择");
        mPeopleChooseFragment.hide();

        mDelegateLevelFragment = (CommonPickerFragment) getSupportFragmentManager().findFragmentById(R.id.fgmt_delegatepicker);
        mDelegateLevelFragment.setTitle("委办区域");
        mDelegateLevelFragment.setOnSelectedListener(onRegionSelectedDelegateListener);
        // Level 1 or 2 users get only the one-entry array and the others get both entries; the
        // delegate listener repeats this test so it reads the label from the same array.
        if (user.getUserLevel() == 1 || user.getUserLevel() == 2) {
            mDelegateLevelFragment.initData(mDelegateLevelType2);
        } else {
            mDelegateLevelFragment.initData(mDelegateLevelType1);
        }
        mDelegateLevelFragment.hide();


        try {
            // Child regions of the user's region are read from the local database ordered by id
            // and copied into both region lists. Labels come from the Paidan list, so picker
            // positions match both lists. On a database error the lists stay empty and the region
            // listener ignores picks.
            List<AdminRegion> areas = dbUtils.findAll(Selector.from(AdminRegion.class).where("parentCode", "=", user.getRegionId()).orderBy("id"));
            if (areas != null && areas.size() > 0) {
                mAdminRegionPaidanList.addAll(areas);
                mAdminRegionWeibanList.addAll(areas);
                String[] arr = new String[mAdminRegionPaidanList.size()];
                for (int i = 0; i < mAdminRegionPaidanList.size(); i++) {
                    arr[i] = mAdminRegionPaidanList.get(i).getAreaName();
                }
                mRegionChooseFragment.initData(arr);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        // initMap runs last because showLocationOnMap needs mImage, loaded above, and the event's
        // coordinates.
        initMap();

    }

    private void initMap() {
        mMapView = (MapView) findViewById(R.id.mapview);

        mMapView = (MapView) findViewById(R.id.mapview);
        mMapView.setMapBackground(0x47B3E4, 0xFFFFFF, 0f, 0f);

        // Set initial extent
        mMapView.setExtent(new Envelope(120.81, 30.43, 118.04, 27.94));

        // Set the max/min resolutions the user can zoom to
        mMapView.setMaxResolution(0.17578125);
        // Zoom is clamped between these two resolutions, given in map units per pixel;
        // showLocationOnMap later zooms all the way in to this minimum.
        mMapView.setMinResolution(1.0728836059570312e-05);

        mMapView.setResolution(0.000115);

        //载入天地图
        MapTool.loadTianDiTu(mMapView);

        // Initialize the graphics layer that will be used for marking the event
        // locations
        Layer = new GraphicsLayer();
        // The graphics layer is added after the base tiles loaded just before, so the marker draws
        // on top of them.
        mMapView.addLayer(Layer);
        // The map is first centred on the region centre at a resolution chosen by user level.
        // showLocationOnMap then recentres on the event when it has positive coordinates, so an
        // event without a position keeps the region view.
        double longitude = BaseConstant.adminregion_center_longitude;
        double latitude = BaseConstant.adminregion_center_latitude;
        updateMapCenter(longitude, latitude);
        //显示报事位置
        this.showLocationOnMap(event.getLongitude(), event.getLatitude());
    }

    private void initFunction() {
        switch (eventType) {
            case TODO:
                // For a list ["confirm", "close"], mEventFunction is "confirm;close;", so rbQueren
                // and rbJiean become visible and the other tabs keep their layout visibility.
                if (mEventFunction.contains("confirm")) {
                    rbQueren.setVisibility(View.VISIBLE);
                }
                if (mEventFunction.contains("sendOrder")) {
                    // 派单
                    rbPaidan.setVisibility(View.VISIBLE);
                }
                if (mEventFunction.contains("report")) {
                    rbShangbao.setVisibility(View.VISIBLE);
                }
                if (mEventFunction.contains("delegate")) {
                    rbWeiban.setVisibility(View.VISIBLE);
                }
                if (mEventFunction.contains("rollback")) {
                    rbHuitui.setVisibility(View.VISIBLE);
                }
                if (mEventFunction.contains("close")) {
                    rbJiean.setVisibility(View.VISIBLE);
                }
                break;
            case TRACE:
                {
                    rbPishi.setVisibility(View.VISIBLE);
                    break;
                }
            case INSTRUCTION:
            case MYINSTRUCTION:
                {
                    // roles must contain LD or HZ and must not contain GZRY; each test is a
                    // substring search in the roles string.
                    if ((roles.indexOf(AppRole.LD.getName()) > -1 || roles.indexOf(AppRole.HZ.getName()) > -1)
                            && roles.indexOf(AppRole.GZRY.getName()) < 0) {
                        // 工作人员不能批示
                        rbPishi.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            case CLOSED:
                {
                    if (roles.indexOf(AppRole.LD.getName()) > -1) {
                        rbPishi.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            default:
                break;
        }
        // Preference order is radio_0, radio_5, radio_1, radio_2, radio_3, radio_4, radio_6, then
        // radio_7, the history log, as fallback. rbWeiban and rbHuitui are not in this chain, so
        // neither is ever preselected. E.g. with radio_0 hidden and only rbJiean and rbPishi
        // visible, radio_3 is checked.
        rgpAction.check(rbShangjiPishi.getVisibility() != View.GONE ? R.id.radio_0 : (
                rbQueren.getVisibility() != View.GONE ? R.id.radio_5 : (
                rbPaidan.getVisibility() != View.GONE ? R.id.radio_1 : (
                rbShangbao.getVisibility() != View.GONE ? R.id.radio_2 : (
                rbJiean.getVisibility() != View.GONE ? R.id.radio_3 : (
                rbFankui.getVisibility() != View.GONE ? R.id.radio_4 : (
                rbPishi.getVisibility() != View.GONE ? R.id.radio_6 : R.id.radio_7)))))));
    }

    /**
     * Fills the media lists from the event and reveals each section only when its list is
     * non-empty; it runs from INIT_OVER, after initView has created the adapters.
     */
    private void initData() {
        if (event.getAudios() != null && event.getAudios().size() > 0) {
            mRlAudio.setVisibility(View.VISIBLE);
            mAudioList.addAll(event.getAudios());
            mAdapter.notifyDataSetChanged();
        }

        if (event.getVideos() != null && event.getVideos().size() > 0) {
            mRlVideo.setVisibility(View.VISIBLE);
            mVideoList.addAll(event.getVideos());
        }
    }

    /**
     * 派单
     */
    private void initPaidanView() {
        // Like every pane builder, it first removes the previous pane, so only one pane is
        // attached at a time; fields set by earlier panes still point at their detached views.
        mEventDealContain.removeAllViews();
        View view = View.inflate(this, R.layout.layout_sendorder, null);
        mEventDealContain.addView(view);
        mLlPaidanRegion = (LinearLayout) view.findViewById(R.id.ll_region);
        mLlPaidanPeople = (LinearLayout) view.findViewById(R.id.ll_1);
        mEtPaidanRegion = (EditText) view.findViewById(R.id.edt_region);
        mEtPaidanPeople = (EditText) view.findViewById(R.id.edt_chairman);
        mPaiDanContent = (EditText) view.findViewById(R.id.edt_paidan_content);
        EditTextUtil.addTextChangedListener(mPaiDanContent, this);
        mPaiDanBtn = (ImageView) view.findViewById(R.id.iv_paidan);
        mPaiDanBtn.setOnClickListener(onClick);
        // Both the row layouts and their EditTexts open the pickers, so a tap anywhere on a row
        // reaches onClick.
        mLlPaidanRegion.setOnClickListener(onClick);
        mLlPaidanPeople.setOnClickListener(onClick);
        mEtPaidanRegion.setOnClickListener(onClick);
        mEtPaidanPeople.setOnClickListener(onClick);
    }

    /**
     * 委办
     */
    private void initWeibanView() {
        mEventDealContain.removeAllViews();
        View view = View.inflate(this, R.layout.layout_eventweiban, null);
        mEventDealContain.addView(view);
        mLlWeibanRegion = (LinearLayout) view.findViewById(R.id.ll_region_weiban);
        mLlWeibanPeople = (LinearLayout) view.findViewById(R.id.ll_weiban_people);
        mEtWeibanRegion = (EditText) view.findViewById(R.id.edt_region_weiban);
        mEtWeibanPeople = (EditText) view.findViewById(R.id.edt_chairman_weiban);
        // These lookups go through the activity rather than the inflated view; they find the ids
        // because the pane was attached to mEventDealContain just above.
        mWeibanContent = (EditText) findViewById(R.id.edt_weiban_content);
        EditTextUtil.addTextChangedListener(mWeibanContent, this);
        mWeibanBtn = (ImageView) findViewById(R.id.iv_weiban);
        mWeibanBtn.setOnClickListener(onClick);
        mLlWeibanRegion.setOnClickListener(onClick);
        mLlWeibanPeople.setOnClickListener(onClick);
        mEtWeibanRegion.setOnClickListener(onClick);
        mEtWeibanPeople.setOnClickListener(onClick);
    }

    /**
     * 上报
     */
    private void initShangbaoView() {
        mEventDealContain.removeAllViews();
        View view = View.inflate(this, R.layout.layout_eventreport, null);
        mEventDealContain.addView(view);
        mReportContent = (EditText) view.findViewById(R.id.report_content);
        EditTextUtil.addTextChangedListener(mReportContent, this);
        mReportBtn = (ImageView) view.findViewById(R.id.iv_report);
        mReportBtn.setOnClickListener(onClick);
    }

    /**
     * 结案
     */
    private void initJieanView() {
        mEventDealContain.removeAllViews();
        View view = View.inflate(this, R.layout.layout_eventclose, null);
        mEventDealContain.addView(view);
        mOverContent = (EditText) view.findViewById(R.id.over_content);
        mOverBtn = (ImageView) view.findViewById(R.id.iv_close);
        mOverBtn.setOnClickListener(onClick);
        EditTextUtil.addTextChangedListener(mOverContent, this);

        // The multi-pick view supplies the close photos that sendEventJieanFujian uploads; its
        // picker result returns through onActivityResult under request code 233.
        mMultiPickResultViewClose = (MyMultiPickResultView) view.findViewById(R.id.recycler_view);
        mMultiPickResultViewClose.init(EventDetailActivity.this, 1,
                mMultiPickResultViewClose.getPhotos());

        // 结案反馈图片
        mJieanGrid = (ImageGridView) view.findViewById(R.id.gv_photo);
        // Opening this pane discards photos taken on another pane: the three lists are recreated
        // holding only the add-photo tile.
        mPicNameList = new ArrayList<String>();
        mPicMaps = new ArrayList<Bitmap>();
        mPicCamera = new ArrayList<PhotoInfo>();
        mPicMaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.add_photo));
        mImageAd = new ImageAdapter(this, mPicMaps);
        mImageAd.setAction(this);
        mImageAd.setIsShow(false);
        mJieanGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mJieanGrid.setAdapter(mImageAd);
        mJieanGrid.setOnItemClickListener(onItemClickView);
        mJieanGrid.setOnItemLongClickListener(onLongItemClick);
    }

    /**
     * 反馈
     */
    private void initFankuiView() {
        mEventDealContain.removeAllViews();
        View view = View.inflate(this, R.layout.layout_fankui, null);
        mEventDealContain.addView(view);
        // The confirm row shows only for "ACTIVITI", matching sendEventFeedback, which adds isTrue
        // only in that case.
        if (mEventVersion.equals("ACTIVITI")) {
            view.findViewById(R.id.confirm_ll).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.confirm_ll).setVisibility(View.GONE);
        }
        // confirmRb is read on every feedback submit, even while its row is hidden; its value is
        // only sent when the version test passes.
        confirmRb = (RadioButton) view.findViewById(R.id.yes_rb);
        btnFankui = (Button) view.findViewById(R.id.btn_fankui);
        mFeedbackContent = (EditText) view.findViewById(R.id.edt_paidan_content);
        mBtnFankuiCancel = view.findViewById(R.id.btn_fankui_cancel);
        EditTextUtil.addTextChangedListener(mFeedbackContent, this);

        // 反馈图片
        mFeedbackGrid = (ImageGridView) view.findViewById(R.id.gv_photo);
        // Same reset as the close pane: any earlier photos are dropped and the lists restart with
        // the add-photo tile.
        mPicNameList = new ArrayList<String>();
        mPicMaps = new ArrayList<Bitmap>();
        mPicCamera = new ArrayList<PhotoInfo>();
        mPicMaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.add_photo));
        mImageAd = new ImageAdapter(this, mPicMaps);
        mImageAd.setAction(this);
        mImageAd.setIsShow(false);
        mFeedbackGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mFeedbackGrid.setAdapter(mImageAd);
        mFeedbackGrid.setOnItemClickListener(onItemClickView);
        mFeedbackGrid.setOnItemLongClickListener(onLongItemClick);

        btnFankui.setOnClickListener(onClick);
        mBtnFankuiCancel.setOnClickListener(onClick);
    }

    /**
     * 批示
     */
    private void initPishiView() {
        mEventDealContain.removeAllViews();
        View view = View.inflate(this, R.layout.layout_eventinstruction, null);
        mEventDealContain.addView(view);
        // Found through the activity after the pane is attached, as in the other panes built this
        // way.
        mCommentContent = (EditText) findViewById(R.id.comment_content);
        mBtnPishiCancel = (Button) findViewById(R.id.btn_pishi_cancel);
        EditTextUtil.addTextChangedListener(mCommentContent, this);
        mCommentBtn = (Button) findViewById(R.id.comment_btn);
        mCommentBtn.setOnClickListener(onClick);

        mBtnPishiCancel.setOnClickListener(onClick);
    }

    /**
     * 确认
     */
    private void initQuerenView() {
        mEventDealContain.removeAllViews();
        View view = View.inflate(this, R.layout.layout_eventconfrim, null);
        mEventDealContain.addView(view);
        mConfirmContent = (EditText) findViewById(R.id.confirm_content);
        mConfirmBtn = (ImageView) findViewById(R.id.iv_confirm);
        mConfirmBtn.setOnClickListener(onClick);
    }

    /**
     * 驳回
     */
    private void initHuituiView() {
        mEventDealContain.removeAllViews();
        View view = View.inflate(this, R.layout.layout_eventhuitui, null);
        mEventDealContain.addView(view);
        mHuituiContent = (EditText) findViewById(R.id.huitui_content);
        mHuituiBtn = (ImageView) findViewById(R.id.iv_huitui);
        mHuituiBtn.setOnClickListener(onClick);
    }

    /**
     * 日志
     */
    private void initRizhiView() {
        // mTachesContain is reused, so it is re-attached rather than rebuilt; removeAllViews first
        // detaches it from the previous attach, since a view can have only one parent and adding
        // it again would throw.
        mEventDealContain.removeAllViews();
        mEventDealContain.addView(mTachesContain);
    }

    /**
     * 上级批示
     */
    private void initShangjiPishiView() {
        mEventDealContain.removeAllViews();
        mEventDealContain.addView(mShangjiPishiContain);
    }

    /**
     * Dispatches on request code alone. A gallery pick goes to the crop screen, a camera shot is
     * scaled from the file named by mNamePic, a crop result is added from its returned bitmap, and
     * code 233 goes to the close pane's multi-pick view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case BaseConstant.PHOTOZOOMQUESTCODE:
                startPhotoZoom(data.getData());
                break;
            case BaseConstant.PHOTOINTENTREQUESTCODE:
                startPhotoZoom(Config.CameraSavePath + mNamePic + ".jpg");
                break;
            case BaseConstant.PHOTORESOULTQUESTCODE:
                // A crop that returns no Intent adds nothing.
                if (data != null) {
                    setPicToView(data);
                }
                break;
            case 233:
                mMultiPickResultViewClose.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Each tab id maps to one pane builder; checking a tab rebuilds its pane, so text typed in the
     * previous pane is lost.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup arg0, int id) {
            switch (id) {
                case R.id.radio_0:
                    initShangjiPishiView();
                    break;
                case R.id.radio_1:
                    initPaidanView();
                    break;
                case R.id.radio_2:
                    initShangbaoView();
                    break;
                case R.id.radio_3:
                    initJieanView();
                    break;
                case R.id.radio_4:
                    initFankuiView();
                    break;
                case R.id.radio_5:
                    initQuerenView();
                    break;
                case R.id.radio_6:
                    initPishiView();
                    break;
                case R.id.radio_7:
                    initRizhiView();
                    break;
                case R.id.radio_weiban:
                    initWeibanView();
                    break;
                case R.id.radio_huitui:
                    initHuituiView();
                    break;

            }

        }
    };

    /**
     * Multipart POST of key, user id, event id and trimmed content, plus one "files" part per
     * photo taken. Success is any non-empty response containing lowercase "success", and it is
     * reported through the handler like the other actions, which then closes the screen.
     */
    private void sendEventFeedback() {
        String key = app.getLoginUser().getKey();
        String id = app.getLoginUser().getId();
        String content = mFeedbackContent.getText().toString().trim();
        // isTrue is "1" only when the yes button is checked; every other state sends "0".
        String confirm = (confirmRb.isChecked()) ? "1" : "0";
        String url = Config.HOST_URLs + "/event/feedback";
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", key);
        params.addBodyParameter("userid", id);
        params.addBodyParameter("eventid", event.getId());
        params.addBodyParameter("content", content);
        if (mEventVersion.equals("ACTIVITI")) {
            params.addBodyParameter("isTrue", confirm);
        }
        // mPicNameList holds base names without an extension, so ".jpg" is appended; parts go out
        // in the order the photos were taken.
        for (int i = 0; i < mPicNameList.size(); i++) {
            params.addBodyParameter(new String("files"), getPhotoFile(mPicNameList.get(i) + ".jpg"),
                    "image/jpg");
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // No handler message is sent on this path, so the dialog is hidden here directly.
                error.printStackTrace();
                Toast.makeText(EventDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                hideWaitDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> respInfo) {
                Message msg = mHandler.obtainMessage();
                // respInfo.result is read only after the null check on respInfo; an empty body
                // counts as failure.
                if (null != respInfo && respInfo.result.length() > 0) {
                    if (respInfo.result.contains("success")) {
                        msg.what = EventDetailHandler.HANDLASUCCESS;
                    } else {
                        msg.what = EventDetailHandler.HANDLEFAIED;
                    }
                } else {
                    msg.what = EventDetailHandler.HANDLEFAIED;
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * GET on the report endpoint, run on ToolUtil's executor off the main thread. Content is
     * URL-encoded while user and event ids go in as they are. Any non-empty response containing
     * "Success" with a capital S counts as success.
     */
    private void sendEventReport() {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                String uid = user.getId();
                String content = mReportContent.getText().toString().trim();
                String requestResult = ToolUtil.getWebGetData(Config.HOST_URLs3 + "/eventMgr/v1" + "/event" + "/report?" +
                        "userId=" + uid + "&eventId=" + event.getId() + "&resultDesc=" + encodeParam(content));
                Message msg = mHandler.obtainMessage();
                if (null != requestResult && requestResult.length() > 0) {
                    if (requestResult.contains("Success")) {
                        msg.what = EventDetailHandler.HANDLASUCCESS;
                    } else {
                        msg.what = EventDetailHandler.HANDLEFAIED;
                    }
                } else {
                    msg.what = EventDetailHandler.HANDLEFAIED;
                }
                mHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Same request shape and result test as sendEventReport, against the confirm endpoint; the
     * user id comes from app.getLoginUser() instead of user.
     */
    private void sendEventConfirm() {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                String uid = app.getLoginUser().getId();
                String content = mConfirmContent.getText().toString().trim();
                String requestResult = ToolUtil.getWebGetData(Config.HOST_URLs3 + "/eventMgr/v1" + "/event" + "/confirm?" +
                        "userId=" + uid + "&eventId=" + event.getId() + "&resultDesc=" + encodeParam(content));
                Message msg = mHandler.obtainMessage();
                if (null != requestResult && requestResult.length() > 0) {
                    if (requestResult.contains("Success")) {
                        msg.what = EventDetailHandler.HANDLASUCCESS;
                    } else {
                        msg.what = EventDetailHandler.HANDLEFAIED;
                    }
                } else {
                    msg.what = EventDetailHandler.HANDLEFAIED;
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Loads the history log. The message code is fixed to GETTACHESSUCEESS before the request, so
     * a failure, bad JSON or a resCode other than 1 all end with the same message and an empty or
     * partial list, which the handler shows as "暂无日志" when empty.
     */
    private void getEventTaches() {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                msg.what = EventDetailHandler.GETTACHESSUCEESS;
                String requestResult = ToolUtil.getWebGetData(Config.HOST_URLs3 + "/eventMgr/v1" + "/event" + "/getHistory?" +
                        "eventId=" + event.getId());
                try {
                    // A response equal to "failure" is skipped; anything else is parsed as JSON
                    // holding resCode and a data array.
                    if (!"failure".equals(requestResult)) {
                        JSONObject jo = new JSONObject(requestResult);
                        int resCode = jo.optInt("resCode");
                        if (resCode == 1) {
                            JSONArray array = jo.getJSONArray("data");
                            // Each array entry maps eventstatus, taskName, handler and
                            // taskCreateTime onto one EventTache; missing keys become empty
                            // strings through optString, and the department is set to empty.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject temp = array.getJSONObject(i);
                                String tacheStatus = temp.optString("eventstatus");
                                String tacheContent = temp.optString("taskName");
                                String tacheHandler = temp.optString("handler");
                                String taskCreateTime = temp.optString("taskCreateTime");

                                EventTache tach = new EventTache();
                                tach.setContent(tacheContent);
                                tach.setHandler(tacheHandler);
                                tach.setFinaltime(taskCreateTime);
                                tach.setStatus(tacheStatus);
                                tach.setHandlerdept("");
                                mEventTachList.add(tach);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent on every path, so the log pane is always built, even after a parse error.
                mHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Closes the event by GET with the encoded description. Success is reported as
     * CLOSEEVENTSUCEESS rather than HANDLASUCCESS, so the handler chains sendEventJieanFujian to
     * upload the close photos before the screen closes.
     */
    private void sendEventOver() {

        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {

                String content = mOverContent.getText().toString().trim();
                String requestResult = ToolUtil.getWebGetData(Config.HOST_URLs3 +  "/eventMgr/v1" + "/event"    + "/close?" + "eventId="
                        + event.getId() + "&resultDesc="  + encodeParam(content));

                Message msg = mHandler.obtainMessage();
                if (null != requestResult && requestResult.length() > 0) {
                    if (requestResult.contains("Success")) {
                        msg.what = EventDetailHandler.CLOSEEVENTSUCEESS;
                    } else {
                        msg.what = EventDetailHandler.HANDLEFAIED;
                    }
                } else {
                    msg.what = EventDetailHandler.HANDLEFAIED;
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Uploads the photos picked in the close pane as multipart "files" parts with tacheId "1";
     * this upload's own success, a response containing "Success", is what closes the screen. With
     * no photos the request still goes out with just the two fields.
     */
    private void sendEventJieanFujian() {

        String url = Config.HOST_URLs3 + "/eventMgr/v1/event/uploadFiles";
        RequestParams params = new RequestParams();
        params.addBodyParameter("eventId", event.getId());
        params.addBodyParameter("tacheId", "1");

        for (int i = 0; i < mMultiPickResultViewClose.getPhotos().size(); i++) {
            String fileName = mMultiPickResultViewClose.getPhotos().get(i);
            // Entries of getPhotos() are used as file paths and wrapped in File as they are.
            params.addBodyParameter(new String("files"), new File(fileName),
                    "image/jpg");
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();
                Toast.makeText(EventDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                hideWaitDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> respInfo) {
                Message msg = mHandler.obtainMessage();
                if (null != respInfo && respInfo.result.length() > 0) {
                    if (respInfo.result.contains("Success")) {
                        msg.what = EventDetailHandler.HANDLASUCCESS;

                    } else {
                        msg.what = EventDetailHandler.HANDLEFAIED;
                    }
                } else {
                    msg.what = EventDetailHandler.HANDLEFAIED;
                }

                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Rollback follows the report pattern: an encoded description, a "Success" substring test,
     * then HANDLASUCCESS or HANDLEFAIED.
     */
    private void sendEventHuitui() {

        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {

                String content = mHuituiContent.getText().toString().trim();
                String requestResult = ToolUtil.getWebGetData(Config.HOST_URLs3 +  "/eventMgr/v1"
                        + "/event" + "/rollback?" + "eventId="
                        + event.getId() + "&resultDesc=" + encodeParam(content));
                Message msg = mHandler.obtainMessage();
                if (null != requestResult && requestResult.length() > 0) {
                    if (requestResult.contains("Success")) {
                        msg.what = EventDetailHandler.HANDLASUCCESS;
                    } else {
                        msg.what = EventDetailHandler.HANDLEFAIED;
                    }
                } else {
                    msg.what = EventDetailHandler.HANDLEFAIED;
                }
                mHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Sends the order to the picked person by GET. Unlike report and close, success is decided by
     * parsing JSON and requiring resCode 1; unparsable text becomes HANDLEFAIED through the catch.
     * The click handler does not start it while mEventPeoplePaidan is null.
     */
    private void sendEventPaidan() {

        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {

                String id = user.getId();
                String content = mPaiDanContent.getText().toString().trim();
                // handlerIds carries a single id, that of the picked person.
                String requestResult = ToolUtil.getWebGetData(Config.HOST_URLs3 + "/eventMgr/v1/event/sendOrder?" +
                        "eventId=" + event.getId() + "&userId=" + id + "&handlerIds=" + mEventPeoplePaidan.getId() + "&resultDesc=" + encodeParam(content));
                Message msg = mHandler.obtainMessage();
                try {
                    if (null != requestResult && requestResult.length() > 0) {
                        JSONObject jo = new JSONObject(requestResult);
                        int resCode = jo.optInt("resCode");
                        if (resCode == 1) {
                            msg.what = EventDetailHandler.HANDLASUCCESS;
                        } else {
                            msg.what = EventDetailHandler.HANDLEFAIED;
                        }
                    } else {
                        msg.what = EventDetailHandler.HANDLEFAIED;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    msg.what = EventDetailHandler.HANDLEFAIED;
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Same as sendEventPaidan, but it sends the Weiban pick and content to the delegate endpoint.
     */
    private void sendEventWeiban() {

        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {

                String id = user.getId();
                String content = mWeibanContent.getText().toString().trim();
                // mEventPeopleWeiban is checked for null in the click handler before this request
                // is started.
                String requestResult = ToolUtil.getWebGetData(Config.HOST_URLs3 + "/eventMgr/v1/event/delegate?" +
                        "eventId=" + event.getId() + "&userId=" + id + "&handlerIds=" + mEventPeopleWeiban.getId() + "&resultDesc=" + encodeParam(content));
                Message msg = mHandler.obtainMessage();

                try{
                    if (null != requestResult && requestResult.length() > 0) {
                        JSONObject jo = new JSONObject(requestResult);
                        int resCode = jo.optInt("resCode");
                        if (resCode == 1) {
                            msg.what = EventDetailHandler.HANDLASUCCESS;
                        } else {
                            msg.what = EventDetailHandler.HANDLEFAIED;
                        }
                    } else {
                        msg.what = EventDetailHandler.HANDLEFAIED;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    msg.what = EventDetailHandler.HANDLEFAIED;
                }
                mHandler.sendMessage(msg);
            }
        });

    }

    // 智能处理
    private void sendEventChuliZhineng() {
        // The message defaults to HANDLECHUFAFEEDBACK, which the handler shows as a failure toast;
        // it becomes HANDLASUCCESS only when the JSON result field equals "success". This action
        // shows no wait dialog.
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                msg.what = EventDetailHandler.HANDLECHUFAFEEDBACK;

                String key = app.getLoginUser().getKey();
                String requestResult = ToolUtil.getWebGetData(Config.HOST_URLs + "/event"
                        + "/completeDuty?key=" + key + "&eventId=" + event.getId());

                try {
                    if (!"failure".equals(requestResult)) {
                        JSONObject jo = new JSONObject(requestResult);
                        // getString throws when result is missing; the catch then leaves the
                        // default failure code.
                        String result = jo.getString("result");
                        if ("success".equals(result)) {
                            msg.what = EventDetailHandler.HANDLASUCCESS;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 批示
     */
    private void sendEventInstruction() {

        // POST with a form-encoded body in which only content is URL-encoded. Success needs
        // lowercase "success" in a non-empty response, after which the handler closes the screen.
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {

                String key = user.getKey();
                String userid = user.getId();
                String content = mCommentContent.getText().toString().trim();
                String requestResult = ToolUtil.getWebPostData(
                        Config.HOST_URLs + "/event" + "/doInstruction",
                        "key=" + key + "&userid=" + userid + "&eventid=" + event.getId()
                                + "&content=" + encodeParam(content));
                Message msg = mHandler.obtainMessage();
                if (null != requestResult && requestResult.length() > 0) {
                    if (requestResult.contains("success")) {
                        msg.what = EventDetailHandler.HANDLASUCCESS;
                        EventComment commentEvent = new EventComment();
                        commentEvent.setContent(content);
                        commentEvent.setTime(DateUtil.formatDate(AppTimeHelper.get().nowInMillis(), "yyyy-MM-dd HH:mm:ss"));
                    } else {
                        msg.what = EventDetailHandler.HANDLEFAIED;
                    }
                } else {
                    msg.what = EventDetailHandler.HANDLEFAIED;
                }
                mHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Long-press on any tile except the last, which is the add-photo tile, asks whether to delete
     * that photo. It returns false, reporting the long-press as not consumed.
     */
    AdapterView.OnItemLongClickListener onLongItemClick = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
            if (position != mPicMaps.size() - 1) {
            new AlertDialog.Builder(EventDetailActivity.this)
                    .setTitle(R.string.daily_hint)
                    .setMessage(R.string.istodeletephoto)
                    .setPositiveButton(R.string.daily_dialog_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // mPicCamera and mPicMaps share indexes for taken photos, so both
                                // lose the same position; the name list loses it only when the
                                // position falls inside it.
                                mPicCamera.remove(position);
                                mPicMaps.remove(position);
                                if (position < mPicNameList.size()) {
                                    mPicNameList.remove(position);
                                }
                                mImageAd.notifyDataSetChanged();
                            }
                        }).setNegativeButton(R.string.daily_dialog_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
            return false;
        }
    };

    // 照片的点击事件处理
    AdapterView.OnItemClickListener onItemClickView = new AdapterView.OnItemClickListener() {
        // With six entries, five photos plus the add tile, any tap shows the limit toast. Below
        // that only a tap on the last tile opens the camera choice; e.g. with 3 photos the size is
        // 4 and position 3 opens it.
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            Environment.getExternalStorageState();
            if (mPicMaps.size() == 6) {
                Toast.makeText(EventDetailActivity.this, "最多拍摄5张照片!",
                        Toast.LENGTH_SHORT).show();
            } else if (position == mPicMaps.size() - 1) {
                showPhtoes();
            }
        }
    };

    /**
     * Opens the full-screen viewer on the before-handling attachment URLs at the tapped position;
     * the cast works because initView creates mImageName as an ArrayList.
     */
    AdapterView.OnItemClickListener onGridItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            Intent intent = new Intent(EventDetailActivity.this, ShowPhotoActivity.class);
            intent.putExtra("__flag__", position);
            intent.putStringArrayListExtra("data", (ArrayList<String>)mImageName);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_from_left);
        }
    };

    /**
     * Same as onGridItemClick but for the after-handling URLs in mEventDealName, also created as
     * an ArrayList in initView.
     */
    AdapterView.OnItemClickListener onDealItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            Intent intent = new Intent(EventDetailActivity.this, ShowPhotoActivity.class);
            intent.putExtra("__flag__", position);
            intent.putStringArrayListExtra("data", (ArrayList<String>)mEventDealName);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_from_left);
        }
    };

    /**
     * One listener serves every clickable control of the screen and its panes, dispatching on view
     * id. Submit cases check their input, show the wait dialog and start the request; a failed
     * check returns after a toast.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.btn_back:
                    finishActivity();
                    break;
                case R.id.iv_huitui: {
                    showWaitDialog();
                    sendEventHuitui();
                    break;
                }
                case R.id.btn_fankui: {
                    // Feedback needs non-blank text and at least one photo, either taken here
                    // (mPicCamera) or already on the event as deal images.
                    if (TextUtils.isEmpty(mFeedbackContent.getText().toString().trim())) {
                        Toast.makeText(EventDetailActivity.this, R.string.daily_content_isnull, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (mPicCamera.size() == 0 && (null == event.getDealImages() || event.getDealImages().size() == 0)) {
                        Toast.makeText(EventDetailActivity.this, R.string.event_no_photo, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showWaitDialog();
                    sendEventFeedback();
                    break;
                }
                case R.id.btn_fankui_cancel:
                    mFeedbackContent.setText("");
                    break;
                case R.id.btn_pishi_cancel:
                    mCommentContent.setText("");
                    break;
                case R.id.iv_report: {
                    if (TextUtils.isEmpty(mReportContent.getText().toString().trim())) {
                        Toast.makeText(EventDetailActivity.this, R.string.daily_content_isnull, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Report, close and instruction also check the network before the dialog is
                    // shown.
                    if (!app.isConnected()) {
                        Toast.makeText(EventDetailActivity.this, R.string.dlg_msg_network_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    showWaitDialog();
                    sendEventReport();
                    break;
                }
                case R.id.iv_close: {
                    if (TextUtils.isEmpty(mOverContent.getText().toString().trim())) {
                        Toast.makeText(EventDetailActivity.this, R.string.daily_content_isnull, Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (!app.isConnected()) {
                        Toast.makeText(EventDetailActivity.this, R.string.dlg_msg_network_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    showWaitDialog();
                    sendEventOver();
                    break;
                }
                case R.id.iv_confirm: {
                    if (TextUtils.isEmpty(mConfirmContent.getText().toString().trim())) {
                        Toast.makeText(EventDetailActivity.this, R.string.daily_content_isnull, Toast.LENGTH_LONG).show();
                        return;
                    }
                    showWaitDialog();
                    sendEventConfirm();
                    break;
                }
                case R.id.iv_weiban:
                    if (null == mEventPeopleWeiban) {
                        Toast.makeText(EventDetailActivity.this, "请选择委办人员", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showWaitDialog();
                    sendEventWeiban();
                    break;
                // Each time the region picker opens it is given the Paidan listener, and the
                // people picker is hidden so only one picker shows.
                case R.id.edt_region:
                case R.id.ll_region:
                    mRegionChooseFragment.show();
                    mRegionChooseFragment.setOnSelectedListener(onRegionSelectedDispatchListener);
                    mPeopleChooseFragment.hide();
                    break;
                case R.id.edt_chairman:
                case R.id.ll_1:
                    // The people picker only opens once the region field has text; the shared
                    // picker then gets the Paidan listener so a pick lands in mEventPeoplePaidan.
                    if (Strings.isNullOrEmptyOrZero(mEtPaidanRegion.getText().toString())) {
                        ToastUtils.show(EventDetailActivity.this, "请先选择行政区域");
                        break;
                    }
                    mPeopleChooseFragment.show();
                    mPeopleChooseFragment.setOnSelectedListener(onPeopleSelectedDispatchListener);
                    mRegionChooseFragment.hide();
                    break;

                // The Weiban region choice uses the delegate-level picker, whose listener was set
                // once in initView.
                case R.id.edt_region_weiban:
                case R.id.ll_region_weiban:
                    mDelegateLevelFragment.show();
                    mRegionChooseFragment.hide();
                    mPeopleChooseFragment.hide();
                    break;
                case R.id.edt_chairman_weiban:
                case R.id.ll_weiban_people:
                    // Same guard as for Paidan, on the Weiban region field; the shared picker gets
                    // the Weiban listener.
                    if (Strings.isNullOrEmptyOrZero(mEtWeibanRegion.getText().toString())) {
                        ToastUtils.show(EventDetailActivity.this, "请先选择行政区域");
                        break;
                    }
                    mPeopleChooseFragment.show();
                    mPeopleChooseFragment.setOnSelectedListener(onPeopleSelectedDelegateListener);
                    mRegionChooseFragment.hide();
                    break;
                case R.id.iv_paidan:
                    // A Paidan submit needs a picked person; a chosen region alone is not enough.
                    if (null == mEventPeoplePaidan) {
                        Toast.makeText(EventDetailActivity.this, "请选择派单人员", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showWaitDialog();
                    sendEventPaidan();
                    break;
                case R.id.btn_zhinengCl:
                    // Runs without the wait dialog; the handler still reports the outcome with a
                    // toast.
                    sendEventChuliZhineng();
                    break;

                case R.id.event_reach:
                    reachChooseFragment.show();
                    break;
                case R.id.comment_btn:
                    if (TextUtils.isEmpty(mCommentContent.getText().toString().trim())) {
                        Toast.makeText(EventDetailActivity.this, R.string.daily_content_isnull, Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (!app.isConnected()) {
                        Toast.makeText(EventDetailActivity.this, R.string.dlg_msg_network_error, Toast.LENGTH_LONG).show();
                        return;
                    }

                    showWaitDialog();
                    sendEventInstruction();
                    break;
            }
        }
    };
    //派单区域选择回调
    private CommonPickerFragment.OnSelectedListener onRegionSelectedDispatchListener = new CommonPickerFragment.OnSelectedListener() {
        @Override
        public void onSelected(int position) {
            // With no regions loaded the picker has no labels, so a pick is ignored.
            if (mAdminRegionPaidanList.size() == 0) return;
            mAdminRegionPaidan = mAdminRegionPaidanList.get(position);
            mEtPaidanRegion.setText(mAdminRegionPaidan.getAreaName());

            // Changing region resets the chosen person's label and empties the people picker until
            // the new list arrives as DataHelperNew.GET_EVENT_PEOPLEPAIDAN. mEventPeoplePaidan is
            // cleared as well.
            mEventPeoplePaidan = null;
            mEtPaidanPeople.setText("请选择派单对象");
            mPeopleChooseFragment.initData(new String[]{});
            // Requests the chosen region's people with a fixed second argument; the reply is
            // handled under DataHelperNew.GET_EVENT_PEOPLEPAIDAN.
            DataHelperNew.getPaidanPeople(mHandler.obtainMessage(), mAdminRegionPaidan.getId(), "fca74e7d677111e7968ef01fafcf3a37");

        }
    };
    //派单人员选择回调
    private CommonPickerFragment.OnSelectedListener onPeopleSelectedDispatchListener = new CommonPickerFragment.OnSelectedListener() {
        @Override
        public void onSelected(int position) {
            // The list can be empty while a new region's people are still loading; a pick then
            // does nothing.
            if (mPeopleListPaidan.size() == 0) {
                return;
            }
            mEventPeoplePaidan = mPeopleListPaidan.get(position);
            mEtPaidanPeople.setText(mEventPeoplePaidan.getName());
        }
    };
    //委办区域选择回调
    private CommonPickerFragment.OnSelectedListener onRegionSelectedDelegateListener = new CommonPickerFragment.OnSelectedListener() {
        // Resets the Weiban pick and the people picker first, then loads people for the chosen
        // scope. Level 1 or 2 users have one option and always query their own region; others
        // query a fixed region code for position 0 and their own region for position 1. Replies
        // are handled under GET_EVENT_PEOPLEWEIBAN.
        @Override
        public void onSelected(int position) {
            mEtWeibanPeople.setText("请选择委办对象");
            mEventPeopleWeiban = null;
            mPeopleChooseFragment.initData(new String[]{});
            if (user.getUserLevel() == 1 || user.getUserLevel() == 2) {
                mEtWeibanRegion.setText(mDelegateLevelType2[position]);
                DataHelperNew.getWeibanPeople(mHandler.obtainMessage(), user.getRegionId(), "cb0a5c20b4b811e88338fa163e29a9e1,b0fd96d8a54e4f0fab16d27199888107");
            } else {
                mEtWeibanRegion.setText(mDelegateLevelType1[position]);
                if (position == 0) {
                    DataHelperNew.getWeibanPeople(mHandler.obtainMessage(), "120100000000", "cb0a5c20b4b811e88338fa163e29a9e1,b0fd96d8a54e4f0fab16d27199888107");
                } else if (position == 1) {
                    DataHelperNew.getWeibanPeople(mHandler.obtainMessage(), user.getRegionId(), "cb0a5c20b4b811e88338fa163e29a9e1,b0fd96d8a54e4f0fab16d27199888107");

                }

            }

        }
    };
    //委办人员选择回调
    private CommonPickerFragment.OnSelectedListener onPeopleSelectedDelegateListener = new CommonPickerFragment.OnSelectedListener() {
        @Override
        public void onSelected(int position) {
            // Ignores picks while the Weiban list is empty, e.g. before the first reply arrives.
            if (mPeopleListWeiban.size() == 0)
                return;
            mEventPeopleWeiban = mPeopleListWeiban.get(position);
            mEtWeibanPeople.setText(mEventPeopleWeiban.getName());
        }
    };


    /**
     * URL-encodes s as UTF-8 for query strings, e.g. "a b&c" becomes "a+b%26c" and each non-ASCII
     * character becomes several %XX bytes. UTF-8 support is required of every Java platform, so
     * the fallback returning s unencoded is not reached in practice.
     */
    private static String encodeParam(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    //隐藏等待框
    protected void hideWaitDialog() {
        // Does nothing when no dialog exists or it is not showing, which lets the handler call it
        // for every message.
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    /**
     * 选择拍照
     */
    public void showPhtoes() {
        // Only the first item acts; "取消" matches no case and just closes the list.
        String[] item = {"拍照", "取消"};
        AlertDialog dialog = new AlertDialog.Builder(EventDetailActivity.this)
                .setItems(item, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // The current time in milliseconds names the file and is kept in
                                // mNamePic so the camera result and the handler find the same
                                // file.
                                mNamePic = ""
                                        + AppTimeHelper.get().nowInMillis();
                                String PATH = Config.CameraSavePath
                                        + mNamePic + ".jpg";
                                photoFile = new File(PATH);
                                // Missing parent folders are created so the camera app can write
                                // to the path.
                                if (!photoFile.getParentFile().exists()) {
                                    photoFile.getParentFile().mkdirs();
                                }
                                Uri imageUri = Uri.fromFile(photoFile);
                                Intent openCameraIntent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                openCameraIntent.putExtra(
                                        MediaStore.EXTRA_OUTPUT, imageUri);
                                startActivityForResult(openCameraIntent,
                                        10002);
                                break;
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * Asks a crop screen to return the cropped bitmap inline through "return-data"; the result
     * comes back under PHOTORESOULTQUESTCODE to setPicToView.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("return-data", true);
        startActivityForResult(intent, BaseConstant.PHOTORESOULTQUESTCODE);
    }

    /**
     * Loads a scaled copy of the captured file and passes it to the handler as GETCAMERASUCCESS in
     * the "pic_bitmap" extra; a null path or a bitmap that fails to load adds nothing.
     */
    public void startPhotoZoom(String path) {
        if (path != null) {
            photo = ToolUtil.getScaleBitmap(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (photo != null) {
                photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                Message msg = mHandler.obtainMessage();
                msg.what = EventDetailHandler.GETCAMERASUCCESS;
                Bundle bundle = new Bundle();
                bundle.putParcelable("pic_bitmap", photo);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Takes the bitmap from the crop result's "data" extra and posts it the same way as
     * startPhotoZoom(String).
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            Message msg = mHandler.obtainMessage();
            msg.what = EventDetailHandler.GETCAMERASUCCESS;
            Bundle bundle = new Bundle();
            bundle.putParcelable("pic_bitmap", photo);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Shows the shared dialog and starts a timer thread that sleeps one second 31 times, about 31
     * seconds. If the dialog is still showing then, it posts HANDLETIMEOUT; the handler's
     * hideWaitDialog call closes the dialog before the timeout toast. An interrupt only cuts one
     * sleep short, so the count still reaches 31.
     */
    private void showWaitDialog() {
        if (mDialog == null)
            mDialog = Dialogs.createProgressDialog(this,
                    "数据提交中, 请稍后...");
        mDialog.show();

        new Thread() {
            @Override
            public void run() {
                int time = 0;
                while (time < 31) {
                    ++time;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                if (time == 31) {
                    if (mDialog != null && mDialog.isShowing()) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = EventDetailHandler.HANDLETIMEOUT;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    @Override
    public void delImage(int pos) {
        // Removes the bitmap and the file name at pos and invalidates the grid, so the adapter
        // redraws from mPicMaps.
        mPicMaps.remove(pos);
        mPicNameList.remove(pos);
        mImageAd.notifyDataSetInvalidated();
    }

    /**
     * Static, holding the activity only weakly, so queued messages from worker threads and timers
     * don't keep a closed activity alive; messages that arrive after it is collected are dropped.
     * Its codes share one switch with INIT_OVER and DataHelperNew's codes, so all must differ.
     */
    static class EventDetailHandler extends Handler {
        static final int HANDLEFAIED = 1005;
        static final int HANDLASUCCESS = 1002;
        static final int GETTACHESSUCEESS = 1001;
        static final int CLOSEEVENTSUCEESS = 1003;
        static final int HANDLETIMEOUT = 10012;
        static final int GETCAMERASUCCESS = 10004;
        static final int HANDLECHUFAFEEDBACK = 1008;
        static final int GET_EVENT_ACCESSARY = 30011;

        private WeakReference<EventDetailActivity> mActivity;

        EventDetailHandler(EventDetailActivity activity) {
            mActivity = new WeakReference<EventDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EventDetailActivity context = mActivity.get();
            if (null == context)

                return;
            // Every message hides the wait dialog first, including replies to loads that never
            // showed one.
            context.hideWaitDialog();
            switch (msg.what) {
                // Builds the history pane: entries sorted by EventTache's natural order, anonymous
                // events get "匿名用户" as handler on entries whose status is null or "问题举报", views go
                // in at 0..n-1, and the title row is inserted at 0 above them. An empty list gets
                // a centred 60-pixel "暂无日志" row instead.
                case GETTACHESSUCEESS: {
                    for (int i = 0; i < context.mEventTachList.size(); i++) {
                        Collections.sort(context.mEventTachList);
                        EventTache tache = context.mEventTachList.get(i);
                        // 匿名举报时隐藏举报人
                        if (context.event.isAnonymity() && (tache == null
                                || tache.getStatus() == null || tache.getStatus().equals("问题举报"))) {
                            tache.setHandler("匿名用户");
                        }
                        View tacheView = context.getTachesView(tache);
                        context.mTachesContain.addView(tacheView, i);
                    }
                    if (context.mEventTachList.size() == 0) {
                        TextView emptyView = new TextView(context);
                        emptyView.setText("暂无日志");
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, 60);
                        emptyView.setGravity(Gravity.CENTER);
                        context.mTachesContain.addView(emptyView, params);
                    }
                    View topView = context.getLayoutInflater().inflate(R.layout.layout_event_detail_tache_top, null);
                    context.mTachesContain.addView(topView, 0);
                    break;
                }
                case HANDLEFAIED:
                    // Shows msg.obj, cast to String, as the toast text.
                    String result = (String) msg.obj;
                    Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                    break;
                case HANDLASUCCESS:
                    Toast.makeText(context, "处理成功!", Toast.LENGTH_LONG).show();
                    // Any successful action closes the screen.
                    context.finishActivity();
                    break;
                case CLOSEEVENTSUCEESS:
                    // The close succeeded; the photo upload runs next and its own result closes
                    // the screen. The dialog was just hidden above, so the upload runs without it.
                    context.sendEventJieanFujian();
                    break;
                case HANDLETIMEOUT:
                    Toast.makeText(context, "数据超时,稍后再试", Toast.LENGTH_LONG).show();
                    break;
                // Inserts the new bitmap just before the add-photo tile, e.g. [p1, add] becomes
                // [p1, p2, add], then appends the matching PhotoInfo, with the current location
                // and time, and the file name, keeping the three lists aligned. The bitmap is also
                // saved to the image cache under mNamePic and a media scan is requested for that
                // file.
                case GETCAMERASUCCESS: {

                    Bundle bun = msg.getData();
                    if (null == bun)
                        return;
                    Bitmap bitmapCamera = bun.getParcelable("pic_bitmap");
                    if (null != bitmapCamera) {
                        context.mPicMaps.add(context.mPicMaps.size() - 1, bitmapCamera);
                        context.mImageAd.notifyDataSetChanged();
                        PhotoInfo photoInfoCamera = new PhotoInfo();
                        photoInfoCamera.setLongitude(LocationHelper.strlonglat[0]);
                        photoInfoCamera.setLatitude(LocationHelper.strlonglat[1]);
                        photoInfoCamera.setImage(bitmapCamera);
                        photoInfoCamera.setCreatetime(DateUtil.formatDate(AppTimeHelper.get().nowInMillis(),
                                "yyyy-MM-dd HH:mm:ss"));
                        context.mPicCamera.add(photoInfoCamera);
                        context.mPicNameList.add(context.mNamePic);

                        // Any cached image with the same name is deleted before saving, so the new
                        // capture replaces it.
                        context.imageCache.deleteImage(context.mNamePic);
                        String path = ImageCache.convertIDtoFileName(context.mNamePic);
                        context.imageCache.saveBmpToSd(bitmapCamera, path);
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + Config.ImageCachePath + "/" + path)));
                    }
                    break;
                }
                case HANDLECHUFAFEEDBACK: {
                    ToastUtils.show(context, R.string.sting_failed);
                }
                break;
                case INIT_OVER:
                    context.initData();
                    break;
                case GET_EVENT_ACCESSARY:
                    // Only accessories of type 2 are collected: before-handling ones into
                    // mImageName and after-handling ones into mEventDealName. Each list with
                    // entries gets an ImageWebAdapter grid that opens the viewer on tap; an empty
                    // list hides its section. A failed reply leaves both sections as laid out.
                    if (DataHelperNew.isOk(msg)) {
                        EventAccessary eventAccessary = (EventAccessary) msg.obj;
                        List<EventAccessary.Accessory> beforeAccessory = eventAccessary.getBeforeAccessory();
                        List<EventAccessary.Accessory> afterAccessory = eventAccessary.getAfterAccessory();
                        if (null != beforeAccessory && beforeAccessory.size() > 0) {
                            for (int i = 0; i < beforeAccessory.size(); i++) {
                                if (beforeAccessory.get(i).getAccessorytype() == 2) {
                                    context.mImageName.add(beforeAccessory.get(i).getAccessoryurl());
                                }
                            }
                        }
                        if (null != afterAccessory && afterAccessory.size() > 0) {
                            for (int i = 0; i < afterAccessory.size(); i++) {
                                if (afterAccessory.get(i).getAccessorytype() == 2) {
                                    context.mEventDealName.add(afterAccessory.get(i).getAccessoryurl());
                                }
                            }
                        }

                        if (null != context.mEventDealName && context.mEventDealName.size() > 0) {
                            ImageWebAdapter adapter = new ImageWebAdapter(context, context.mEventDealName, context.options);
                            context.mEventDealImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
                            context.mEventDealImage.setAdapter(adapter);
                            context.mEventDealImage.setOnItemClickListener(context.onDealItemClick);
                        } else {
                            context.rlayoutDealPhoto.setVisibility(View.GONE);
                        }
                        if (null != context.mImageName && context.mImageName.size() > 0) {
                            ImageWebAdapter adapter = new ImageWebAdapter(context, context.mImageName, context.options);
                            context.mEventShowImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
                            context.mEventShowImage.setAdapter(adapter);
                            context.mEventShowImage.setOnItemClickListener(context.onGridItemClick);
                        } else {
                            context.rlayoutPlacePhoto.setVisibility(View.GONE);
                        }
                    }
                    break;
                case DataHelperNew.GET_EVENT_PEOPLEPAIDAN:
                    if (DataHelperNew.isOk(msg)) {
                        // The list is cleared even when the reply is empty, so a stale person
                        // can't be picked; the picker then keeps the empty labels set when the
                        // region changed.
                        context.mPeopleListPaidan.clear();
                        List<EventPeople> list = (List<EventPeople>) msg.obj;
                        if (null != list && list.size() > 0) {
                            context.mPeopleListPaidan.addAll(list);
                            String[] arr = new String[context.mPeopleListPaidan.size()];
                            for (int i = 0; i < context.mPeopleListPaidan.size(); i++)
                                arr[i] = context.mPeopleListPaidan.get(i).getName();
                            context.mPeopleChooseFragment.initData(arr);
                        }
                    }
                    break;
                case DataHelperNew.GET_EVENT_PEOPLEWEIBAN:
                    if (DataHelperNew.isOk(msg)) {
                        // Same as the Paidan reply, but both replies feed the one shared people
                        // picker, so whichever arrives last sets its labels.
                        context.mPeopleListWeiban.clear();
                        List<EventPeople> list = (List<EventPeople>) msg.obj;
                        if (null != list && list.size() > 0) {
                            context.mPeopleListWeiban.addAll(list);
                            String[] arr = new String[context.mPeopleListWeiban.size()];
                            for (int i = 0; i < context.mPeopleListWeiban.size(); i++)
                                arr[i] = context.mPeopleListWeiban.get(i).getName();
                            context.mPeopleChooseFragment.initData(arr);
                        }
                    }
                    break;
                case DataHelperNew.GET_EVENT_FUNCTION:
                    // Joins the names with ";" after each and builds the tabs; an empty or failed
                    // list leaves initFunction uncalled, so no tab gets checked.
                    if (DataHelperNew.isOk(msg)) {
                        List<String> list = (List<String>) msg.obj;
                        if (null != list && list.size() > 0) {
                            StringBuffer sb = new StringBuffer();
                            for (String s : list) {
                                sb.append(s).append(";");
                            }
                            context.mEventFunction = sb.toString();
                            context.initFunction();
                        }
                    }
                    break;
            }

        }
    }

    /**
     * Reuses the history row layout for a comment, showing name, time and content with the status
     * text hidden.
     */
    private View getCommentView(EventComment commentEvent) {
        View v = getLayoutInflater().inflate(R.layout.layout_eventtache, null);
        TextView nameTxt = (TextView) v.findViewById(R.id.tachname);
        TextView timeTxt = (TextView) v.findViewById(R.id.tachtime);
        TextView contentTxt = (TextView) v.findViewById(R.id.tachcontent);
        TextView tvTachStatus = (TextView) v.findViewById(R.id.tachstatus);
        tvTachStatus.setVisibility(View.GONE);
        nameTxt.setText(commentEvent.getUsername());
        timeTxt.setText(commentEvent.getTime());
        contentTxt.setText(commentEvent.getContent());
        return v;
    }


    /**
     * In "ACTIVITI" mode the row shows current and next handler and hides the status; otherwise it
     * shows the handler and the status. Empty content hides its text, and an empty time shows
     * "正在处理". getEventTaches sets the department to empty, so for its entries the next-handler
     * line shows only its label.
     */
    private View getTachesView(EventTache tache) {
        View v = getLayoutInflater().inflate(R.layout.layout_eventtache, null);
        TextView nameTxt = (TextView) v.findViewById(R.id.tachname);
        TextView timeTxt = (TextView) v.findViewById(R.id.tachtime);
        TextView contentTxt = (TextView) v.findViewById(R.id.tachcontent);
        //初始化新版本控件
        TextView handlerDept = (TextView) v.findViewById(R.id.next_handler_tv);
        TextView tvTachStatus = (TextView) v.findViewById(R.id.tachstatus);

        if (mEventVersion.equals("ACTIVITI")) {
            nameTxt.setText("当前处理人:" + tache.getHandler());
            handlerDept.setVisibility(View.VISIBLE);
            handlerDept.setText("下一处理人:" + tache.getHandlerdept());
            tvTachStatus.setVisibility(View.GONE);
        } else {
            nameTxt.setText(tache.getHandler());
            tvTachStatus.setVisibility(View.VISIBLE);
            tvTachStatus.setText(tache.getStatus());
            handlerDept.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(tache.getContent())) {
            contentTxt.setVisibility(View.GONE);
        } else {
            contentTxt.setText(tache.getContent());
        }
        timeTxt.setText(TextUtils.isEmpty(tache.getFinaltime()) ? "正在处理" : tache.getFinaltime());
        return v;
    }

    /**
     * 修改当前地图中心点的坐标
     *
     * @param longtitude 地图中心点经度
     * @param latitdue   地图中心点纬度
     */
    private void updateMapCenter(double longtitude, double latitdue) {
        // Centres without animation, then picks the resolution by user level: 1 gives 0.003115, 2
        // gives 0.000915, 3 gives 0.000115, 4 and 5 give 5.5e-05, and any other level 0.003115. A
        // smaller value covers less area, so higher levels start more zoomed in.
        Point center = new Point(longtitude, latitdue);
        mMapView.centerAt(center, false);
        switch (user.getUserLevel()) {
            case 1:
                mMapView.setResolution(0.003115);
                break;
            case 2:
                mMapView.setResolution(0.000915);
                break;
            case 3:
                mMapView.setResolution(0.000115);
                break;
            case 4:
                mMapView.setResolution(5.5e-05);
                break;
            case 5:
                mMapView.setResolution(5.5e-05);
                break;
            default:
                mMapView.setResolution(0.003115);
                break;
        }

    }

    /**
     * 显示所指定的地址的某个位置
     *
     * @param longtitude 经度
     * @param latitdue   纬度
     */
    private void showLocationOnMap(double longtitude, double latitdue) {
        // 清除所有的标记
        Layer.removeAll();
        // Only positive longitude and latitude count as a position, so 0 or negative values leave
        // the layer empty. The point is projected from WGS 1984 into the map's spatial reference,
        // centred with animation and zoomed to the minimum resolution.
        if (longtitude > 0 && latitdue > 0) {
            Point pt = new Point(longtitude, latitdue);
            pt = (Point) GeometryEngine.project(pt, Global.WGS1984, mMapView.getSpatialReference());
            if (pt != null) {
                mMapView.centerAt(pt, true);
                mMapView.setResolution(1.0728836059570312e-05);
            }
            // The marker uses the projected point and the drawable loaded in initView.
            Graphic mGraphic = new Graphic(pt, new PictureMarkerSymbol(mImage));
            Layer.addGraphic(mGraphic);
        }

    }
}
