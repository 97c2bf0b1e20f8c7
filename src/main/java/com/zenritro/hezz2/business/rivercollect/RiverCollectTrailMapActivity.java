/*
 * Shows one river reach's patrol route on a map, records it live through TrailMapService, and lets
 * the user upload or delete it. onCreate loads the reach from the intent and a TrailRecord with
 * its TrailPoints from the local database, and initView then picks a mode. With state 0 or 1 it
 * follows broadcasts that grow the service's static trailPointList. With any other state it draws
 * the stored points and offers a button to continue recording. The stop button checks the edited
 * start, end and length fields, then either posts the route on a background thread, with mHandler
 * finishing on the main thread, or deletes it. Two SharedPreferences files keep the reach just
 * handled and the per-user list of pending reaches.
 */
package com.zenritro.hezz2.business.rivercollect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.Symbol;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.Global;
import com.zenritro.hezz2.base.ImageCache;
import com.zenritro.hezz2.business.mediarecord.PopupWindowFactory;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.TrailPoint;
import com.zenritro.hezz2.entity.TrailRecord;
import com.zenritro.hezz2.entity.TrailReport;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.map.MapTool;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.base.BaseConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 巡河轨迹地图
 *
 */

public class RiverCollectTrailMapActivity extends BaseActivity {

    /**
     * What codes mHandler switches on: the history-drawing worker sends the first, and
     * uploadPatrolData sends one of the other two; BaseConstant.RESULT_TIMEOUT comes from the
     * showWaitDialog timer.
     */
    private static final int SHOW_POINTS_COMPLETED = 1001;//显示画线结束
    private static final int UPLOAD_TRAILRECORD_COMPLETED = 1002;//上传任务检查
    private static final int UPLOAD_TRAILRECORD_FAILURE = 1003;//上传任务失败

    /**
     * Selects the mode in onCreate and initView: 0 loads the record whose id is
     * TrailMapService.recordId, 1 or 2 loads the newest record for the reach, and 0 or 1 also
     * starts live tracking.
     */
    private int state;
    private Symbol startSymbol;
    private Symbol endSymbol;
    private Symbol lineSymbol;
    private Symbol localSymbol;
    private Symbol reportSymbol;
    private Symbol picSymbol;
    private GraphicsLayer lineLayer;
    private GraphicsLayer pointLayer;
    private GraphicsLayer locationLayer;
    private GraphicsLayer reportLayer;
    /**
     * Holds plain longitude/latitude pairs in WGS1984; each time it is pushed to lineLayer it is
     * projected to the map's spatial reference first.
     */
    private Polyline polyline;
    private MapView mMapView = null;
    private Dialog mDialog;

    private TrailRecord record;
    private List<TrailPoint> trailPointList;
    private ImageCache imageCache;
    /**
     * Number of entries of TrailMapService.trailPointList already added to polyline, so each
     * broadcast appends only the new points and never adds one twice.
     */
    private int pointIndex = 0;
    /**
     * Stays "" unless the history query finds a record; startTrail hands it to the service as
     * "trail_record_id".
     */
    private String recordId = "";
    private ImageCache mCache;
    private List<Reach> reachs = new ArrayList<Reach>();//上传后的已经上传的河道
    private List<Reach> reachAll = new ArrayList<Reach>();//所有未上传的河道
    private SharedPreferences sPreferences;//上传后已上传河道的SP
    private SharedPreferences sharedPreferences;//未上传河道以及上传后保留在未上传河道的SP

    private Reach reach;
    private TextView riverName;
    private TextView riverBegin;
    private TextView riverEnd;
    private TextView riverLength;

    private EditText etBegin, etEnd, etLength;

    private Button btnBack;
    private ImageButton ibtnLocation;
    private ImageButton ibtnZoomIn;
    private ImageButton ibtnZoomOut;
    private Button btnGoon;

    private ImageView ivChange1, ivChange2, ivChange3;
    private ImageView ivSave1, ivSave2, ivSave3;

    private LocationChangeReceiver locationChangeReceiver;
    private StopTrailServiceReceiver stopTrailServiceReceiver;

    private ImageView IvEndPlot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        sPreferences = getSharedPreferences("statues_reachs", MODE_APPEND);//获取上传任务的reachs
        // File name and key are the same per-user string, and reachAll is read from and written
        // back to that key.
        sharedPreferences = getSharedPreferences("my_reaches" + user.getUsername() + "collect", MODE_PRIVATE);//获取未上传任务的reachs

        reach = intent.getParcelableExtra("data");
        reachAll = DataHelper.toList(sharedPreferences.getString("my_reaches" + user.getUsername() + "collect", null), Reach.class);

        mCache = ImageCache.getInstance(this);
        trailPointList = new ArrayList<TrailPoint>();
        try {
            // With state 0 the record is looked up by the id the running service keeps in a static
            // field.
            if (state == 0) {
                record = dbUtils.findById(TrailRecord.class, TrailMapService.recordId);
            } else if ((state == 2) || (state == 1)) {
                // orderBy("id", true) sorts descending, so get(0) is the highest id; e.g. ids 3, 7
                // and 5 give record 7.
                List<TrailRecord> recordList = dbUtils.findAll(Selector.from(TrailRecord.class).
                        where("reachid", "=", reach.getId()).orderBy("id", true));
                if (recordList != null && recordList.size() > 0) {
                    record = recordList.get(0);
                    recordId = record.getId();
                    // Points are sorted by ascending id so the line is drawn in recording order.
                    trailPointList = dbUtils.findAll(Selector.from(TrailPoint.class).
                            where("recordId", "=", record.getId()).orderBy("id", false));
                } else {
                    // On no match record and recordId keep their previous values and
                    // trailPointList stays the empty list created above.
                    Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The layout is set after the data is loaded because initView reads reach and
        // trailPointList straight away.
        setContentView(R.layout.activity_patrol_mail_map);
        this.imageCache = ImageCache.getInstance(this);
        initView();
    }

    private void initView() {
        lineSymbol = new SimpleLineSymbol(Color.BLUE, 3, SimpleLineSymbol.STYLE.SOLID);
        startSymbol = new PictureMarkerSymbol(getBaseContext().getResources().getDrawable(R.drawable.trail_start));
        endSymbol = new PictureMarkerSymbol(getBaseContext().getResources().getDrawable(R.drawable.trail_end));
        localSymbol = new PictureMarkerSymbol(getBaseContext().getResources().getDrawable(R.drawable.tag_micro1));
        reportSymbol = new PictureMarkerSymbol(getBaseContext().getResources().getDrawable(R.drawable.symbol_report));
        picSymbol = new PictureMarkerSymbol(getBaseContext().getResources().getDrawable(R.drawable.tag_publicitycard));

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(onClick);
        ibtnLocation = (ImageButton) findViewById(R.id.img_positioning);
        ibtnLocation.setOnClickListener(onClick);
        ibtnZoomIn = (ImageButton) findViewById(R.id.img_zoom_in);
        ibtnZoomIn.setOnClickListener(onClick);
        ibtnZoomOut = (ImageButton) findViewById(R.id.img_zoom_out);
        ibtnZoomOut.setOnClickListener(onClick);
        btnGoon = (Button) findViewById(R.id.btn_go_on);
        btnGoon.setOnClickListener(onClick);

        mMapView = (MapView) findViewById(R.id.mapview);
        // The extent and resolution limits are fixed; the start resolution 0.000115 lies inside
        // the allowed range 0.0000107… to 0.1757….
        mMapView.setMapBackground(4699108, 0xFFFFFF, 0.0f, 0.0f);
        mMapView.setExtent(new Envelope(120.81, 30.43, 118.04, 27.94));
        mMapView.setMaxResolution(0.17578125);
        mMapView.setMinResolution(0.0000107288360595703125);
        mMapView.setResolution(0.000115);

        // The plot panel is a separate view shown in a popup, so its fields are found in view1 and
        // not in the activity layout.
        View view1 = View.inflate(this, R.layout.layout_river_plot, null);

        riverBegin = (TextView) view1.findViewById(R.id.begin);
        riverEnd = (TextView) view1.findViewById(R.id.end);
        riverLength = (TextView) view1.findViewById(R.id.length);

        etBegin = (EditText) view1.findViewById(R.id.origin_et);
        etEnd = (EditText) view1.findViewById(R.id.destination_et);
        etLength = (EditText) view1.findViewById(R.id.river_length_et);

        ivChange1 = (ImageView) view1.findViewById(R.id.change_iv1);
        ivSave1 = (ImageView) view1.findViewById(R.id.save_iv1);
        ivSave1.setOnClickListener(onClick);
        ivChange2 = (ImageView) view1.findViewById(R.id.change_iv2);
        ivSave2 = (ImageView) view1.findViewById(R.id.save_iv2);
        ivSave2.setOnClickListener(onClick);
        ivChange3 = (ImageView) view1.findViewById(R.id.change_iv3);
        ivSave3 = (ImageView) view1.findViewById(R.id.save_iv3);
        ivSave3.setOnClickListener(onClick);

        //先让修改不能用
        ivChange1.setVisibility(View.GONE);
        ivChange2.setVisibility(View.GONE);
        ivChange3.setVisibility(View.GONE);

        // ADJUST_RESIZE lets the soft keyboard resize the popup while the three text fields are
        // edited.
        mPop = new PopupWindowFactory(this, view1);
        mPop.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        riverName = (TextView) findViewById(R.id.river_name);
        riverName.setText(reach.getReachName());


        // Only the editable fields are shown; the stop button reads etBegin, etEnd and etLength,
        // prefilled from the reach.
        riverBegin.setVisibility(View.GONE);
        riverEnd.setVisibility(View.GONE);
        riverLength.setVisibility(View.GONE);

        etBegin.setVisibility(View.VISIBLE);
        etEnd.setVisibility(View.VISIBLE);
        etLength.setVisibility(View.VISIBLE);

        etBegin.setText(reach.getStartPoint());
        etEnd.setText(reach.getEndPoint());
        // Concatenating with "" turns the reach length into text for the field.
        etLength.setText(reach.getLength() + "");

        //停止巡查按钮
        IvEndPlot = (ImageView) this.findViewById(R.id.stop_plot);
        IvEndPlot.setOnClickListener(onClick);

        popIv = (ImageView) findViewById(R.id.left_iv);
        popIv.setOnClickListener(onClick);


        // Base tiles are added first, and the four graphics layers follow in order, so the line,
        // markers, location and reports draw above the map.
        MapTool.loadTianDiTu(mMapView);
        lineLayer = new GraphicsLayer();
        pointLayer = new GraphicsLayer();
        locationLayer = new GraphicsLayer();
        reportLayer = new GraphicsLayer();
        mMapView.addLayer(lineLayer);
        mMapView.addLayer(pointLayer);
        mMapView.addLayer(locationLayer);
        mMapView.addLayer(reportLayer);

        polyline = new Polyline();
        // The line is added once as an empty Polyline; graphicId is kept so the receiver and
        // mHandler can replace its geometry in place instead of adding graphics.
        graphicId = lineLayer.addGraphic(new Graphic(new Polyline(), lineSymbol));

        // Live mode centres on the current fix and listens for location updates and for the stop
        // broadcast; the other mode shows the continue button and the stored route.
        if (state == 0 || state == 1) {
            showLocation();
            locationChangeReceiver = new LocationChangeReceiver();
            registerReceiver(locationChangeReceiver, new IntentFilter("currentLocation_change"));

            stopTrailServiceReceiver = new StopTrailServiceReceiver();
            registerReceiver(stopTrailServiceReceiver, new IntentFilter("stop_trail_service"));

        } else {
            btnGoon.setVisibility(View.VISIBLE);
            showHistoryPoints(trailPointList);
            // The size check guards get(0); an empty history leaves the map at its preset extent.
            if (trailPointList.size() > 0) {
                Point point = (Point) GeometryEngine.project(new Point(
                                trailPointList.get(0).getLng(),
                                trailPointList.get(0).getLat()), Global.WGS1984,
                        mMapView.getSpatialReference());
                if (point != null) {
                    mMapView.centerAt(point, true);
                }
            }
        }
    }

    /**
     * Builds the start and end markers and the polyline on the shared executor, then asks mHandler
     * to update the line graphic on the main thread. The list must hold at least one point, since
     * get(0) runs unchecked.
     */
    private void showHistoryPoints(final List<TrailPoint> list) {
        ToolUtil.executorService.submit(new Runnable() {

            @Override
            public void run() {
                TrailPoint point = list.get(0);
                pointLayer.removeAll();
                Point point_mapview = (Point) GeometryEngine.project(
                        new Point(point.getLng(), point.getLat()),
                        Global.WGS1984, mMapView.getSpatialReference());
                pointLayer.addGraphic(new Graphic(point_mapview, startSymbol));
                // Clearing first means a second call rebuilds the route instead of adding a second
                // path to it.
                polyline.setEmpty();
                polyline.startPath(point.getLng(), point.getLat());
                // For points p0, p1 and p2 the path starts at p0 and lines are added to p1 and p2;
                // after the loop point is the last element, so a one-point list puts both markers
                // on the same spot.
                for (int i = 1, size = list.size(); i < size; i++) {
                    point = list.get(i);
                    polyline.lineTo(point.getLng(), point.getLat());
                }
                point_mapview = (Point) GeometryEngine.project(new Point(point.getLng(), point.getLat()),
                        Global.WGS1984, mMapView.getSpatialReference());
                pointLayer.addGraphic(new Graphic(point_mapview, endSymbol));

                Message msg = mHandler.obtainMessage();
                msg.what = SHOW_POINTS_COMPLETED;
                msg.sendToTarget();
            }
        });
    }

    /**
     * A longitude or latitude of exactly 0 counts as no fix, and then nothing is moved or drawn.
     */
    private void showLocation() {
        if (LocationHelper.longlat[0] != 0d && LocationHelper.longlat[1] != 0d) {
            Point locationpoint = (Point) GeometryEngine.project(
                    new Point(LocationHelper.longlat[0], LocationHelper.longlat[1]),
                    Global.WGS1984, mMapView.getSpatialReference());

            if (locationpoint != null) {
                mMapView.centerAt(locationpoint, true);
            }

            // The location layer is cleared first so only one location marker is ever on it.
            locationLayer.removeAll();
            Graphic g = new Graphic(locationpoint, localSymbol);
            locationLayer.addGraphic(g);
        }
    }

    private PopupWindowFactory mPop;
    private ImageView popIv;

    /**
     * Handles every button, including those in the popup. reachs is cleared first, so each branch
     * writes a one-element list under "statues_reachs", replacing what was there.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reachs.clear();//只保留检查过的河道
            switch (v.getId()) {
                // Leaves without uploading: the record is saved as not uploaded and tied to the
                // reach, and the reach is noted in sPreferences. Unlike onKeyDown, reachAll is
                // left as it is.
                case R.id.btn_back: {
                    record.setIsUpdate(false);
                    record.setReachid(reach.getId());
                    record.setUpdateTime(AppTimeHelper.get().nowInMillis());
                    try {
                        dbUtils.saveOrUpdate(record);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    reachs.add(reach);
                    String statues_reaches = DataHelper.toJson(reachs);
                    sPreferences.edit().putString("statues_reachs", statues_reaches).commit();
                    Log.w("=vaaa====", sPreferences.getString("statues_reachs", null));

                    finishActivity();
                    break;
                }

                case R.id.img_positioning:
                    showLocation();

                    break;

                case R.id.img_zoom_in:
                    mMapView.zoomin();
                    break;

                case R.id.img_zoom_out:
                    mMapView.zoomout();
                    break;

                // Continues recording from history mode: the markers are removed, the service is
                // started with the current recordId, and only the location receiver is registered
                // here.
                case R.id.btn_go_on:
                    btnGoon.setVisibility(View.GONE);
                    pointLayer.removeAll();
                    startTrail();
                    showLocation();

                    locationChangeReceiver = new LocationChangeReceiver();
                    registerReceiver(locationChangeReceiver, new IntentFilter("currentLocation_change"));
                    break;

                case R.id.left_iv:
                    int[] arr = new int[2];
                    // The popup opens at the icon's on-screen position, read into arr as {x, y}.
                    popIv.getLocationOnScreen(arr);
                    mPop.setAnimation();
                    mPop.showAtLocation(popIv, 0, arr[0], arr[1]);
                    break;

                case R.id.save_iv1:
                case R.id.save_iv2:
                case R.id.save_iv3: {
                    // The check uses the local list before the service's points are added to it.
                    if (trailPointList.size() <= 1) {
                        Toast.makeText(RiverCollectTrailMapActivity.this, "获取路线太短", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The service's points are appended after the local ones before the record is
                    // saved and the service stopped.
                    trailPointList.addAll(TrailMapService.trailPointList);
                    record.setIsUpdate(false);
                    record.setReachid(reach.getId());
                    record.setUpdateTime(AppTimeHelper.get().nowInMillis());
                    try {
                        dbUtils.saveOrUpdate(record);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(RiverCollectTrailMapActivity.this, TrailMapService.class);
                    stopService(intent);
                    reachs.add(reach);
                    String statues_reaches = DataHelper.toJson(reachs);
                    sPreferences.edit().putString("statues_reachs", statues_reaches).commit();

                    finishActivity();

                    break;
                }


                case R.id.stop_plot:
                    // Copies the fields into the start, end and length fields, which
                    // uploadPatrolData later reads from its worker thread.
                    start = etBegin.getText().toString().trim();
                    end = etEnd.getText().toString().trim();
                    length = etLength.getText().toString().trim();

                    //获取最新的画线信息
                    if (TrailMapService.trailPointList == null || TrailMapService.trailPointList.size() <= 1) {
                        Toast.makeText(RiverCollectTrailMapActivity.this, "轨迹点不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Points already held from the service list are removed before the list is
                        // appended again, so pressing stop twice does not add them twice.
                        trailPointList.removeAll(TrailMapService.trailPointList);
                        trailPointList.addAll(TrailMapService.trailPointList);
                    }

                    // The fields are trimmed, so a value made only of spaces counts as empty.
                    if (start == null || start.equals("")) {
                        Toast.makeText(RiverCollectTrailMapActivity.this, "起点不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (end == null || end.equals("")) {
                        Toast.makeText(RiverCollectTrailMapActivity.this, "终点不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (length == null || length.equals("")) {
                        Toast.makeText(RiverCollectTrailMapActivity.this, "长度不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //需要多处判断，判断当前巡查路线，是否为空
                    if (trailPointList.size() <= 1) {
                        Toast.makeText(RiverCollectTrailMapActivity.this, "获取路线太短,请继续标绘", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The positive button uploads the route; the negative button opens a second
                    // dialog that confirms deletion.
                    AlertDialog dialog = new AlertDialog.Builder(
                            RiverCollectTrailMapActivity.this)
                            .setTitle(R.string.patrol_hint)
                            .setMessage(R.string.patrol_deleteorreport)
                            .setPositiveButton(
                                    R.string.tag_repost,
                                    new DialogInterface.OnClickListener() {
                                        // Tracking is stopped before the end time is set, so no
                                        // points arrive after the record is closed.
                                        public void onClick(DialogInterface dialog, int which) {
                                            //停止画线服务
                                            Intent intent = new Intent(RiverCollectTrailMapActivity.this, TrailMapService.class);
                                            stopService(intent);

                                            // Starts the wait dialog and its 31-second timeout
                                            // thread, which competes with the upload result in
                                            // mHandler.
                                            showWaitDialog();
                                            try {
                                                Thread.sleep(200);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                            // The record is saved with its end time before the
                                            // upload, so a failed upload still leaves it in the
                                            // database.
                                            record.setEndTime(AppTimeHelper.get().nowInMillis());
                                            record.setReachid(reach.getId());
                                            try {
                                                dbUtils.saveOrUpdate(record);
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                            }
                                            uploadPatrolData();
                                        }
                                    })
                            .setNegativeButton(
                                    R.string.patrol_delete,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            // Second confirmation; cancelling it leaves everything
                                            // unchanged.
                                            new AlertDialog.Builder(RiverCollectTrailMapActivity.this)
                                                    .setTitle(R.string.delete_hint)
                                                    .setMessage(R.string.trail_delete_msg)
                                                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            //停止画线服务
                                                            Intent intent = new Intent(RiverCollectTrailMapActivity.this, TrailMapService.class);
                                                            stopService(intent);
                                                            // The broadcast reaches StopTrailServiceReceiver,
                                                            // which clears the service's shared point list and
                                                            // resets isRiverTag.
                                                            Intent stopBroadcast = new Intent("stop_trail_service");
                                                            sendBroadcast(stopBroadcast);
                                                            try {
                                                                // Deletes the record and every TrailPoint with its
                                                                // recordId.
                                                                dbUtils.deleteById(TrailRecord.class, record.getId());
                                                                dbUtils.delete(TrailPoint.class, WhereBuilder.b("recordId", "=", record.getId()));
                                                            } catch (DbException e) {
                                                                e.printStackTrace();
                                                            }

                                                            reachs.add(reach);
                                                            String statues_reaches = DataHelper.toJson(reachs);
                                                            sPreferences.edit().putString("statues_reachs", statues_reaches).commit();

                                                            //移除当前任务
                                                            for (int i = 0; i < reachAll.size(); i++) {
                                                                // Removes the first pending reach with the same id,
                                                                // then saves the shortened list so the deleted task
                                                                // no longer appears as pending.
                                                                Reach reach1 = reachAll.get(i);
                                                                if (reach1.getId().equals(reach.getId())) {
                                                                    reachAll.remove(i);
                                                                    break;
                                                                }
                                                            }

                                                            sharedPreferences.edit().putString("my_reaches" + user.getUsername() + "collect", DataHelper.toJson(reachAll)).commit();
                                                            finishActivity();
                                                        }
                                                    })
                                                    .setNegativeButton(R.string.cancel, null)
                                                    .create().show();
                                        }
                                    }).create();
                    dialog.show();


                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Posts the route on the executor and always reports back to mHandler. msg starts as failure
     * and becomes completed only on a "success" result code, so an exception or a reply containing
     * "failure" reports failure.
     */
    private void uploadPatrolData() {

        ToolUtil.executorService.submit(new Runnable() {

            @Override
            public void run() {

                Message msg = mHandler.obtainMessage();
                msg.what = UPLOAD_TRAILRECORD_FAILURE;
                try {

                    // Builds a form body with key, reachName, regionId, startPoint, endPoint and
                    // points.
                    StringBuffer valueBuffer = new StringBuffer();
                    valueBuffer.append("key=" + user.getKey());
                    valueBuffer.append("&reachName=" + reach.getReachName());
                    valueBuffer.append("&regionId=" + reach.getRegionCode());
                    valueBuffer.append("&startPoint=" + start);
                    valueBuffer.append("&endPoint=" + end);

                    StringBuffer array1 = new StringBuffer();
                    // Each point becomes "lng,lat;"; e.g. (120.1, 30.2) and (120.3, 30.4) give
                    // "120.1,30.2;120.3,30.4;" with a trailing semicolon.
                    for (TrailPoint point : trailPointList) {
                        array1.append(point.getLng() + ",");
                        array1.append(point.getLat() + ";");
                    }
                    valueBuffer.append("&points=" + array1.toString());
                    Log.e("====obj.toString======", array1.toString());
                    Log.w("=====上传巡河点===post===", Config.HOST_URLs + "/reach/collectData");
                    String result = ToolUtil.getWebPostData(Config.HOST_URLs + "/reach/collectData", valueBuffer.toString());
                    // A reply containing "failure" anywhere is not parsed as JSON.
                    if (!result.contains("failure")) {
                        JSONObject obj = new JSONObject(result);
                        String resultCode = obj.getString("result");
                        Log.w("======result=======", result);
                        if ("success".equals(resultCode)) {
                            //上传成功
                            record.setIsUpdate(true);
                            record.setUpdateTime(AppTimeHelper.get().nowInMillis());
                            // After the flags are written, the record, its points and any
                            // TrailReport rows with its recordId are removed from the local
                            // database.
                            dbUtils.update(record, "isUpdate", "updateTime", "serverId");
                            try {
                                dbUtils.deleteById(TrailRecord.class, record.getId());
                                dbUtils.delete(TrailPoint.class, WhereBuilder.b("recordId", "=", record.getId()));
                                dbUtils.delete(TrailReport.class, WhereBuilder.b("recordId", "=", record.getId()));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            // Only a "success" result code is reported as completed.
                            msg.what = UPLOAD_TRAILRECORD_COMPLETED;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent on both paths; mHandler runs on the main thread, where the views and
                // preferences are updated.
                msg.sendToTarget();
            }
        });
    }

    private String start = null, end = null, length = null;

    /**
     * Adds to the line only the service points not yet drawn. E.g. with pointIndex 0 and 3 points
     * it starts at p0 and adds p1 and p2, leaving pointIndex at 3; a later broadcast with 5 points
     * adds just p3 and p4.
     */
    class LocationChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The service list must be non-null when a broadcast arrives, because size() is called
            // without a check.
            Log.w("=====用于线路更新=========" + pointIndex, "00用于线路更新" + TrailMapService.trailPointList.size());
            int pointSize = TrailMapService.trailPointList.size();

            if (pointIndex == 0 && TrailMapService.trailPointList.size() > 0) {
                TrailPoint point;
                point = TrailMapService.trailPointList.get(0);
                polyline.startPath(point.getLng(), point.getLat());
                pointIndex++;
            }
            for (; pointIndex < pointSize; ) {
                Log.w("===划线========" + pointIndex, "0划线=" + trailPointList.size());
                TrailPoint point = TrailMapService.trailPointList.get(pointIndex);
                polyline.lineTo(point.getLng(), point.getLat());
                pointIndex++;
            }
            // The whole polyline is projected and replaces the line graphic on each broadcast, and
            // then the location marker is moved.
            lineLayer.updateGraphic(graphicId, GeometryEngine.project(polyline, Global.WGS1984, mMapView.getSpatialReference()));

            showLocation();
        }
    }

    //停止画线服务
    class StopTrailServiceReceiver extends BroadcastReceiver {

        /**
         * Ends recording: it stops the service, clears its shared point list and resets
         * isRiverTag. The activity sends this action itself in the delete and upload-failure
         * paths.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent serviceIntent = new Intent(RiverCollectTrailMapActivity.this, TrailMapService.class);
            stopService(serviceIntent);
            if (TrailMapService.trailPointList != null) {
                TrailMapService.trailPointList.clear();
            }
            TrailMapService.isRiverTag = false;
        }
    }

    /**
     * Called on every mHandler message, so any result or timeout closes the wait dialog.
     */
    protected void hideWaitDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * The dialog is created once and reused. The thread sleeps 31 times for about one second; if
     * the dialog is still showing after that, it sends RESULT_TIMEOUT, which mHandler treats like
     * a failed upload.
     */
    private void showWaitDialog() {
        if (mDialog == null) {
            mDialog = Dialogs.createProgressDialog(this, "数据发送中, 请稍后...");
        }
        mDialog.show();
        new Thread() {
            public void run() {
                int i = 0;
                for (; i < 31; ) {
                    i++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (i == 31) {
                    if (mDialog != null) {
                        if (mDialog.isShowing()) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = BaseConstant.RESULT_TIMEOUT;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }

            ;
        }.start();
    }

    /**
     * Created with the no-argument constructor during activity construction, so it uses the main
     * looper and handleMessage runs on the UI thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideWaitDialog();
            switch (msg.what) {
                // The worker in showHistoryPoints has filled polyline; it is projected and
                // attached to the line graphic here on the main thread.
                case SHOW_POINTS_COMPLETED:
                    lineLayer.updateGraphic(graphicId, GeometryEngine.project(polyline, Global.WGS1984, mMapView.getSpatialReference()));
                    break;

                // Success: the reach is noted in sPreferences, its first match is removed from
                // reachAll and saved, and the activity finishes.
                case UPLOAD_TRAILRECORD_COMPLETED:
                    reachs.add(reach);
                    String reachesJson = DataHelper.toJson(reachs);
                    sPreferences.edit().putString("statues_reachs", reachesJson).commit();
                    Toast.makeText(RiverCollectTrailMapActivity.this, "上传成功", Toast.LENGTH_LONG).show();

                    for (int i = 0; i < reachAll.size(); i++) {
                        Reach reach1 = reachAll.get(i);
                        if (reach1.getId().equals(reach.getId())) {
                            reachAll.remove(i);//移除当前河道
                            break;
                        }
                    }
                    sharedPreferences.edit().putString("my_reaches" + user.getUsername() + "collect", DataHelper.toJson(reachAll)).commit();
                    finish();
                    break;

                // Failure and timeout share this branch: the reach is noted, tracking is stopped
                // by broadcast, and the reach is moved to the end of reachAll. This branch does
                // not write reachAll back to sharedPreferences.
                case UPLOAD_TRAILRECORD_FAILURE:
                case BaseConstant.RESULT_TIMEOUT:

                    reachs.add(reach);
                    String statues_reaches = DataHelper.toJson(reachs);
                    sPreferences.edit().putString("statues_reachs", statues_reaches).commit();

                    Intent intent = new Intent("stop_trail_service");
                    sendBroadcast(intent);

                    for (int i = 0; i < reachAll.size(); i++) {
                        Reach reach1 = reachAll.get(i);
                        if (reach1.getId().equals(reach.getId())) {
                            reachAll.remove(i);//移除当前河道
                            // Removing and re-adding moves the reach to the end and replaces the
                            // stored copy with the object from the intent.
                            reachAll.add(reach);//把它刷洗添加进去
                            break;
                        }
                    }

                    Toast.makeText(RiverCollectTrailMapActivity.this, "上报失败,已保存本地", Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        }
    };

    /**
     * Back key does what the back button does, and also moves the reach to the end of reachAll and
     * saves that list; the super call still runs afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            record.setIsUpdate(false);
            record.setReachid(reach.getId());
            record.setUpdateTime(AppTimeHelper.get().nowInMillis());
            try {
                dbUtils.saveOrUpdate(record);
            } catch (DbException e) {
                e.printStackTrace();
            }
            reachs.add(reach);
            String statues_reaches = DataHelper.toJson(reachs);
            sPreferences.edit().putString("statues_reachs", statues_reaches).commit();

            for (int i = 0; i < reachAll.size(); i++) {
                Reach reach1 = reachAll.get(i);
                if (reach1.getId().equals(reach.getId())) {
                    reachAll.remove(i);//移除当前河道
                    reachAll.add(reach);//把它刷洗添加进去
                    break;
                }
            }
            sharedPreferences.edit().putString("my_reaches" + user.getUsername() + "collect", DataHelper.toJson(reachAll)).commit();
            finishActivity();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView is paused and resumed with the activity's lifecycle.
        mMapView.unpause();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.pause();
    }

    @Override
    protected void onDestroy() {
        // Each receiver exists only if live mode or the continue button created it, so null ones
        // are skipped.
        if (locationChangeReceiver != null) {
            unregisterReceiver(locationChangeReceiver);
        }
        if (stopTrailServiceReceiver != null) {
            unregisterReceiver(stopTrailServiceReceiver);
        }
        super.onDestroy();
    }

    /**
     * Starts recording for recordId ("" when no earlier record was found); the static isRiverTag
     * flag is set before the start request.
     */
    private void startTrail() {
        Intent intent = new Intent(this, TrailMapService.class);
        intent.putExtra("trail_record_id", recordId);
        intent.putExtra("riverTag", "riverTag");
        //启动服务，
        TrailMapService.isRiverTag = true;
        startService(intent);
    }
}
