/*
 * Runs a map tab that shows the user's location, key projects and water-quality sections, and
 * leaves loading and drawing of micro sites to subclasses. initView builds the map and its
 * graphics layers and centres it on the user's region from the local database. A
 * "currentLocation_change" broadcast moves the location marker, and the buttons toggle overlays,
 * zoom, or open the photo, work-log and event screens. Choosing a region in the picker fragment
 * starts fetches whose replies come back as Messages to mHandler, which stores the lists and
 * redraws each overlay. The receiver is registered in onCreate after initView and removed in
 * onDestroy.
 */
package com.zenritro.hezz2.business;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ActivityMode;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.base.Global;
import com.zenritro.hezz2.business.event.EventReportActivity;
import com.zenritro.hezz2.business.patrol.NewPatrolWorkLogActivity;
import com.zenritro.hezz2.business.patrol.ReachChooseActivity;
import com.zenritro.hezz2.business.photograph.AddPhotographActivity;
import com.zenritro.hezz2.entity.AdminRegion;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.Project;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.Section;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.fragment.RegionChooseFragment;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.map.MapTool;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.ReachUtil;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：河湖地图类
 */
public abstract class MapTabBaseActivity extends BaseActivity implements
        RegionChooseFragment.OnChooseRegionListener {

    /**
     * Message code sent by the reach lookup callback and handled in mHandler; it must not collide
     * with the data codes 40022, 40036 and 40039 used in the same switch.
     */
    private static final int LOCALTION_REACH_SUCCESS = 1003;

    /**
     * Holds only the current-location marker; showLocation clears it before drawing, so at most
     * one marker is on the map.
     */
    private GraphicsLayer Layer;

    // 地图相关
    protected MapView mMapView = null;
    /**
     * Not created here; a subclass assigns it.
     */
    protected GraphicsLayer mMicroSymbolLayer;
    /**
     * Marker symbol for micro-site points, built in initView and used by subclasses when they
     * draw.
     */
    protected Symbol symbolMicro;
    private Symbol symbolProject;
    private Symbol symbolSection;

    // 条件筛选器
    RegionChooseFragment chooseFragment;

    // 控件
    private Button mBack;
    private Button btnPostioning;
    private TextView tvAddress;
    private ImageButton ibtnPositioning;
    private ImageButton ibtnZoomIn;
    private ImageButton ibtnZoomOut;
    private ImageButton ibtnPhoto;
    private ImageButton ibtnPatrol;
    private ImageButton ibtnEvent;
    private ImageButton ibtnMicro;
    private ImageButton ibtnSection;
    private ImageButton ibtnProject;

    // 数据
    private double latitude;
    /**
     * Last fix copied from the location broadcast. Both stay 0 until the first fix, and
     * showLocation treats a 0 on either axis as having no position.
     */
    private double longitude;
    /**
     * Latest lists received through mHandler. A failed reload keeps the previous list, so the
     * overlay is redrawn from older data.
     */
    private List<Project> projects;
    private List<Reach> reachList;
    private List<Section> sections;
    /**
     * Location marker picture; showLocation wraps it in a new symbol on each call.
     */
    private Drawable mImage;

    // 地图图层
    private GraphicsLayer projectLayer;
    private GraphicsLayer sectionLayer;

    /**
     * Updates the marker on each location broadcast while the activity exists.
     */
    private MyLocationSuccessReceiver myLocationSuccessReceiver;

    // 开关状态
    private boolean chooseProject = false;// 重点项目的开关
    /**
     * Read by subclasses in showMicroOnMap to decide whether to draw anything.
     */
    protected boolean chooseMicro = false;// 核查地的开关
    private boolean chooseSection = false;// 水质的开关

    // 短暂等待对话框
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView, so this call
        // must stay first.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tabmap);
        // initView runs first. It calls showLocation while both coordinates are still 0, so at
        // that point only the marker layer is cleared.
        initView();
        initData();

        // Registered only after the layers exist, since onReceive draws into the marker layer.
        myLocationSuccessReceiver = new MyLocationSuccessReceiver();
        registerReceiver(myLocationSuccessReceiver, new IntentFilter(
                "currentLocation_change"));
    }

    /**
     * Wires every control to the shared onClick listener, builds the map with its base tiles,
     * symbols and three graphics layers, then centres on the user's region. An override that uses
     * mMapView must call super first, because the map view is assigned here.
     */
    protected void initView() {
        mBack = (Button) findViewById(R.id.btn_back);
        mBack.setOnClickListener(onClick);

        btnPostioning = (Button) findViewById(R.id.send);
        btnPostioning.setOnClickListener(onClick);

        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvAddress.setOnClickListener(onClick);

        ibtnPositioning = (ImageButton) findViewById(R.id.img_positioning);
        ibtnPositioning.setOnClickListener(onClick);

        ibtnZoomIn = (ImageButton) findViewById(R.id.img_zoom_in);
        ibtnZoomIn.setOnClickListener(onClick);

        ibtnZoomOut = (ImageButton) findViewById(R.id.img_zoom_out);
        ibtnZoomOut.setOnClickListener(onClick);

        ibtnPhoto = (ImageButton) findViewById(R.id.img_photo);
        ibtnPhoto.setOnClickListener(onClick);

        ibtnPatrol = (ImageButton) findViewById(R.id.img_write_worklog);
        ibtnPatrol.setOnClickListener(onClick);

        ibtnEvent = (ImageButton) findViewById(R.id.img_report);
        ibtnEvent.setOnClickListener(onClick);

        ibtnMicro = (ImageButton) findViewById(R.id.img_micro);
        ibtnMicro.setOnClickListener(onClick);

        ibtnSection = (ImageButton) findViewById(R.id.img_water_quality);
        ibtnSection.setOnClickListener(onClick);

        ibtnProject = (ImageButton) findViewById(R.id.img_project);
        ibtnProject.setOnClickListener(onClick);

        // The region picker starts hidden; tapping the address label shows it, and a choice comes
        // back through submit.
        chooseFragment = (RegionChooseFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fgmt_citypicker);
        chooseFragment.setOnChooseRegionListener(this);
        chooseFragment.hide();

        // 地图数据
        mImage = getBaseContext().getResources().getDrawable(
                R.drawable.locpoint);
        mMapView = (MapView) findViewById(R.id.mapview);
        mMapView.setMapBackground(0x47B3E4, 0xFFFFFF, 0, 0);
        mMapView.setExtent(new Envelope(120.81, 30.43, 118.04, 27.94));
        mMapView.setMaxResolution(0.17578125);
        mMapView.setMinResolution(0.000010728836059570312);
        // 该值越大，地图界面内容越小,即分辨率越高
        mMapView.setResolution(1.5e-5);
        MapTool.loadTianDiTu(mMapView);
        // Each picture symbol is built once and reused for every point of its layer.
        symbolMicro = new PictureMarkerSymbol(this.getResources().getDrawable(
                R.drawable.map_micro_icon));
        symbolProject = new PictureMarkerSymbol(this.getResources().getDrawable(
                R.drawable.map_projects_icon));
        symbolSection = new PictureMarkerSymbol(this.getResources().getDrawable(
                R.drawable.flag3));
        // The marker layer is added last, so the location marker is drawn above the project and
        // section points.
        Layer = new GraphicsLayer();
        projectLayer = new GraphicsLayer();
        sectionLayer = new GraphicsLayer();

        mMapView.addLayer(projectLayer);
        mMapView.addLayer(sectionLayer);
        mMapView.addLayer(Layer);

        try {
            // Looks up the user's own region row. If it lacks either coordinate, a fixed fallback
            // row is read instead, and the map is centred only when the row finally found has
            // both. The centre is also kept in BaseConstant statics, and a database error is only
            // logged, leaving the initial extent.
            AdminRegion adminRegion = dbUtils.findFirst(Selector.from(
                    AdminRegion.class).where("areaCode", "=",
                    user.getRegionId()));
            if (adminRegion != null) {
                if (Strings.isNullOrEmptyOrZero(adminRegion.getLongitude())
                        || Strings.isNullOrEmptyOrZero(adminRegion.getLatitude())) {
                    adminRegion = dbUtils.findFirst(Selector.from(
                            AdminRegion.class).where("areaCode", "=",
                            "120000000000"));
                }
                if (adminRegion != null
                        && !Strings.isNullOrEmptyOrZero(adminRegion.getLongitude())
                        & !Strings.isNullOrEmptyOrZero(adminRegion.getLatitude())) {
                    BaseConstant.adminregion_center_longitude = Double
                            .parseDouble(adminRegion.getLongitude());
                    BaseConstant.adminregion_center_latitude = Double
                            .parseDouble(adminRegion.getLatitude());
                    updateMapCenter(BaseConstant.adminregion_center_longitude,
                            BaseConstant.adminregion_center_latitude);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        /** 地图自动定位 */
        showLocation(false);

    }

    /** 数据初始化 */
    private void initData() {
        // Empty lists let a toggle pressed before any reply show the no-data toast.
        projects = new ArrayList<Project>();
        sections = new ArrayList<Section>();
        reachList = new ArrayList<Reach>();

        // The global region id is derived from the login user only while it is still unset.
        if (BaseConstant.regionid == null || BaseConstant.regionid.equals("")) {
            getRegionId();
        }
    }

    /**
     * Clears the marker layer, then centres on the last fix with animation and drops a marker
     * there. The warning toast appears only when show is true, so the silent call from initView
     * stays quiet when there is no fix yet.
     */
    @SuppressWarnings("deprecation")
    private void showLocation(boolean show) {
        Layer.removeAll();
        if (longitude != 0 && latitude != 0) {
            Point point = new Point(longitude, latitude);
            mMapView.centerAt(point, true);
            Graphic graphic = new Graphic(point, new PictureMarkerSymbol(mImage));
            Layer.addGraphic(graphic);
        } else {
            if (show)
                ToastUtils.show(getApplicationContext(), "定位未成功，请检查GPS状态!");
        }
    }

    /**
     * 重点项目数据处理及展示
     */
    private void showProjectOnMap() {
        // With the switch on, redraws every cached project. Each point is built with
        // Double.valueOf, projected from WGS84 into the map's spatial reference, and tagged with
        // the project id under "project". With the switch off the layer is only cleared.
        if (chooseProject) {
            showWaitDialog("load");
            projectLayer.removeAll();
            if (projects != null && projects.size() > 0) {
                for (int i = 0; i < projects.size(); i++) {
                    Project project = projects.get(i);
                    Map<String, Object> att = new HashMap<String, Object>(1);
                    att.put("project", project.getId());
                    // The layer is cleared before the loop, so every data reload while the switch
                    // is on draws each point once.
                    if (chooseProject) {
                        projectLayer.addGraphic(new Graphic(GeometryEngine.project(
                                new Point(Double.valueOf(project.getLongitude()),
                                        Double.valueOf(project.getLatitude())),
                                Global.WGS1984, mMapView.getSpatialReference()),
                                symbolProject, att, 1));
                    }
                    // For a list of 3 the dialog closes at i == 2, after the last graphic was
                    // added. An empty list instead closes it at once and shows a toast.
                    if (i == projects.size() - 1) {
                        hideWaitDialog();
                    }
                }
            } else {
                hideWaitDialog();
                ToastUtils.show(this, "暂无重点项目数据!");
            }
        } else {
            projectLayer.removeAll();
        }
    }

    /**
     * 水质数据处理及展示
     */
    private void showSectionOnMap() {
        // Same flow as showProjectOnMap, but coordinates go straight into the Point and the id is
        // stored under "section".
        if (chooseSection) {
            showWaitDialog("load");
            sectionLayer.removeAll();
            if (sections != null && sections.size() > 0) {
                for (int i = 0; i < sections.size(); i++) {
                    Section section = sections.get(i);
                    Map<String, Object> att = new HashMap<String, Object>(1);
                    att.put("section", section.getId());
                    if (chooseSection) {
                        sectionLayer.addGraphic(new Graphic(
                                GeometryEngine.project(new Point(section
                                        .getLongitude(), section.getLatitude()),
                                        Global.WGS1984, mMapView
                                                .getSpatialReference()),
                                symbolSection, att, 1));
                    }
                    if (i == sections.size() - 1) {
                        hideWaitDialog();
                    }
                }
            } else {
                hideWaitDialog();
                ToastUtils.show(this, "暂无水质数据!");
            }
        } else {
            sectionLayer.removeAll();
        }
    }

    /**
     * 获取核查地数据，由子类实现
     *
     * @param regionLevel
     * @param regionId
     */
    protected abstract void getMicroRegionData(int regionLevel, long regionId);

    /**
     * 展示核查地数据，由子类实现
     *
     * @param msg
     */
    protected abstract void showMicroOnMap(Message msg);

    /**
     * 定位成功，地图上显示定位点与更新经纬度地址。
     */
    private class MyLocationSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // longlat holds longitude at index 0 and latitude at index 1. showLocation(true) then
            // warns the user if either is 0.
            longitude = LocationHelper.longlat[0];
            latitude = LocationHelper.longlat[1];
            showLocation(true);
        }

    }

    /**
     * 更新地图中心点坐标
     *
     * @param longitude
     * @param latitude
     */
    private void updateMapCenter(double longitude, double latitude) {
        // Centres without animation, then sets resolution 0.000115, about 7.7 times the initial
        // 1.5e-5. By the rule noted in initView, the region view therefore covers a wider area
        // than the start view.
        Point point = new Point(longitude, latitude);
        mMapView.centerAt(point, false);
        user.getUserLevel();
        mMapView.setResolution(0.000115);
    }

    /*
     * 重写地图resume方法
     */
    @Override
    protected void onResume() {
        // The map view is looked up again if the field was cleared, then shown and unpaused before
        // the superclass resumes.
        if (mMapView == null) {
            mMapView = (MapView) findViewById(R.id.mapview);
        }
        mMapView.setVisibility(View.VISIBLE);
        mMapView.unpause();

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Hides and pauses the map before the superclass pause, the reverse of onResume.
        mMapView.setVisibility(View.INVISIBLE);
        mMapView.pause();
        super.onPause();
    }

    @Override
    public void submit(AdminRegion adminRegion) {
        // Called by the region picker. Starts the micro, section and project reloads; each reply
        // returns to mHandler, which redraws its overlay, so overlays update one by one as replies
        // arrive. The label changes at once, and a region without both coordinates keeps the
        // current map centre.
        getMicroRegionData(adminRegion.getGrade(), Long.valueOf(adminRegion.getId()));
        // 重新获取断面与项目数据
        DataHelper.getSectionData(mHandler.obtainMessage());
        DataHelper.getMyProjectsData(mHandler.obtainMessage());
        // 更改显示的地址
        tvAddress.setText(adminRegion.getAreaName());
        // 地图移到所选区域的中心
        if (!Strings.isNullOrEmptyOrZero(adminRegion.getLongitude())
                && !Strings.isNullOrEmptyOrZero(adminRegion.getLatitude())) {
            updateMapCenter(Double.parseDouble(adminRegion.getLongitude()),
                    Double.parseDouble(adminRegion.getLatitude()));
        }
    }

    /**
     * Built on the UI thread in a field initializer, so the fetch callbacks reach the views
     * through it. Section and project lists are replaced only when DataHelper.isOk accepts the
     * message, but the layer is redrawn either way, which also applies a switch turned off in the
     * meantime.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DataHelper.MICRO_REGION_DATA:
                    showMicroOnMap(msg);
                    break;
                case DataHelper.GET_SECTION_DATA:
                    if (DataHelper.isOk(msg))
                        sections = (List<Section>) msg.obj;
                    showSectionOnMap();
                    break;
                case DataHelper.GET_PROJECTS_DATA:
                    if (DataHelper.isOk(msg))
                        projects = (List<Project>) msg.obj;
                    showProjectOnMap();
                    break;
                // Shows the region name of the first reach found for the current position; an
                // empty or null result leaves the label unchanged.
                case LOCALTION_REACH_SUCCESS:
                    if (reachList != null && reachList.size() > 0) {
                        Reach r = reachList.get(0);
                        tvAddress.setText(r.getRegionName());
                    }
                    break;
            }
        }
    };

    /**
     * 控件监听器
     */
    android.view.View.OnClickListener onClick = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.send:
                    // Looks up reaches at the latest location fix. The callback stores them and
                    // posts LOCALTION_REACH_SUCCESS, so the label is changed inside mHandler.
                    ReachUtil.queryReachByXY(LocationHelper.longlat[0], LocationHelper.longlat[1],
                            new ReachUtil.IReachCallback() {
                                @Override
                                public void onSuccess(List<Reach> reaches) {
                                    reachList = reaches;
                                    Message message = mHandler.obtainMessage();
                                    message.what = LOCALTION_REACH_SUCCESS;
                                    mHandler.sendMessage(message);
                                }
                            });
                    break;
                case R.id.btn_back:
                    finishActivity();
                    break;
                case R.id.img_positioning:
                    showLocation(true);
                    break;
                case R.id.img_zoom_in:
                    mMapView.zoomin();
                    break;
                case R.id.img_zoom_out:
                    mMapView.zoomout();
                    break;
                case R.id.img_photo:
                    Intent cameraIntent = new Intent(MapTabBaseActivity.this,
                            AddPhotographActivity.class);
                    startActivity(cameraIntent);
                    break;
                case R.id.img_write_worklog:
                    // No work log is opened while river tagging is running.
                    if (TrailMapService.isRiverTag) {
                        Toast.makeText(MapTabBaseActivity.this, "河道标注中",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // While a trail is recorded, the open log is read by TrailMapService.worklogId
                    // and shown in Show mode. If the row is missing or the read fails, the tap
                    // does nothing; without a trail a new log starts from reach selection.
                    if (TrailMapService.isStartTrail) {
                        // 打开现有的工作志
                        Daily daily = null;

                        try {
                            daily = dbUtils.findById(Daily.class,
                                    TrailMapService.worklogId);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (daily != null) {
                            Intent worklogIntent = new Intent(
                                    MapTabBaseActivity.this,
                                    NewPatrolWorkLogActivity.class);
                            worklogIntent.putExtra(
                                    "__activity_mode__",
                                    ActivityMode.Show.name());
                            worklogIntent.putExtra("data", daily);
                            startActivity(worklogIntent);
                        }
                    } else {
                        // 新建工作志
                        Intent worklogIntent = new Intent(
                                MapTabBaseActivity.this,
                                ReachChooseActivity.class);
                        worklogIntent.putParcelableArrayListExtra("data", null);
                        startActivity(worklogIntent);
                    }
                    break;
                case R.id.img_report:
                    Intent reportIntent = new Intent();
                    reportIntent.setClass(MapTabBaseActivity.this,
                            EventReportActivity.class);
                    startActivity(reportIntent);
                    break;
                case R.id.img_micro:
                    // Each toggle flips its switch, mirrors it in the button's selected state and
                    // redraws from cached data. Micro passes null so the subclass reuses the
                    // graphics it already holds.
                    chooseMicro = !chooseMicro;
                    ibtnMicro.setSelected(chooseMicro);
                    showMicroOnMap(null);
                    break;
                case R.id.img_water_quality:
                    chooseSection = !chooseSection;
                    ibtnSection.setSelected(chooseSection);
                    showSectionOnMap();
                    break;
                case R.id.img_project:
                    chooseProject = !chooseProject;
                    ibtnProject.setSelected(chooseProject);
                    showProjectOnMap();
                    break;
                case R.id.tv_address:
                    chooseFragment.show();
                    break;
            }
        }
    };

    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(myLocationSuccessReceiver);
    }

    /**
     * 短暂等待对话框展示
     *
     * @param type
     */
    protected void showWaitDialog(String type) {
        // "load" gives the loading text, and any type ending in "up" gives the upload text. Each
        // call replaces mDialog, so hideWaitDialog closes only the newest dialog.
        if (type.endsWith("up")) {
            mDialog = Dialogs.createProgressDialog(this, "上传中, 请稍候...");
        } else {
            mDialog = Dialogs.createProgressDialog(this, "加载数据,请稍候...");
        }
        mDialog.show();
    }

    /**
     * 隐藏等待对话框
     */
    protected void hideWaitDialog() {
        // Does nothing when no dialog was created yet or it is already closed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Maps user level 1 to 5 onto the province, city, county, town or village fields; any other
     * level leaves the region id empty and the region name null.
     */
    private void getRegionId() {
        // Reads the login user from the application singleton, not from the inherited user field.
        ApplicationEx application = ApplicationEx.getInstance();
        User user = application.getLoginUser();
        int userLevel = user.getUserLevel();
        String regionname = null;
        String regionid = null;
        String provinceid = user.getProvinceId();
        String provincename = user.getProvinceName();
        String cityid = user.getCityId();
        String cityname = user.getCityName();
        String countyid = user.getCountyId();
        String countyname = user.getCountyName();
        String townid = user.getTownId();
        String townname = user.getTownName();
        String villageid = user.getVillageId();
        String villagename = user.getVillageName();
        // Example: a level-3 user stores countyId and countyName.
        switch (userLevel) {
            case 1:
                regionid = provinceid;
                regionname = provincename;
                break;
            case 2:
                regionid = cityid;
                regionname = cityname;
                break;
            case 3:
                regionid = countyid;
                regionname = countyname;
                break;
            case 4:
                regionid = townid;
                regionname = townname;
                break;
            case 5:
                regionid = villageid;
                regionname = villagename;
                break;
        }
        // A null id is normalised so initData sees it as unset and derives it again on the next
        // creation.
        BaseConstant.regionid = regionid != null ? regionid : "";
        BaseConstant.regionname = regionname;
    }

}
