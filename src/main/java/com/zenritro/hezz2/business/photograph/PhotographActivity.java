/*
 * Shows two lists of river photos, switched by a radio group: all photos filtered by a chosen
 * administrative region, and the user's own photos. Each fetch runs on ToolUtil.executorService,
 * turns the JSON reply into Photograph objects holding PhotoInfo images, and posts either the rows
 * or a failure code to mHandler. mHandler runs on the main thread and is the only code that
 * changes the lists and their adapters. It decides whether to replace or append rows from shared
 * state set just before each fetch: forward and myForward, mAllLoadNew, and the pair NewRegionID
 * and OldRegionID. Picking from the region popups, whose entries come from the local AdminRegion
 * table, triggers a reload. Pull-to-refresh, returning from AddPhotographActivity and the first
 * visit to the my tab trigger the other reloads.
 */
package com.zenritro.hezz2.business.photograph;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.AdminRegionAdapter;
import com.zenritro.hezz2.adapter.PhotographAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.AdminRegion;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.Photograph;
import com.zenritro.hezz2.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 河道信息 - 河道照片
 */
public class PhotographActivity extends BaseActivity implements AbsListView.OnScrollListener {

    /**
     * Request code for AddPhotographActivity. When any result comes back with this code,
     * onActivityResult reloads the list of the tab that is currently shown.
     */
    public static final int NEW_PHOTOGRAPH = 1001;

    /**
     * Codes the worker threads put in Message.what for mHandler to read. Each worker sets its
     * failure code first and switches to the completed code only after the whole reply has been
     * parsed.
     */
    private static final int GET_TAG_SUCCESS = 1003;            // 获得标签成功
    private static final int GET_TAG_FAILURE = 1004;            // 获得标签失败
    private static final int GET_PHOTOGRAPH_COMPLETED = 1001;   // 获得所有图片
    private static final int GET_PHOTOGRAPH_FAILURE = 1002;     // 获得所有照片失败
    private static final int GET_MYPHOTOGRAPH_COMPLETED = 1005; // 获得我的图片
    private static final int GET_MYPHOTOGRAPH_FAILURE = 1006;   // 获得我的照片失败

    /**
     * Passed to showRegionPopup to choose which of mCityRegion, mCountyRegion or mTownRegion, and
     * which label, a pick from the popup fills in.
     */
    private static final int REGION_TYPE_CITY = 2;              // 地区级别 city
    private static final int REGION_TYPE_COUNTY = 3;            // 地区级别 county
    private static final int REGION_TYPE_TOWN = 4;              // 地区级别 town

    private Button btnBack;                                     // 返回按钮

    private ImageView ivNew;                                    // 新建

    private ListView lvPhotograph;                              // 图片列表
    private ListView lvMyPhoto;                                 // 我的图片列表
    private RadioButton rgRegion;                               // 全部图片选项

    private int flag = 1;                                       // 按行政区查询区分 0：我的图片记录，1：所有图片记录
    private String id;                                          // 服务器返回json的id字段
    private String myId;                                        // 服务器返回json的id字段
    private Long updateLong = 0L;
    private Long myupdateLong = 0L;
    /**
     * When this is 1, a load of all photos replaces the list. When it is 0, the load
     * is appended, or replaces the list if the region has changed.
     */
    private int forward;                                        // 1：刷新时新数据插入列表顶部
    private int myForward;                                      // 1：刷新时新数据插入列表顶部
    private boolean hasData = true;
    private boolean hasMyData = true;


    /**
     * Set to true only by a pick in the region popup. It is cleared by pull-to-refresh on the all
     * tab and by onActivityResult, so only the load that follows a pick takes mHandler's
     * region-change branch.
     */
    private boolean mAllLoadNew = false; // 区域变化后，是否加载新的数据

    private RadioGroup rgPhoto;
    private SwipeRefreshLayout mSwipelayoutAll; // 刷新
    private SwipeRefreshLayout mSwipelayoutMy;  // 刷新

    /**
     * The region picker row. The tab listener shows it on the all tab and hides it on the my tab.
     */
    private LinearLayout RegionSelect;
    private RelativeLayout provinceRl, cityRl, countyRl, townRl, villageRl;// 5个级别的地区
    private TextView cityTv, countyTv, townTv; // 区域名称
    private AdminRegion mCityRegion, mCountyRegion, mTownRegion;// 根据区域选择获取信息
    /**
     * The region row drawn as selected. Each tap clears the old row's selected state before
     * replacing it, so at most one of the three rows is highlighted. initView points it at the
     * city row.
     */
    private View mCurView;

    /**
     * The region id sent with every fetch. It starts at the root code that the city query also
     * uses as parentCode.
     */
    private String NewRegionID = "120000000000";    // 默认为120000000000
    /**
     * The region whose photos photographListAll currently holds. It starts empty, so the first
     * load, which uses the root code, never matches and takes the replace path in mHandler.
     */
    private String OldRegionID = "";


    /**
     * 全部图片列表
     */
    private List<Photograph> photographListAll;
    /**
     * 我的图片列表
     */
    private List<Photograph> photographListMy;

    /**
     * 全部图片适配器
     */
    private PhotographAdapter photographAdapterAll;
    /**
     * 我的图片适配器
     */
    private PhotographAdapter photographAdapterMy;

    /**
     * 创建回调方式
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photograph);

        initView();
    }

    /***
     * 初始化
     */
    private void initView() {
        // mHandler only clears and refills these two list objects and then calls
        // notifyDataSetChanged on the adapter built from each one, so the fields must keep
        // pointing at the same lists.
        photographListAll = new ArrayList<>();
        photographListMy = new ArrayList<>();

        photographAdapterAll = new PhotographAdapter(this, photographListAll);
        photographAdapterMy = new PhotographAdapter(this, photographListMy);

        // The first load of all photos starts before the views below are looked up. This works
        // because the worker posts its result to mHandler, and the main thread cannot handle that
        // message until initView and onCreate have returned. With forward at 0, NewRegionID at the
        // root code and OldRegionID empty, that first result replaces the list and records the
        // root code as current.
        getPhotographFromServer();

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(onClick);
        ivNew = (ImageView) findViewById(R.id.iv_new);
        ivNew.setOnClickListener(onClick);

        //选择行政区域控件
        RegionSelect = (LinearLayout) findViewById(R.id.city_picker);
        provinceRl = (RelativeLayout) findViewById(R.id.province_rl);
        cityRl = (RelativeLayout) findViewById(R.id.city_rl);
        countyRl = (RelativeLayout) findViewById(R.id.county_rl);
        townRl = (RelativeLayout) findViewById(R.id.town_rl);
        villageRl = (RelativeLayout) findViewById(R.id.village_rl);

        // Only the city, county and town levels can be picked; the province and village rows are
        // hidden.
        provinceRl.setVisibility(View.GONE);
        villageRl.setVisibility(View.GONE);

        // All three rows share onRegionListener, which tells them apart by view id.
        cityRl.setOnClickListener(onRegionListener);
        countyRl.setOnClickListener(onRegionListener);
        townRl.setOnClickListener(onRegionListener);

        // 地区
        mCurView = findViewById(R.id.city_rl);

        // 市区县名称
        cityTv = (TextView) findViewById(R.id.city_tv);
        countyTv = (TextView) findViewById(R.id.county_tv);
        townTv = (TextView) findViewById(R.id.town_tv);

        //顶部选项
        rgPhoto = (RadioGroup) findViewById(R.id.radiogorup_photo);
        // Switching tabs changes flag and which SwipeRefreshLayout is visible. Only the first
        // switch to the my tab can start a fetch.
        rgPhoto.setOnCheckedChangeListener(onCheckedChange);
        rgRegion = (RadioButton) findViewById(R.id.radio_all);

        //我的，全部图片(刷新控件)
        mSwipelayoutAll = (SwipeRefreshLayout) findViewById(R.id.swipe_all);
        // Each list sits in its own SwipeRefreshLayout. mHandler stops the spinner on both
        // whenever any message arrives, success or failure.
        mSwipelayoutAll.setOnRefreshListener(onRefreshAll);
        mSwipelayoutMy = (SwipeRefreshLayout) findViewById(R.id.swipe_my);
        mSwipelayoutMy.setOnRefreshListener(onRefreshMy);

        //列表
        lvPhotograph = (ListView) findViewById(R.id.lv_all);
        lvPhotograph.setAdapter(photographAdapterAll);
        // Tapping a row opens PhotographDetailActivity for the Photograph at that position in the
        // matching list.
        lvPhotograph.setOnItemClickListener(onItemClick);
        lvPhotograph.setOnScrollListener(this);

        lvMyPhoto = (ListView) findViewById(R.id.lv_my);
        lvMyPhoto.setAdapter(photographAdapterMy);
        lvMyPhoto.setOnItemClickListener(onItemClickMy);
        lvMyPhoto.setOnScrollListener(this);
    }


    /**
     * 获取 我的 图片
     */
    private void getMyPhotographFromServer() {
        // The waiting dialog is hidden by mHandler. The worker sends a message on every path that
        // ends normally or with an Exception, because sendMessage follows the catch block.
        showWaitingDialog("加载数据,请稍候...");
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // The message starts as a failure with no text. A reply equal to "failure", a
                // parse error or a missing required field therefore ends in the default
                // network-error toast.
                Message msg = mHandler.obtainMessage();
                msg.what = GET_MYPHOTOGRAPH_FAILURE;
                StringBuffer url = new StringBuffer();
                url.append(Config.HOST_URLs3);
                url.append("/pictures/v1/album/list");
                // Both fetches send NewRegionID, so the region picked on the all tab also filters
                // the user's own photos. Only page 1, with up to 100 entries, is requested.
                url.append("?regionId=" + NewRegionID);
                url.append("&pageNumber=1");
                url.append("&pageSize=100");
                url.append("&isMy=true");
                Log.w("=====获取我的照片===", String.valueOf(url));
                String dataStr = ToolUtil.getWebGetData(String.valueOf(url));
                try {
                    // A reply equal to "failure" is not parsed, and the message keeps its failure
                    // code with no text.
                    if (!"failure".equals(dataStr)) {
                        JSONObject json = new JSONObject(dataStr);
                        // optInt gives 0 when resCode is missing or not a number, so that reply
                        // takes the else branch. If message is missing there, getString throws and
                        // the catch leaves msg.obj null.
                        if (1 == json.optInt("resCode")) {
                            JSONObject data = json.getJSONObject("data");
                            JSONArray listJson = data.getJSONArray("list");
                            // The rows are collected in a new list and passed through msg.obj, so
                            // this worker thread never touches the activity's lists.
                            List<Photograph> resultList = new ArrayList<>();
                            JSONObject tempJson;
                            for (int i = 0; i < listJson.length(); i++) {
                                tempJson = listJson.getJSONObject(i);
                                Photograph photograph = new Photograph();
                                // getString throws JSONException for a missing key, which drops
                                // the whole batch. The opt calls fall back instead, for example a
                                // row with no region gets regionId "0" and one with no uploaddate
                                // gets an empty string.
                                photograph.setId(tempJson.getString("id"));
                                photograph.setRegionId(String.valueOf(tempJson.optLong("region")));
                                photograph.setRegionName(tempJson.getString("regionName"));
                                photograph.setReachId(tempJson.getString("reach"));
                                photograph.setReachName(tempJson.getString("reachName"));
                                photograph.setTagId(tempJson.getString("tag"));
                                photograph.setDescription(tempJson.getString("description"));
                                photograph.setUploadUser(tempJson.getString("uploaduser"));
                                photograph.setUploadDate(tempJson.optString("uploaddate"));

                                // A row without an images array also fails the batch. For each
                                // image, mediaurl is stored as the accessory name and url as the
                                // accessory url; longitude and latitude stay strings.
                                JSONArray imageArray = tempJson.getJSONArray("images");
                                for (int j = 0; j < imageArray.length(); j++) {
                                    JSONObject imageJson = imageArray.getJSONObject(j);
                                    PhotoInfo photoInfo = new PhotoInfo();
                                    photoInfo.setAccessoryname(imageJson.getString("mediaurl"));
                                    photoInfo.setLongitude(imageJson.optString("longitude"));
                                    photoInfo.setLatitude(imageJson.optString("latitude"));
                                    photoInfo.setAccessoryurl(imageJson.optString("url"));
                                    photograph.getImages().add(photoInfo);
                                }
                                resultList.add(photograph);
                            }
                            // This is reached only after every row has parsed, so mHandler never
                            // receives a partial list.
                            msg.obj = resultList;
                            msg.what = GET_MYPHOTOGRAPH_COMPLETED;
                        } else {
                            msg.obj = json.getString("message");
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
     * 获取 所有 图片
     */
    private void getPhotographFromServer() {
        // Same request and parsing as getMyPhotographFromServer, except isMy=false, no logging and
        // the all-photo codes. mHandler decides how the rows are merged, using forward,
        // mAllLoadNew and the region ids.
        showWaitingDialog("加载数据,请稍候...");
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                msg.what = GET_PHOTOGRAPH_FAILURE;
                StringBuffer url = new StringBuffer();
                url.append(Config.HOST_URLs3);
                url.append("/pictures/v1/album/list");
                url.append("?regionId=" + NewRegionID);
                url.append("&pageNumber=1");
                url.append("&pageSize=100");
                url.append("&isMy=false");
                String dataStr = ToolUtil.getWebGetData(String.valueOf(url));
                try {
                    if (!"failure".equals(dataStr)) {
                        JSONObject json = new JSONObject(dataStr);
                        if (1 == json.optInt("resCode")) {
                            JSONObject data = json.getJSONObject("data");
                            JSONArray listJson = data.getJSONArray("list");
                            List<Photograph> resultList = new ArrayList<>();
                            JSONObject tempJson;
                            for (int i = 0; i < listJson.length(); i++) {
                                tempJson = listJson.getJSONObject(i);
                                Photograph photograph = new Photograph();
                                photograph.setId(tempJson.getString("id"));
                                photograph.setRegionId(String.valueOf(tempJson.optLong("region")));
                                photograph.setRegionName(tempJson.getString("regionName"));
                                photograph.setReachId(tempJson.getString("reach"));
                                photograph.setReachName(tempJson.getString("reachName"));
                                photograph.setTagId(tempJson.getString("tag"));
                                photograph.setDescription(tempJson.getString("description"));
                                photograph.setUploadUser(tempJson.getString("uploaduser"));
                                photograph.setUploadDate(tempJson.optString("uploaddate"));

                                JSONArray imageArray = tempJson.getJSONArray("images");
                                for (int j = 0; j < imageArray.length(); j++) {
                                    JSONObject imageJson = imageArray.getJSONObject(j);
                                    PhotoInfo photoInfo = new PhotoInfo();
                                    photoInfo.setAccessoryname(imageJson.getString("mediaurl"));
                                    photoInfo.setLongitude(imageJson.optString("longitude"));
                                    photoInfo.setLatitude(imageJson.optString("latitude"));
                                    photoInfo.setAccessoryurl(imageJson.optString("url"));
                                    photograph.getImages().add(photoInfo);
                                }
                                resultList.add(photograph);
                            }
                            msg.obj = resultList;
                            msg.what = GET_PHOTOGRAPH_COMPLETED;
                        } else {
                            msg.obj = json.getString("message");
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
     * 消息处理
     */
    private Handler mHandler = new Handler() {
        // Built with no Looper argument while the activity is constructed on the main thread, so
        // messages are handled on that thread. Every change to the lists and adapters happens
        // here.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, success or failure, stops both refresh spinners and hides the waiting
            // dialog, whichever fetch started them.
            mSwipelayoutAll.setRefreshing(false);
            mSwipelayoutMy.setRefreshing(false);
            hideWaitingDialog();
            List<Photograph> newList;
            switch (msg.what) {
                case GET_PHOTOGRAPH_COMPLETED: {
                    // The cast holds because msg.obj carries a List only under the two completed
                    // codes.
                    newList = (List<Photograph>) msg.obj;
                    // After a region change, a non-empty result replaces the list. An empty result
                    // clears the list and shows the empty view.
                    if (mAllLoadNew) {
                        if (newList != null && newList.size() > 0) {
                            findViewById(R.id.ll_empty).setVisibility(View.GONE);
                            // The list is shown only while the all tab is selected (flag 1), since
                            // the reply may arrive after the user has switched to the my tab.
                            mSwipelayoutAll.setVisibility(flag == 1 ? View.VISIBLE : View.GONE);
                            photographListAll.clear();
                            photographListAll.addAll(newList);
                            photographAdapterAll.notifyDataSetChanged();
                            // Either way OldRegionID now equals NewRegionID, so once mAllLoadNew
                            // is cleared, later loads in this region take the same-region path.
                            if (!NewRegionID.equals(OldRegionID)) {
                                OldRegionID = NewRegionID;
                            }
                        } else {
                            photographListAll.clear();
                            photographAdapterAll.notifyDataSetChanged();
                            findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                            mSwipelayoutAll.setVisibility(View.GONE);
                        }
                    } else {
                        // An empty result leaves the current rows unchanged; only the empty view
                        // is updated below.
                        if (newList != null && newList.size() > 0) {
                            // In the same region, a pull-to-refresh replaces the rows and any
                            // other load appends them. A different region replaces the list and is
                            // recorded as current.
                            if (NewRegionID.equals(OldRegionID)) {
                                if (forward == 1) {
                                    mSwipelayoutAll.setRefreshing(false);
                                    photographListAll.clear();
                                    // Worked case: with 30 rows shown, a refresh that returns 25
                                    // leaves exactly those 25 rows, not 55.
                                    photographListAll.addAll(0, newList);
                                } else {
                                    if (newList.size() < 10) {
                                        hasData = false;
                                    }
                                    // Worked case: with 30 rows shown, a same-region load with
                                    // forward 0 that returns 25 gives 55 rows.
                                    photographListAll.addAll(newList);
                                }
                            } else {
                                // A result for a different region replaces the rows whatever
                                // forward is, and its region becomes current.
                                photographListAll.clear();
                                photographListAll.addAll(newList);
                                OldRegionID = NewRegionID;
                            }
                            photographAdapterAll.notifyDataSetChanged();
                        }
                        // The shared ll_empty view and this tab's layout are set from the list's
                        // final size. An empty result in the same region keeps the old rows on
                        // screen.
                        if (photographListAll != null && photographListAll.size() > 0) {
                            findViewById(R.id.ll_empty).setVisibility(View.GONE);
                            mSwipelayoutAll.setVisibility(flag == 1 ? View.VISIBLE : View.GONE);
                        } else {
                            findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                            mSwipelayoutAll.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                case GET_MYPHOTOGRAPH_COMPLETED: {
                    newList = (List<Photograph>) msg.obj;
                    // The my list has no region tracking. myForward 1 replaces the rows, any other
                    // value appends them, and an empty result leaves them as they are.
                    if (newList != null && newList.size() > 0) {
                        if (myForward == 1) {
                            mSwipelayoutMy.setRefreshing(false);
                            photographListMy.clear();
                            photographListMy.addAll(0, newList);
                        } else {
                            if (newList.size() < 10) {
                                hasMyData = false;
                            }
                            photographListMy.addAll(newList);
                        }
                        photographAdapterMy.notifyDataSetChanged();
                    }
                    // ll_empty is shared by both tabs, so its state comes from whichever list
                    // loaded last. The my list is shown only while flag is 0.
                    if (photographListMy != null && photographListMy.size() > 0) {
                        findViewById(R.id.ll_empty).setVisibility(View.GONE);
                        mSwipelayoutMy.setVisibility(flag == 0 ? View.VISIBLE : View.GONE);
                    } else {
                        findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                        mSwipelayoutMy.setVisibility(View.GONE);
                    }
                    break;
                }
                // msg.obj holds the server's message text when resCode was not 1. Otherwise it is
                // null, and the fixed network-error text is shown.
                case GET_PHOTOGRAPH_FAILURE: {
                    String errorMsg = (String) msg.obj;
                    errorMsg = errorMsg == null ? "数据加载失败，请检查网络!" : errorMsg;
                    Toast.makeText(PhotographActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    break;
                }
                // Handled the same way as the all-photo failure; each fetch has its own code.
                case GET_MYPHOTOGRAPH_FAILURE: {
                    String errorMsg = (String) msg.obj;
                    errorMsg = errorMsg == null ? "数据加载失败，请检查网络!" : errorMsg;
                    Toast.makeText(PhotographActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
    };

    /**
     * 顶部选项
     */
    RadioGroup.OnCheckedChangeListener onCheckedChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radio_all:
                    // Returning to the all tab does not reload. If the my list is empty, the empty
                    // view, which that list may have turned on, is hidden; the all list's own
                    // state is not checked here.
                    flag = 1;
                    RegionSelect.setVisibility(View.VISIBLE);
                    mSwipelayoutAll.setVisibility(View.VISIBLE);
                    mSwipelayoutMy.setVisibility(View.GONE);
                    if (photographListMy.size() <= 0) {
                        findViewById(R.id.ll_empty).setVisibility(View.GONE);
                    }
                    break;
                case R.id.radio_my:
                    // The my list is fetched only while it is empty, and myForward is still 0 on
                    // the first fetch, so the rows are appended to the empty list. Once it has
                    // rows, switching tabs reuses them until a pull-to-refresh.
                    flag = 0;
                    if (photographListMy.size() == 0) {
                        getMyPhotographFromServer();    // 获取 我的 图片
                    }
                    if (photographListAll.size() <= 0) {
                        findViewById(R.id.ll_empty).setVisibility(View.GONE);
                    }
                    RegionSelect.setVisibility(View.GONE);
                    mSwipelayoutAll.setVisibility(View.GONE);
                    mSwipelayoutMy.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * 我的图片-刷新
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshMy = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (photographListMy.size() > 0) {
                myId = photographListMy.get(0).getId();
            } else {
                myId = "";
                myupdateLong = 0L;
            }
            // myForward 1 makes mHandler replace the my list with the fetched rows instead of
            // appending them. It keeps that value for later loads until onActivityResult changes
            // it.
            myForward = 1;
            getMyPhotographFromServer();    // 获取 我的 图片
        }
    };

    /**
     * 全部图片-刷新
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshAll = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (photographListAll.size() > 0) {
                id = photographListAll.get(0).getId();
            } else {
                id = "";
                updateLong = 0L;
            }
            // With forward 1, any non-empty refresh result replaces the rows, whether it takes the
            // same-region branch or the region-change branch.
            forward = 1;
            // This is cleared so the refresh result takes the same-region path instead of the
            // region-change path.
            mAllLoadNew = false;
            getPhotographFromServer();
        }
    };

    /**
     * 监听
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back: // 返回（左上角按钮）
                    finishActivity();
                    break;
                case R.id.iv_new:   // 新建（右上角+）
                    Intent intent = new Intent(PhotographActivity.this, AddPhotographActivity.class);
                    // Started for a result so that onActivityResult reloads the current tab when
                    // the new-photo screen closes.
                    startActivityForResult(intent, NEW_PHOTOGRAPH);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
                    break;
            }
        }
    };

    /**
     * 地区选择逻辑
     */
    View.OnClickListener onRegionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<AdminRegion> adminRegionList;
            switch (v.getId()) {
                case R.id.city_rl:
                    // Every tap moves the highlight to the tapped row first, even when the tap is
                    // refused below because no parent region has been picked.
                    mCurView.setSelected(false);
                    // Choosing a city again resets the lower-level labels to their placeholder
                    // text. The stored county and town objects are cleared as well.
                    countyTv.setText("区");
                    townTv.setText("街");
                    mCountyRegion = null;
                    mTownRegion = null;
                    mCurView = findViewById(R.id.city_rl);
                    mCurView.setSelected(true);
                    adminRegionList = new ArrayList<>();
                    try {
                        // Cities are the children of the root code. If the query fails, the empty
                        // list made above is kept, so the popup opens with no entries.
                        adminRegionList = dbUtils.findAll(Selector.from(AdminRegion.class)
                                .where("parentCode", "=", "120000000000")
                                .orderBy("id"));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // The popup opens under the city row. NewRegionID changes only when an entry
                    // is picked, so dismissing the popup without a pick keeps fetching the
                    // previous region while the lower labels show placeholders.
                    showRegionPopup(REGION_TYPE_CITY, adminRegionList, cityRl);
                    break;
                case R.id.county_rl:
                    // Opening the county list resets the town label but keeps mTownRegion.
                    // NewRegionID keeps its old value until a county is picked.
                    townTv.setText("街");
                    mCurView.setSelected(false);
                    mCurView = findViewById(R.id.county_rl);
                    mCurView.setSelected(true);
                    // Counties need a picked city because the city's id is their parentCode; towns
                    // need a picked county in the same way.
                    if (null == mCityRegion) {
                        Toast.makeText(PhotographActivity.this, "请先选择归属的市", Toast.LENGTH_SHORT).show();
                    } else {
                        adminRegionList = new ArrayList<>();
                        try {
                            // Counties are the rows whose parentCode equals the picked city's id,
                            // ordered by id. A failed query keeps the empty list, so the popup
                            // opens with no entries.
                            adminRegionList = dbUtils.findAll(Selector.from(AdminRegion.class)
                                    .where("parentCode", "=", mCityRegion.getId())
                                    .orderBy("id"));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        showRegionPopup(REGION_TYPE_COUNTY, adminRegionList, countyRl);
                    }
                    break;
                case R.id.town_rl:
                    mCurView.setSelected(false);
                    mCurView = findViewById(R.id.town_rl);
                    mCurView.setSelected(true);
                    if (null == mCountyRegion) {
                        Toast.makeText(PhotographActivity.this, "请先选择归属的区", Toast.LENGTH_SHORT).show();
                    } else {
                        adminRegionList = new ArrayList<>();
                        try {
                            adminRegionList = dbUtils.findAll(Selector.from(AdminRegion.class)
                                    .where("parentCode", "=", mCountyRegion.getId())
                                    .orderBy("id"));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // Towns are listed under the picked county. A town pick sets mTownRegion
                        // and makes the town's id the fetch region.
                        showRegionPopup(REGION_TYPE_TOWN, adminRegionList, townRl);
                    }
                    break;
            }
        }
    };

    /**
     * 接收 返回Activity 的内容
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any return from AddPhotographActivity reloads the tab the
        // user is on, whether or not a photo was saved. The other tab is left as it was.
        switch (requestCode) {
            case NEW_PHOTOGRAPH: {  // 新建
                switch (flag){
                    case 0:
                        // With rows present, myForward 1 makes the reload replace them. With none,
                        // myForward 0 appends to the empty list, which gives the same result.
                        if (photographListMy.size() > 0) {
                            myId = photographListMy.get(0).getId();
                            myForward = 1;
                        } else {
                            myId = "";
                            myupdateLong = 0L;
                            myForward = 0;
                        }
                        // Only the all-photo result reads mAllLoadNew. Clearing it here makes the
                        // next all-photo load skip the region-change branch.
                        mAllLoadNew = false;
                        getMyPhotographFromServer();    // 获取 我的 图片
                        break;
                    case 1:
                        if (photographListAll.size() > 0) {
                            id = photographListAll.get(0).getId();
                        } else {
                            id = "";
                        }
                        // Unlike case 0, forward is set to 1 even when the list is empty. The rows
                        // then replace the list, which gives the same result on an empty
                        // list.
                        forward = 1;
                        mAllLoadNew = false;
                        getPhotographFromServer();      // 获取 所有 图片
                        break;
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示选择地区列表
     *
     * @param regionType
     * @param adminRegionList
     * @param showView
     */
    private void showRegionPopup(final int regionType, final List<AdminRegion> adminRegionList, RelativeLayout showView) {
        // Builds a list of the given regions in a popup. Picking one records it at its level,
        // makes its id the fetch region and reloads all photos.
        View view = LayoutInflater.from(this).inflate(R.layout.popup_region, null);
        // 设置宽高
        int width = getWindowManager().getDefaultDisplay().getWidth(); // 宽度
        // The popup spans the full display width and half its height, in pixels; on a 1080 by 1920
        // display that is 1080 by 960.
        int height = getWindowManager().getDefaultDisplay().getHeight() / 2; // 高度
        // 第一个参数是View 第二个是宽度 第三个是高度，,
        final PopupWindow pw = new PopupWindow(view, width, height);

        ListView lvRegion = (ListView) view.findViewById(R.id.lv_region);
        lvRegion.setAdapter(new AdminRegionAdapter(PhotographActivity.this, adminRegionList));
        lvRegion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id of whichever level was picked last becomes NewRegionID. Picking a county
                // after a town, for example, widens the filter back to the county.
                switch (regionType) {
                    case REGION_TYPE_CITY:
                        mCityRegion = adminRegionList.get(position);
                        cityTv.setText(mCityRegion.getAreaName());
                        NewRegionID = mCityRegion.getId();
                        break;
                    case REGION_TYPE_COUNTY:
                        mCountyRegion = adminRegionList.get(position);
                        countyTv.setText(mCountyRegion.getAreaName());
                        NewRegionID = mCountyRegion.getId();
                        break;
                    case REGION_TYPE_TOWN:
                        mTownRegion = adminRegionList.get(position);
                        townTv.setText(mTownRegion.getAreaName());
                        NewRegionID = mTownRegion.getId();
                        break;
                    default:
                        break;
                }
                // forward 0 and mAllLoadNew true send the result down mHandler's region-change
                // branch. That branch replaces the list, or clears it and shows the empty view if
                // the region has no photos.
                forward = 0;
                updateLong = 0L;
                mAllLoadNew = true;
                getPhotographFromServer();      // 获取所有图片
                // The popup closes right after the fetch is submitted; the rows arrive later
                // through mHandler.
                pw.dismiss();
            }
        });

        // A background drawable is set so that touches outside the popup and the back key dismiss
        // it; older platform versions ignore those events when the popup has no background.
        pw.setBackgroundDrawable(new ColorDrawable());
        // 设置点击外部可消失
        pw.setOutsideTouchable(true);
        // 设置可以获取焦点
        pw.setFocusable(true);
        // 设置显示的位置
        pw.showAsDropDown(showView);
    }


    /**
     * 所有图片- 各 item 点击，跳转详情
     */
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is used as an index into photographListAll, the list this adapter
            // shows. The whole Photograph goes into the intent under the key data.
            Photograph photograph = photographListAll.get(position);
            Intent intent = new Intent(PhotographActivity.this, PhotographDetailActivity.class);
            intent.putExtra("data", photograph);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        }
    };

    /***
     * 我的图片- 各 item 点击，跳转详情
     */
    AdapterView.OnItemClickListener onItemClickMy = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Same as the all-photo click, but the position indexes photographListMy.
            Photograph photograph = photographListMy.get(position);
            Intent intent = new Intent(PhotographActivity.this, PhotographDetailActivity.class);
            intent.putExtra("data", photograph);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        }
    };

    /**
     * 正在滚动时回调
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * 滚动状态改变时回调
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
