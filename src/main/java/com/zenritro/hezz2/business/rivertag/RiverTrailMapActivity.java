/*
 * Lets the user trace a river reach on a map from location points gathered by TrailMapService,
 * then upload the traced line together with editable start, end and length fields, or keep or
 * delete it locally. onCreate reads the reach from the intent and, depending on state, a stored
 * TrailRecord and its points; initView builds the symbols, popup and graphics layers, then either
 * draws the stored points or begins following location broadcasts. Live points live in the static
 * TrailMapService.trailPointList, which LocationChangeReceiver turns into the on-screen polyline
 * and the stop and save actions merge into this activity's own trailPointList. Uploading runs on
 * ToolUtil.executorService and reports back through mHandler, and most exit paths write the
 * current reach as JSON into the "statues_reachs" preferences.
 */
package com.zenritro.hezz2.business.rivertag;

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
import android.view.Gravity;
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
 * Many fields are written in one callback and read in another (start, end and length at the stop
 * click, then by the upload thread), so their order of setting matters.
 */
public class RiverTrailMapActivity extends BaseActivity{
    private MapView mMapView = null;
    private ImageButton ibtnLocation;//定位
    private ImageButton ibtnZoomIn;// 放大
    private ImageButton ibtnZoomOut;// 缩小
    private Button btnBack;// 返回
    private GraphicsLayer lineLayer;
    private Symbol lineSymbol;
    private Symbol startSymbol;
    private Symbol localSymbol;
    private Symbol reportSymbol;
    private Symbol endSymbol;
    private Symbol picSymbol;
    private GraphicsLayer pointLayer;
    private GraphicsLayer locationLayer;
    private GraphicsLayer reportLayer;
    /**
     * Number of service points already added to polyline; LocationChangeReceiver resumes from this
     * index so each point is drawn once.
     */
    private int pointIndex=0;
    /**
     * Stays empty unless onCreate finds a stored record; startTrail passes it to the service.
     */
    private String recordId = "";
    private Button btnGoon;
    /**
     * Holds plain WGS1984 longitude/latitude coordinates and is projected to the map's spatial
     * reference only when pushed into the line graphic.
     */
    private Polyline polyline;
    private LocationChangeReceiver locationChangeReceiver;
    private StopTrailServiceReceiver stopTrailServiceReceiver;
    /**
     * Chooses the branches in onCreate and initView: 1 or 2 loads the newest stored record and its
     * points, 0 loads the record the service is writing, and initView draws stored history only
     * when state is neither 0 nor 1.
     */
    private int state;
    private ImageCache mCache;
    /**
     * Points sent in the upload; filled from the database in onCreate or merged from the service
     * list when stopping or saving.
     */
    private List<TrailPoint> trailPointList;
    private Reach reach;
    /**
     * Serialized into the "statues_reachs" preference; onClick clears it first, so on click paths
     * the stored JSON lists only the current reach.
     */
    private List<Reach> reachs = new ArrayList<Reach>();
    private SharedPreferences sPreferences;
    private Dialog mDialog;
    private TrailRecord record;// 记录
    private ImageView IvEndPlot;
    private TextView riverName;
    private PopupWindowFactory mPop;
    private ImageView popIv;
    private TextView riverBegin;
    private TextView riverEnd;
    private TextView riverLength;
    private EditText etBegin;
    private EditText etEnd;
    private EditText etLength;
    /**
     * Captured from the popup fields at the stop click and read later by the upload thread.
     */
    private String start = null;
    private String end = null;
    private String length = null;
    private ImageCache imageCache;
    private ImageView ivChange1;
    private ImageView ivSave1;
    private ImageView ivChange2;
    private ImageView ivSave2;
    private ImageView ivChange3;
    private ImageView ivSave3;

    /**
     * Message codes for mHandler; it also handles BaseConstant.RESULT_TIMEOUT from the wait-dialog
     * timer.
     */
    private static final int SHOW_POINTS_COMPLETED = 1001;
    private static final int UPLOAD_TRAILRECORD_COMPLETED = 1002;
    private static final int UPLOAD_TRAILRECORD_FAILURE = 1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, which follows
        // the database reads below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        sPreferences = getSharedPreferences("statues_reachs", Context.MODE_APPEND);
        reach = intent.getParcelableExtra("data");
        mCache = ImageCache.getInstance(this);
        trailPointList = new ArrayList<TrailPoint>();
        try {
            // Any database error is only printed, so the activity still builds its views with
            // whatever record and points were loaded.
            switch (state) {
                case 1:
                case 2:
                    // xUtils orderBy with true sorts descending, so index 0 is the record with the
                    // highest id for this reach; its points are then read in ascending id order,
                    // which is the order they are drawn.
                    List<TrailRecord> records = dbUtils.findAll(Selector.from(TrailRecord.class).where("reachid", "=", reach.getId()).orderBy("id", true));
                    if (records != null && records.size() > 0) {
                        record = records.get(0);
                        recordId = record.getId();
                        trailPointList = dbUtils.findAll(Selector.from(TrailPoint.class).where("recordId", "=", record.getId()).orderBy("id", false));
                    } else {
                        Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 0:
                    // Loads the record whose id the service holds; trailPointList stays empty in
                    // this case.
                    record = dbUtils.findById(TrailRecord.class, TrailMapService.recordId);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setContentView(R.layout.activity_patrol_mail_map);
        imageCache = ImageCache.getInstance(this);
        initView();

    }

    private void initView() {
        // The symbols are built once here and reused for every graphic added later.
        lineSymbol = new SimpleLineSymbol(Color.BLUE, 3, SimpleLineSymbol.STYLE.SOLID);
        startSymbol = new PictureMarkerSymbol(getBaseContext().getResources().getDrawable(R.drawable.trail_start));
        endSymbol = new PictureMarkerSymbol(getBaseContext().getResources().getDrawable(R.drawable.trail_end));
        localSymbol = new PictureMarkerSymbol(getBaseContext().getResources().getDrawable(R.drawable.tag_micro1));
        reportSymbol = new PictureMarkerSymbol(getBaseContext().getResources().getDrawable(R.drawable.symbol_report));
        picSymbol = new PictureMarkerSymbol(getBaseContext().getResources().getDrawable(R.drawable.tag_publicitycard));

        btnBack = (Button)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(onClick);
        ibtnLocation = (ImageButton)findViewById(R.id.img_positioning);// 当前位置
        ibtnLocation.setOnClickListener(onClick);
        ibtnZoomIn = (ImageButton)findViewById(R.id.img_zoom_in);// 放大
        ibtnZoomIn.setOnClickListener(onClick);
        ibtnZoomOut = (ImageButton)findViewById(R.id.img_zoom_out);// 缩小
        ibtnZoomOut.setOnClickListener(onClick);
        btnGoon = (Button)findViewById(R.id.btn_go_on);
        btnGoon.setOnClickListener(onClick);
        mMapView = (MapView)findViewById(R.id.mapview);
        mMapView.setMapBackground(0x47B3E4, 0xffffff, 0, 0);
        mMapView.setExtent(new Envelope(120.810,30.430,118.040,27.940));
        mMapView.setMaxResolution(0.17578125);
        mMapView.setMinResolution(0.000010728836059570312);
        mMapView.setResolution(0.000115);
        // The popup view is inflated without a parent; only the edit fields and save icons are
        // shown, and the read-only labels and change icons are hidden.
        View popView = View.inflate(this, R.layout.layout_river_plot, null);
        riverBegin = (TextView)popView.findViewById(R.id.begin);
        riverEnd = (TextView)popView.findViewById(R.id.end);
        riverLength = (TextView)popView.findViewById(R.id.length);
        etBegin = (EditText)popView.findViewById(R.id.origin_et);
        etEnd = (EditText)popView.findViewById(R.id.destination_et);
        etLength = (EditText)popView.findViewById(R.id.river_length_et);
        ivChange1 = (ImageView) popView.findViewById(R.id.change_iv1);
        ivSave1 = (ImageView) popView.findViewById(R.id.save_iv1);
        ivSave1.setOnClickListener(onClick);
        ivChange2 = (ImageView) popView.findViewById(R.id.change_iv2);
        ivSave2 = (ImageView) popView.findViewById(R.id.save_iv2);
        ivSave2.setOnClickListener(onClick);
        ivChange3 = (ImageView) popView.findViewById(R.id.change_iv3);
        ivSave3 = (ImageView) popView.findViewById(R.id.save_iv3);
        ivSave3.setOnClickListener(onClick);
        ivChange1.setVisibility(View.GONE);
        ivChange2.setVisibility(View.GONE);
        ivChange3.setVisibility(View.GONE);
        // Resize mode lets the popup shrink when the soft keyboard opens, so the edit fields stay
        // in view.
        mPop = new PopupWindowFactory(this, popView);
        mPop.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        riverName = (TextView) findViewById(R.id.river_name);
        riverName.setText(reach.getReachName());
        riverBegin.setVisibility(View.GONE);
        riverEnd.setVisibility(View.GONE);
        riverLength.setVisibility(View.GONE);
        etBegin.setVisibility(View.VISIBLE);
        etEnd.setVisibility(View.VISIBLE);
        etLength.setVisibility(View.VISIBLE);
        // Concatenating with an empty string turns whatever the getter returns into text, so a
        // null value appears as the word null in the field.
        etBegin.setText(reach.getStartPoint()+"");
        etEnd.setText(reach.getEndPoint()+"");
        etLength.setText(reach.getLength()+"");
        IvEndPlot = (ImageView)findViewById(R.id.stop_plot);
        IvEndPlot.setOnClickListener(onClick);
        popIv = (ImageView) findViewById(R.id.left_iv);
        popIv.setOnClickListener(onClick);

        // The base map is loaded before the graphics layers, so those layers draw above it in the
        // order added: line, points, location, reports.
        MapTool.loadTianDiTu(mMapView);
        lineLayer = new GraphicsLayer();
        pointLayer = new GraphicsLayer();
        locationLayer = new GraphicsLayer();
        reportLayer = new GraphicsLayer();
        mMapView.addLayer(lineLayer);
        mMapView.addLayer(pointLayer);
        mMapView.addLayer(locationLayer);
        mMapView.addLayer(reportLayer);
        // One graphic with an empty line is added now and its id is kept in graphicId; later
        // drawing replaces that graphic's geometry instead of adding new graphics.
        polyline = new Polyline();
        graphicId = lineLayer.addGraphic(new Graphic(new Polyline(), lineSymbol));
        // States 0 and 1 go to live tracing; any other state shows the stored trail with the
        // continue button.
        if (state != 0 && state != 1) {
            btnGoon.setVisibility(View.VISIBLE);
            showHistoryPoints(trailPointList);
            if (trailPointList.size() > 0) {
                // Centers the map on the first stored point after projecting it from WGS1984 to
                // the map's reference.
                Point center = new Point(trailPointList.get(0).getLng(), trailPointList.get(0).getLat());
                Point mp = (Point) GeometryEngine.project(center, Global.WGS1984, mMapView.getSpatialReference());
                if (mp != null)
                    mMapView.centerAt(mp, true);
            }

        } else {//显示标绘
            // Both receivers are registered only here or, for the location one, on the continue
            // button, and onDestroy unregisters whichever exist.
            showLocation();//显示当前位置
            locationChangeReceiver = new LocationChangeReceiver();
            registerReceiver(locationChangeReceiver, new IntentFilter("currentLocation_change"));
            stopTrailServiceReceiver = new StopTrailServiceReceiver();
            registerReceiver(stopTrailServiceReceiver, new IntentFilter("stop_trail_service"));

        }
    }

    /**
     * Runs on the shared executor: marks the first point with the start symbol, builds polyline
     * through every point and marks the last with the end symbol, then asks mHandler to put the
     * line on screen on the main thread. With an empty list get(0) throws inside the task, which
     * submit keeps in its Future, so nothing is drawn and no message is sent.
     */
    private void showHistoryPoints(final List<TrailPoint> list) {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                TrailPoint point = list.get(0);
                pointLayer.removeAll();
                pointLayer.addGraphic(new Graphic(GeometryEngine.project(new Point(point.getLng(), point.getLat()), Global.WGS1984, mMapView.getSpatialReference()), startSymbol));
                // Clears any earlier path so the line holds only this list.
                polyline.setEmpty();
                polyline.startPath(point.getLng(), point.getLat());
                for (int i = 1; i < list.size(); i++) {
                    point = list.get(i);
                    polyline.lineTo(point.getLng(), point.getLat());
                }
                // After the loop point holds the last element; with a single point the start and
                // end markers fall on the same spot.
                pointLayer.addGraphic(new Graphic(GeometryEngine.project(new Point(point.getLng(), point.getLat()), Global.WGS1984, mMapView.getSpatialReference()), endSymbol));
                Message msg = mHandler.obtainMessage();
                msg.what = SHOW_POINTS_COMPLETED;
                msg.sendToTarget();
            }
        });
    }

    /**
     * Shared click handler for the map buttons, the end-plot icon, the popup toggle and the
     * popup's save icons.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reachs.clear();
            switch (v.getId()) {
                // Marks the record as not yet uploaded, saves it, stores the reach in preferences
                // and closes the screen, leaving the trail for a later upload.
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
                    String data = DataHelper.toJson(reachs);
                    sPreferences.edit().putString("statues_reachs", data).commit();
                    Log.w("=vaaa====", sPreferences.getString("statues_reachs", null));
                    finishActivity();
                    break;
                }
                case R.id.img_zoom_out:
                    mMapView.zoomout();
                    break;
                case R.id.img_zoom_in:
                    mMapView.zoomin();
                    break;
                case R.id.img_positioning:
                    showLocation();
                    break;
                // Hides the continue button, clears the history markers, restarts the service for
                // this record and begins following location broadcasts.
                case R.id.btn_go_on:
                    btnGoon.setVisibility(View.GONE);
                    pointLayer.removeAll();
                    startTrail();
                    showLocation();
                    locationChangeReceiver = new LocationChangeReceiver();
                    registerReceiver(locationChangeReceiver, new IntentFilter("currentLocation_change"));
                    break;
                // The edit fields are read before the point check so the later upload sees the
                // values typed at this moment.
                case R.id.stop_plot:
                    start = etBegin.getText().toString().trim();
                    end = etEnd.getText().toString().trim();
                    length = etLength.getText().toString().trim();
                    // More than one point from the service is required before the drawn points are
                    // added. Copies added earlier are removed first, so the service points
                    // appear only once in trailPointList.
                    if (TrailMapService.trailPointList != null && TrailMapService.trailPointList.size() > 1){
                        trailPointList.removeAll(TrailMapService.trailPointList);
                        trailPointList.addAll(TrailMapService.trailPointList);
                    } else {
                        Toast.makeText(RiverTrailMapActivity.this, "轨迹点不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Checks run in order and the first failure shows its message and returns; the
                    // size check runs after the merge, so it counts the merged list.
                    if (start == null || start.equals("")) {
                        Toast.makeText(RiverTrailMapActivity.this, "起点不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (end == null || end.equals("")) {
                        Toast.makeText(RiverTrailMapActivity.this, "终点不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (length == null || length.equals("")) {
                        Toast.makeText(RiverTrailMapActivity.this, "长度不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (trailPointList.size() <= 1) {
                        Toast.makeText(RiverTrailMapActivity.this, "获取路线太短,请继续标绘", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Positive button uploads; negative opens a second dialog that must be
                    // confirmed before anything is deleted.
                    new AlertDialog.Builder(RiverTrailMapActivity.this).setTitle(R.string.patrol_hint).setMessage(R.string.patrol_deleteorreport)
                            .setPositiveButton(R.string.tag_repost, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stops the service, shows the wait dialog (which starts its
                                    // 31-second timeout), pauses 200 ms, then stamps the end time
                                    // and saves the record before the upload starts.
                                    Intent intent = new Intent(RiverTrailMapActivity.this, TrailMapService.class);
                                    stopService(intent);
                                    showWaitDialog();
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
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
                            .setNegativeButton(R.string.patrol_delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new AlertDialog.Builder(RiverTrailMapActivity.this).setTitle(R.string.delete_hint).setMessage(R.string.trail_delete_msg)
                                            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Stops the service and broadcasts
                                                    // stop_trail_service, which this activity's
                                                    // receiver, if registered, answers by clearing the
                                                    // shared point list; then deletes the record and all
                                                    // its points and finishes.
                                                    Intent intent = new Intent(RiverTrailMapActivity.this, TrailMapService.class);
                                                    stopService(intent);
                                                    Intent intent1 = new Intent("stop_trail_service");
                                                    sendBroadcast(intent1);
                                                    try {
                                                        dbUtils.deleteById(TrailRecord.class, record.getId());
                                                        dbUtils.delete(TrailPoint.class, WhereBuilder.b("recordId", "=", record.getId()));
                                                    } catch (DbException e) {
                                                        e.printStackTrace();
                                                    }
                                                    reachs.add(reach);
                                                    String data = DataHelper.toJson(reachs);
                                                    sPreferences.edit().putString("statues_reachs", data).commit();
                                                    finishActivity();
                                                }
                                            }).setNegativeButton(R.string.cancel, null).create().show();
                                }
                            }).create().show();
                    break;
                // The size check runs before the merge here, so it counts only points already in
                // trailPointList. On success the record is saved as not uploaded and the service
                // stops, but nothing is sent to the server.
                case R.id.save_iv1:
                case R.id.save_iv2:
                case R.id.save_iv3:
                    if (trailPointList.size() <= 1) {
                        Toast.makeText(RiverTrailMapActivity.this, "获取路线太短", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        trailPointList.removeAll(TrailMapService.trailPointList);
                        trailPointList.addAll(TrailMapService.trailPointList);
                        record.setIsUpdate(false);
                        record.setReachid(reach.getId());
                        record.setUpdateTime(AppTimeHelper.get().nowInMillis());
                        try {
                            dbUtils.saveOrUpdate(record);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(RiverTrailMapActivity.this, TrailMapService.class);
                        stopService(intent);
                        reachs.add(reach);
                        String data = DataHelper.toJson(reachs);
                        sPreferences.edit().putString("statues_reachs", data).commit();
                        finishActivity();
                    }
                    break;
                // Shows the popup with its top-left corner at popIv's on-screen position.
                case R.id.left_iv:
                    int[] positions = new int[2];
                    popIv.getLocationOnScreen(positions);
                    mPop.setAnimation();
                    mPop.showAtLocation(popIv, Gravity.NO_GRAVITY, positions[0], positions[1]);
                    break;
            }
        }
    };

    /**
     * A zero in either coordinate is treated as no fix yet, so the map neither moves nor gets a
     * marker.
     */
    private void showLocation() {
        if (LocationHelper.longlat[0] == 0 || LocationHelper.longlat[1] == 0)
            return;

        Point point =
                (Point) GeometryEngine.project(new Point(LocationHelper.longlat[0], LocationHelper.longlat[1]), Global.WGS1984, mMapView.getSpatialReference());
        if (point != null)
            mMapView.centerAt(point, true);
        // Removing the old marker first keeps exactly one location marker on the layer.
        locationLayer.removeAll();
        locationLayer.addGraphic(new Graphic(point, localSymbol));
    }

    /**
     * The message starts as FAILURE and becomes COMPLETED only when the response text lacks
     * "failure" and parses as JSON, even if its result is not "success"; any exception leaves
     * FAILURE. Local rows are deleted only when result is "success".
     */
    private void uploadPatrolData() {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                msg.what = UPLOAD_TRAILRECORD_FAILURE;
                try {
                    StringBuffer sb = new StringBuffer();
                    // The body is a form-style key=value list joined with &, built from the fields
                    // captured at the stop click.
                    sb.append("key=" + user.getKey());
                    sb.append("&reachid=" + reach.getId());
                    sb.append("&reachname=" + reach.getReachName());
                    sb.append("&startpoint=" + start);
                    sb.append("&endpoint=" + end);
                    sb.append("&length=" + length);
                    StringBuffer stringBuffer = new StringBuffer();
                    // Each point adds "lng,lat;", so two points (120.1, 30.2) and (120.2, 30.3)
                    // give "120.1,30.2;120.2,30.3;" with a trailing semicolon.
                    for (TrailPoint p : trailPointList) {
                        stringBuffer.append(p.getLng() + ",");
                        stringBuffer.append(p.getLat() + ";");
                    }
                    sb.append("&data=" + stringBuffer.toString());
                    Log.e("====obj.toString======", stringBuffer.toString());
                    Log.w("=====上传巡河点===post===", Config.HOST_URLs + "/reach/data");
                    String content = ToolUtil.getWebPostData(Config.HOST_URLs + "/reach/data", sb.toString());
                    if (!content.contains("failure")) {
                        JSONObject object = new JSONObject(content);
                        String result = object.getString("result");
                        Log.w("======result=======", content);
                        if ("success".equals(result)) {
                            record.setIsUpdate(true);
                            record.setUpdateTime(AppTimeHelper.get().nowInMillis());
                            // Writes only the upload flag, time and server id columns before the
                            // record, its points and its reports are deleted by record id.
                            dbUtils.update(record, "isUpdate", "updateTime","serverId");
                            try {
                                dbUtils.deleteById(TrailRecord.class, record.getId());
                                dbUtils.delete(TrailPoint.class, WhereBuilder.b("recordId", "=", record.getId()));
                                dbUtils.delete(TrailReport.class, WhereBuilder.b("recordId", "=", record.getId()));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        msg.what = UPLOAD_TRAILRECORD_COMPLETED;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Exactly one message is sent per upload, whatever the outcome.
                msg.sendToTarget();
            }
        });
    }

    /**
     * Created on the UI thread, so it runs there and can touch views; every message, including the
     * drawing one, first dismisses the wait dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideWaitDialog();
            switch (msg.what) {
                case SHOW_POINTS_COMPLETED:
                    // Projects the WGS1984 polyline to the map's reference and swaps it into the
                    // single line graphic.
                    lineLayer.updateGraphic(graphicId, GeometryEngine.project(polyline, Global.WGS1984, mMapView.getSpatialReference()));
                    break;
                // On a completed upload the reach is stored in preferences and the screen closes.
                case UPLOAD_TRAILRECORD_COMPLETED:
                    reachs.add(reach);
                    String data = DataHelper.toJson(reachs);
                    sPreferences.edit().putString("statues_reachs", data).commit();
                    Toast.makeText(RiverTrailMapActivity.this, "上传成功", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                // Both an upload failure and the 31-second timeout stop the trail service by
                // broadcast, store the reach and close, leaving the record in the database.
                case UPLOAD_TRAILRECORD_FAILURE:
                case BaseConstant.RESULT_TIMEOUT:
                    reachs.add(reach);
                    String datas = DataHelper.toJson(reachs);
                    sPreferences.edit().putString("statues_reachs", datas).commit();
                    Intent intent = new Intent("stop_trail_service");
                    sendBroadcast(intent);
                    Toast.makeText(RiverTrailMapActivity.this, "上报失败,已保存本地", Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        }
    };

    //隐藏等待上传框
    protected void hideWaitDialog() {
        // Safe to call when no dialog was ever created or it is already closed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * The progress dialog is created on first use and reused afterwards.
     */
    private void showWaitDialog() {
        if (mDialog == null) {
            mDialog = Dialogs.createProgressDialog(this, "数据发送中, 请稍后...");
        }
        mDialog.show();

        // 上传超时处理
        new Thread() {
            // Counts time up by one with a one-second sleep each pass until it reaches 31, so
            // about 31 seconds pass; the timeout message is sent only if the dialog is still
            // showing, since any handler message dismisses it first.
            public void run() {
                int time = 0;
                while (true) {
                    if (time == 31) {
                        break;
                    }
                    time++;
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                }
                if (time == 31) {
                    if (mDialog != null && mDialog.isShowing()) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = BaseConstant.RESULT_TIMEOUT;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    /**
     * Extends the on-screen line each time the service broadcasts currentLocation_change.
     */
    class LocationChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w("=====用于线路更新=========" + pointIndex, "00用于线路更新" + TrailMapService.trailPointList.size());
            // The size is read once, so points the service adds during this loop wait for the next
            // broadcast.
            int current = TrailMapService.trailPointList.size();
            // The path is started only once, at the first service point; if the list is still
            // empty, pointIndex stays 0 and the next broadcast tries again.
            if (pointIndex == 0) {
                if (TrailMapService.trailPointList.size() > 0) {
                    TrailPoint startPoint = TrailMapService.trailPointList.get(0);
                    polyline.startPath(startPoint.getLng(), startPoint.getLat());
                    pointIndex++;
                }
            }

            // Adds only points not yet drawn: with pointIndex 3 and five service points it adds
            // indices 3 and 4 and leaves pointIndex at 5.
            while (pointIndex < current) {
                Log.w("===划线========" + pointIndex, "0划线=" + trailPointList.size());
                TrailPoint point = TrailMapService.trailPointList.get(pointIndex);
                polyline.lineTo(point.getLng(), point.getLat());
                pointIndex++;
            }
            // The whole polyline is projected and replaced on every broadcast, then the map
            // recenters on the current fix.
            lineLayer.updateGraphic(graphicId, GeometryEngine.project(polyline, Global.WGS1984, mMapView.getSpatialReference()));
            showLocation();
        }
    }

    /**
     * Stops the service, empties the shared static point list and clears the river-tag flag that
     * startTrail sets.
     */
    class StopTrailServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent stopService = new Intent(RiverTrailMapActivity.this, TrailMapService.class);
            stopService(stopService);
            if (TrailMapService.trailPointList != null) {
                TrailMapService.trailPointList.clear();
            }
            TrailMapService.isRiverTag = false;
        }
    }

    /**
     * The back key repeats the back-button save: record marked as not uploaded, reach stored in
     * preferences, screen closed; the key event is still passed on to the superclass.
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
            String data = DataHelper.toJson(reachs);
            sPreferences.edit().putString("statues_reachs", data).commit();
            Log.w("=vaaa====", sPreferences.getString("statues_reachs", null));
            finishActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The MapView is paused and resumed together with the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.unpause();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.pause();
    }

    /**
     * Each receiver is unregistered only when it was created, since they exist only in the
     * live-tracing branch or after the continue button.
     */
    @Override
    protected void onDestroy() {
        if (locationChangeReceiver != null) {
            unregisterReceiver(locationChangeReceiver);
        }
        if (stopTrailServiceReceiver != null) {
            unregisterReceiver(stopTrailServiceReceiver);
        }
        super.onDestroy();
    }

    /**
     * The static flag is set before the service starts, and the intent carries the record id to
     * continue plus a riverTag extra.
     */
    private void startTrail() {
        Intent intent = new Intent(this, TrailMapService.class);
        intent.putExtra("trail_record_id", recordId);
        intent.putExtra("riverTag", "riverTag");
        TrailMapService.isRiverTag = true;
        startService(intent);
    }

}
