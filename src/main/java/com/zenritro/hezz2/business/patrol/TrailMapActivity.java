/*
 * Shows a patrol trail on a map and lets the user upload or delete it. The trail is either a
 * stored record, read from the local database or from the intent, or the one the background trail
 * service is still recording. onCreate chooses the point source from the "__flag__" and "__type__"
 * extras. initView then builds the symbols and seven graphics layers and draws the line, the start
 * and end markers, and the report, event and photo markers. In live mode a broadcast receiver
 * extends the blue line with each new point. Worker-thread work posts to mHandler, which dismisses
 * the wait dialog and updates the map or finishes the activity on the UI thread.
 */
package com.zenritro.hezz2.business.patrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnSingleTapListener;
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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ActivityMode;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.EventType;
import com.zenritro.hezz2.base.Global;
import com.zenritro.hezz2.base.ImageCache;
import com.zenritro.hezz2.business.common.ShowDialogPhotoActivity;
import com.zenritro.hezz2.business.event.EventDetailActivity;
import com.zenritro.hezz2.business.event.EventReportActivity;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.TrailPoint;
import com.zenritro.hezz2.entity.TrailRecord;
import com.zenritro.hezz2.entity.TrailReport;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.map.MapTool;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.StringUtil;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.base.BaseConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrailMapActivity extends BaseActivity{

	/**
	 * Message codes handled by mHandler; SHOW_POINTS_COMPLETED is posted once showHistoryPoints
	 * has built the line off the UI thread.
	 */
	private static final int SHOW_POINTS_COMPLETED = 1001;
	private static final int UPLOAD_TRAILRECORD_COMPLETED=1002;//录制的轨迹上传成功之后进行的操作 
	private static final int UPLOAD_TRAILRECORD_FAILURE=1003;//录制的轨迹上传失败之后进行的操作           
    private MapView mMapView =null;
    /**
     * Layers are added to the map in this declared order in initView, so photoLayer is the
     * topmost.
     */
    private GraphicsLayer lineLayer,lineMoveLayer ,pointLayer , locationLayer , reportLayer , eventLayer , photoLayer;
    
    private Symbol lineSymbol; 
    private Symbol lineMoveSymbol;
    private Symbol startSymbol; 
    private Symbol endSymbol; 
    private Symbol localSymbol;
    private Symbol picSymbol;
    
    private Symbol reportSymbol;
    /**
     * Ids returned when initView adds one empty line graphic to lineLayer and one to
     * lineMoveLayer; later code swaps the geometry of those graphics rather than adding new ones.
     */
    private  int graphicId,graphicIdMove;
    /**
     * Both polylines hold raw WGS84 longitude/latitude; they are projected to the map's spatial
     * reference each time they are displayed.
     */
    private Polyline polyline ,polyMoveLine;
    
    private List<TrailPoint> trailPointList;
    private List<TrailReport> trailReportList;
    private List<PhotoInfo> trailPhotoInfoList;
    private List<Event> trailEventList;
    
    /**
     * Value of the "__type__" extra; 2 means points come from the record object itself and tapped
     * events open in the read-only detail screen.
     */
    private int state;
    /**
     * Count of trailPointList entries already appended to polyline in live mode, so each update
     * appends only the newer points.
     */
    private int pointIndex = 0;
    /**
     * True when displaying a stored record ("__flag__" extra), false when following the recording
     * service.
     */
    private boolean isRecorded = false;
    private Button btnSubmit,btnBack,btnLocation;
    private LocationChangeReceiver locationChangeReceiver;
    private TrailRecord record;
    private ImageCache mCache;
    private Dialog mDialog;
    private ImageCache imageCache;
    
    /**
     * Created on the UI thread while the activity is constructed, so it runs there; every message
     * first dismisses the wait dialog, whichever code it carries.
     */
    private Handler mHandler =new  Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideWaitDialog();
            switch(msg.what){
                
                case SHOW_POINTS_COMPLETED:
                    // The worker thread built polyline in WGS84; projection and the graphic update
                    // happen here on the UI thread.
                    lineLayer.updateGraphic(graphicId,GeometryEngine.project(polyline, Global.WGS1984, mMapView.getSpatialReference()));
                    break;
                    
                case UPLOAD_TRAILRECORD_COMPLETED:// 上传成功之后
                    Toast.makeText(TrailMapActivity.this, "上传成功", Toast.LENGTH_LONG).show();
                    finish();
                    break;  
                    
                case UPLOAD_TRAILRECORD_FAILURE:  //上传失败之后  
                // A timeout from showWaitDialog takes the same path as a failed upload: in live
                // mode the service is told to stop and the screen closes, while for a stored
                // record the user stays on the map.
                case BaseConstant.RESULT_TIMEOUT:                       //上传超时，转向UPLOAD_TRAILRECORD_FAILURE
                    if(!isRecorded){            
                         Intent intent = new Intent("stop_trail_service");
                         TrailMapActivity.this.sendBroadcast(intent);
                         Toast.makeText(TrailMapActivity.this, "上报失败,已保存本地", Toast.LENGTH_LONG).show();
                         finish();
                    }else{
                        Toast.makeText(TrailMapActivity.this, "上报失败,已保存本地", Toast.LENGTH_LONG).show();
                    }
                    break;
                    
            }
        }
    };  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = this.getIntent();
		mCache = ImageCache.getInstance(TrailMapActivity.this);
		isRecorded = intent.getBooleanExtra("__flag__", false);
		trailPointList = new ArrayList<TrailPoint>();
		trailReportList = new ArrayList<TrailReport>();
		trailPhotoInfoList = new ArrayList<PhotoInfo>();
		trailEventList = new ArrayList<Event>();
		state = intent.getIntExtra("__type__", 0);
		try{
			if (isRecorded) {
				TrailRecord rec = intent.getParcelableExtra("data");
	            record = rec;
	            // A stored record of any type but 2 has its points reread from the database for
	            // its id, sorted by id; type 2 uses the points carried inside the parcelled
	            // record.
	            if(state!=2){
	                trailPointList = dbUtils.findAll(Selector.from(TrailPoint.class).where("recordId", "=", record.getId()).orderBy("id",false));
	            }else{
	                trailPointList = record.getPoints();
	            }
			} else {
	            // Live mode takes the record id and point list from static fields of the service;
	            // the list reference is shared rather than copied, so later reads see whatever
	            // that list holds then.
	            record = dbUtils.findById(TrailRecord.class, TrailMapService.recordId);
	            trailPointList = TrailMapService.trailPointList;
	        }
			// A missing extra makes these null and replaces the empty lists, which is why the show
			// methods and the tap handler test for null.
			trailPhotoInfoList = intent.getParcelableArrayListExtra("photos");
			trailEventList = intent.getParcelableArrayListExtra("events");
		}catch(Exception e){
			e.printStackTrace();
		}
		// The layout must be set before initView looks up its views.
		setContentView(R.layout.activity_patrol_xunchamap);
		imageCache = ImageCache.getInstance(TrailMapActivity.this);
		initView();
	}
	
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
	
	@Override
	protected void onDestroy() {
		// The receiver is only registered in live mode, so in stored-record mode it is null and
		// nothing is unregistered.
		if(locationChangeReceiver!=null){
            unregisterReceiver(locationChangeReceiver);
        }
		super.onDestroy();
	}
	
	/**
	 * Builds symbols, buttons, map settings and layers, then draws the trail for the current mode
	 * and the report, event and photo markers; it relies on the lists and record set up in
	 * onCreate.
	 */
	private void initView() {
        lineSymbol = new SimpleLineSymbol(Color.BLUE, 3, SimpleLineSymbol.STYLE.SOLID); 	
        lineMoveSymbol = new SimpleLineSymbol(Color.RED, 3, SimpleLineSymbol.STYLE.SOLID);
        startSymbol = new PictureMarkerSymbol(getBaseContext().getResources().getDrawable(R.drawable.trail_start));
        endSymbol = new PictureMarkerSymbol(getBaseContext().getResources().getDrawable(R.drawable.trail_end));
        localSymbol = new PictureMarkerSymbol(getBaseContext().getResources().getDrawable(R.drawable.locpoint));
        reportSymbol = new PictureMarkerSymbol(getBaseContext().getResources().getDrawable(R.drawable.symbol_report));
        picSymbol = new PictureMarkerSymbol(getBaseContext().getResources().getDrawable(R.drawable.tag_publicitycard));
        
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setVisibility(View.INVISIBLE);
		btnSubmit.setOnClickListener(onClick);
		
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(onClick);
		
		btnLocation = (Button) findViewById(R.id.mylocation);
		btnLocation.setOnClickListener(onClick);

		mMapView = (MapView) findViewById(R.id.mapview);
		mMapView.setMapBackground(0x47B3E4, 0x00FFFFFF, 0.0f, 0.0f);
		mMapView.setExtent(new Envelope(120.81, 30.43, 118.04, 27.94));
		mMapView.setMaxResolution(0.17578125);
		mMapView.setMinResolution(1.0728836059570312e-05);
		mMapView.setResolution(115e-6);
		// Looks for markers within 15 pixels in each of the three marker layers and uses only the
		// first hit per layer; a tap over overlapping markers of different layers can start
		// several activities.
		mMapView.setOnSingleTapListener(new OnSingleTapListener() {
			@Override
			public void onSingleTap(float x, float y) {
				int [] graphicReport = reportLayer.getGraphicIDs(x, y, 15);
				int [] graphicEvent = eventLayer.getGraphicIDs(x, y, 15);
				int [] graphicPhoto = photoLayer.getGraphicIDs(x, y,15);
				if(graphicReport!=null&&graphicReport.length>0){
					Graphic resultGraphic = reportLayer.getGraphic(graphicReport[0]);
					Object report_id = resultGraphic.getAttributeValue("graphic_id");
					if(report_id!=null){
						Intent intent = new Intent(TrailMapActivity.this,ReportActivity.class);
						intent.putExtra("__activity_mode__", ActivityMode.Show.name());
						// Tells the report screen whether this trail record has already been
						// uploaded; uploadPatrolData sets that flag on success.
						intent.putExtra("__flag__", record.isUpdate());
						try {
							TrailReport report = dbUtils.findById(TrailReport.class, report_id);
							intent.putExtra("data", report);
							// Request code 1000 lets onActivityResult redraw the report markers
							// when the report screen returns result code 1000.
							startActivityForResult(intent, 1000);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
				if(graphicEvent!=null&&graphicEvent.length>0){
					Graphic resultGraphic = eventLayer.getGraphic(graphicEvent[0]);
					Object event = resultGraphic.getAttributeValue("event");
					if(event!=null){
						Intent intent = new Intent();
						// Type 2 opens a read-only detail screen with the CLOSED event type; other
						// types open the event report screen with the flag set.
						if(state!=2){
						    intent.setClass(TrailMapActivity.this, EventReportActivity.class);
						    intent.putExtra("__flag__", true);
						}else{
						    intent.setClass(TrailMapActivity.this, EventDetailActivity.class);
						    intent.putExtra("__type__", EventType.CLOSED.name());
						}
						// Linear search on the id stored in the marker; if several events match,
						// the last one wins, and if none matches, the intent carries no "data"
						// extra.
						for(Event e : trailEventList){
							if(e.getId().equals(event)){
								intent.putExtra("data", e);
							}
						}
						startActivity(intent);
					}
				}
				if(graphicPhoto!=null&&graphicPhoto.length>0){
					Graphic resultGraphic = photoLayer.getGraphic(graphicPhoto[0]);
				    Object photo = resultGraphic.getAttributeValue("photo");
                    if(photo!=null){
                        Intent intent = new Intent(TrailMapActivity.this,ShowDialogPhotoActivity.class);
                        intent.putExtra("__flag__", 0);
                        ArrayList<String> list = new ArrayList<String>();
                        for(PhotoInfo p : trailPhotoInfoList){
                        	if(p.getAccessoryurl().equals(photo)){
                        		if(p.getType()==0){
                        			list.add("file://"+p.getAccessoryurl());
                        		}else if(p.getType()==1){
                        			list.add(Config.HOST_URL_IMAGE3 + p.getAccessoryurl());
                        		}
                        	}
                        }
                        intent.putExtra("localphone", "local");
                        intent.putStringArrayListExtra("data", list);
                        startActivity(intent);
                    }
				}
			}
		});
		MapTool.loadTianDiTu(mMapView);
		
		lineLayer= new GraphicsLayer();
		lineMoveLayer= new GraphicsLayer();
		pointLayer = new GraphicsLayer();
		locationLayer = new GraphicsLayer();
		reportLayer = new GraphicsLayer();
		eventLayer = new GraphicsLayer();
		photoLayer = new GraphicsLayer();
		
		
		mMapView.addLayer(lineLayer);
		mMapView.addLayer(lineMoveLayer);
		mMapView.addLayer(pointLayer);
		mMapView.addLayer(locationLayer);
		mMapView.addLayer(reportLayer);
		mMapView.addLayer(eventLayer);
		mMapView.addLayer(photoLayer);
	
		polyline = new Polyline();
		polyMoveLine = new Polyline();
		
		// The single placeholder line graphic per layer starts empty; only updateGraphic changes
		// its geometry later.
		graphicId = lineLayer.addGraphic(new Graphic(new Polyline(),lineSymbol));
		graphicIdMove =lineMoveLayer.addGraphic(new Graphic(new Polyline(),lineMoveSymbol));
		if (isRecorded) {
			if(record.isUpdate()){
			    btnSubmit.setVisibility(View.GONE);
			}
			showHistoryPoints(trailPointList);
			
			// The map is centred on the first recorded point when it projects successfully.
			if(trailPointList!=null&&trailPointList.size()>0){
                Point p = new Point(trailPointList.get(0).getLng(), trailPointList.get(0).getLat());
                Point p0 = (Point) GeometryEngine.project(p, Global.WGS1984, mMapView.getSpatialReference());
                if(p0!=null){
                    mMapView.centerAt(p0, true);
                }
            }
		} else {
			showLocation();
			// Catches up on points the service collected before the screen opened. For example,
			// with 5 points the path starts at index 0, lineTo adds indices 1 to 4, and pointIndex
			// ends at 5.
			if(trailPointList!=null){
				int size = trailPointList.size();
				if(size>0){
					TrailPoint tp = trailPointList.get(0);
					polyline.startPath(tp.getLng(), tp.getLat());
					pointIndex++;
					while(pointIndex<size){
						tp = trailPointList.get(pointIndex);
						polyline.lineTo(tp.getLng(), tp.getLat());
						pointIndex++;
					}
					lineLayer.updateGraphic(graphicId,GeometryEngine.project(polyline, Global.WGS1984, mMapView.getSpatialReference()));
				}
			}
			// Registered only after the catch-up, so the receiver starts from the current
			// pointIndex and appends just the points that follow.
			locationChangeReceiver = new LocationChangeReceiver();
	        registerReceiver(locationChangeReceiver, new IntentFilter("currentLocation_change"));
		}
		// Marker layers are drawn in both modes, after the line.
		showReportOnMap();
		showEventOnMap();
		showPhotoOnMap();
	}

	/**
	 * Rereads this record's reports from the database on each call, replacing trailReportList,
	 * which uploadPatrolData also posts; a database error keeps the previous list.
	 */
	private void showReportOnMap(){
		reportLayer.removeAll();
		try {
			trailReportList = dbUtils.findAll(Selector.from(TrailReport.class).where("recordId", "=", record.getId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(trailReportList!=null&&trailReportList.size()>0){
			for(TrailReport report : trailReportList){
				Map<String, Object> attributes=new HashMap<String, Object>(1);
				// The report's database id is stored on the marker so the tap handler can reload
				// the full report.
				attributes.put("graphic_id", report.getId());
				Point p = new Point(report.getLng(),report.getLat());
				Point point = (Point)GeometryEngine.project(p, Global.WGS1984, mMapView.getSpatialReference());
				Graphic graphic = new Graphic(point,  reportSymbol, attributes, 1);
				reportLayer.addGraphic(graphic);
			}
		}
	}
	
	/**
	 * Events use the report symbol; each marker stores the event id that the tap handler matches
	 * against trailEventList.
	 */
	private void showEventOnMap(){
        eventLayer.removeAll();
        if(trailEventList!=null&&trailEventList.size()>0){
            for(Event event : trailEventList){
                Map<String, Object> attributes=new HashMap<String, Object>(1);
                attributes.put("event", event.getId());
                Point p = new Point(event.getLongitude(),event.getLatitude());
                Point point = (Point)GeometryEngine.project(p, Global.WGS1984, mMapView.getSpatialReference());
                Graphic graphic = new Graphic(point,  reportSymbol, attributes, 1);
                eventLayer.addGraphic(graphic);
            }
        }
    }
	
	private void showPhotoOnMap(){
	    photoLayer.removeAll();
	    if(trailPhotoInfoList!=null&&trailPhotoInfoList.size()>0){
	        for(PhotoInfo photo : trailPhotoInfoList){
	            Map<String, Object> attributes=new HashMap<String, Object>(1);
	            attributes.put("photo", photo.getAccessoryurl());
	            // Photos whose coordinate strings are empty are skipped; the others are parsed
	            // with Double.valueOf, which throws NumberFormatException on non-numeric text.
	            if (!StringUtil.isEmptyString(photo.getLongitude()) && !StringUtil.isEmptyString(photo.getLatitude())) {
	                Point p = new Point(Double.valueOf(photo.getLongitude()),Double.valueOf(photo.getLatitude()));
	                Point point = (Point)GeometryEngine.project(p, Global.WGS1984, mMapView.getSpatialReference());
	                Graphic graphic = new Graphic(point,  picSymbol, attributes, 1);
	                photoLayer.addGraphic(graphic);
	            }
	        }
	    }
	}
	
	//展示当前位置点，并作地图移动（广播接收）
	class LocationChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On each location broadcast, appends the points added since the last update and
			// redraws the line. For example, with pointIndex 5 and size 7, indices 5 and 6 are
			// added and pointIndex becomes 7; the first broadcast on an empty path starts it at
			// index 0.
			int size = trailPointList.size();
			if (pointIndex == 0) {
				TrailPoint tp = trailPointList.get(0);
				polyline.startPath(tp.getLng(), tp.getLat());
				pointIndex++;
			}
			while (pointIndex < size) {// 请注意这里不是if 而是while循环
				TrailPoint tp = trailPointList.get(pointIndex);
				polyline.lineTo(tp.getLng(), tp.getLat());
				pointIndex++;
			}
			lineLayer.updateGraphic(graphicId,GeometryEngine.project(polyline, Global.WGS1984, mMapView.getSpatialReference()));
			showLocation();
		}
	}
	
	// 展示当前位置点,并移动地图
	private void showLocation() {				
		// A zero longitude or latitude is treated as no fix yet, and nothing is drawn or moved.
		if (LocationHelper.longlat[0] != 0 && LocationHelper.longlat[1] != 0) {
			Point p = new Point(LocationHelper.longlat[0], LocationHelper.longlat[1]);
			Point p0 = (Point) GeometryEngine.project(p, Global.WGS1984, mMapView.getSpatialReference());
			if (p0 != null) {
				mMapView.centerAt(p0, true);
			}
			// Only one location marker is kept, replacing the previous one.
			locationLayer.removeAll();
			locationLayer.addGraphic(new Graphic(p0, localSymbol));
		}

	}
	
	// 绘制历史轨迹
	private void showHistoryPoints(final List<TrailPoint> list) {
		// Builds the start marker, the polyline and the end marker on the shared executor, then
		// posts SHOW_POINTS_COMPLETED so the projected line is shown on the UI thread.
		ToolUtil.executorService.submit(new Runnable() {			
			@Override
			public void run() {
				TrailPoint t = list.get(0);
				pointLayer.removeAll();
				pointLayer.addGraphic(
						new Graphic(GeometryEngine.project(
								new Point(t.getLng(),t.getLat()),
								Global.WGS1984,
								mMapView.getSpatialReference()),
								startSymbol)
						);
				
				// Cleared first so a repeated call does not append to an earlier path.
				polyline.setEmpty();
				polyline.startPath(t.getLng(), t.getLat());
				for (int i = 1; i < list.size(); i++) {
					t = list.get(i);
					polyline.lineTo(t.getLng(), t.getLat());
				}
				// t now holds the last point, so a single-point list puts the start and end
				// markers at the same place.
				pointLayer
						.addGraphic(new Graphic(GeometryEngine.project(
								new Point(t.getLng(), t.getLat()),
								Global.WGS1984, mMapView.getSpatialReference()),
								endSymbol));
				Message msg = mHandler.obtainMessage();
				msg.what = SHOW_POINTS_COMPLETED;
				msg.sendToTarget();
			}
		});
	}
	
	//绘制移动点的轨迹
	private void showMovePoints(final List<TrailPoint> list) {
		// Builds the red line on the executor and updates its graphic after each added point, so
		// the line is redrawn step by step.
		ToolUtil.executorService.submit(new Runnable() {			
			@Override
			public void run() {
				TrailPoint t = list.get(0);				
				polyMoveLine.setEmpty();
				polyMoveLine.startPath(t.getLng(), t.getLat());
				for (int i = 1; i < list.size(); i++) {
					t = list.get(i);
					polyMoveLine.lineTo(t.getLng(), t.getLat());
					lineMoveLayer.updateGraphic(graphicIdMove,GeometryEngine.project(polyMoveLine, Global.WGS1984, mMapView.getSpatialReference()));
				}
			}
		});
	}
	
	/**
	 * The dialog is created once and reused. A watchdog thread sleeps 31 one-second steps and
	 * posts RESULT_TIMEOUT only if the dialog is still showing. For example, if the upload
	 * finishes after 10 seconds, the handler dismisses the dialog and the watchdog posts nothing.
	 */
	private void showWaitDialog() {
        if (mDialog == null) {
            mDialog = Dialogs.createProgressDialog(this, "数据发送中, 请稍后...");
        }
        
        mDialog.show();
        new Thread() {
            @Override
            public void run() {
                int i = 0;
                while (i < 31) {
                    i++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                
                if (i == 31 && mDialog != null && mDialog.isShowing()) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = BaseConstant.RESULT_TIMEOUT;
                    mHandler.sendMessage(msg);
                }
            };
        }.start();
    }
    /**
     * Called by mHandler for every message; it does nothing when the dialog was never created or
     * is already dismissed.
     */
    protected void hideWaitDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    /**
     * Posts all trail points as a JSON "params" form value. The message defaults to
     * UPLOAD_TRAILRECORD_FAILURE and changes to COMPLETED only when the server reports success, so
     * exceptions and failed responses all go down the failure path.
     */
    private void uploadPatrolData() {
        ToolUtil.executorService.submit(new Runnable() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                msg.what = UPLOAD_TRAILRECORD_FAILURE;
                try {
                    String url = Config.HOST_URLs + "/patrol/locus";
                    JSONObject params = new JSONObject();
                    params.put("userid", user.getId());
                    JSONArray coords = new JSONArray();
                    // Each point becomes an object with x as longitude, y as latitude and t as
                    // collect time.
                    for (TrailPoint tp : trailPointList) {
                        JSONObject coord = new JSONObject();
                        coord.put("x", tp.getLng());
                        coord.put("y", tp.getLat());
                        coord.put("t", tp.getCollectTime());
                        coords.put(coord);
                    }
                    params.put("coords", coords);
                    String param = "params=" + params.toString();
                    String content = ToolUtil.getWebPostData(url, param);
                    // Content equal to "failure" is treated as a failed request and is not parsed.
                    if (!"failure".equals(content)) {
                        JSONObject result = new JSONObject(content);
                        boolean success = "success".equals(result.getString("result"));
                        if (success) {
                            // On success the record is marked uploaded with the server's trail id,
                            // and only these three columns are written back to the database.
                            record.setIsUpdate(true);
                            record.setUpdateTime(AppTimeHelper.get().nowInMillis());
                            JSONObject data = result.getJSONObject("data");
                            record.setServerId(data.getString("trail"));
                            dbUtils.update(record, "isUpdate", "updateTime", "serverId");
                            String reportUrl = Config.HOST_URLs + "/patrol/record";
                            if(trailReportList!=null&&trailReportList.size()>0){
                                // Each report is posted asynchronously with the server trail id.
                                // The results only show toasts and do not change the completion
                                // message sent below.
                                for(final TrailReport report : trailReportList){
                                    RequestParams reportParams = new RequestParams();
                                    reportParams.addBodyParameter("key", user.getKey());
                                    reportParams.addBodyParameter("title", report.getTitle());
                                    reportParams.addBodyParameter("content", report.getContent());
                                    reportParams.addBodyParameter("longitude", String.valueOf(report.getLng()));
                                    reportParams.addBodyParameter("latitude", String.valueOf(report.getLat()));
                                    reportParams.addBodyParameter("createDate", String.valueOf(report.getCreatetime()));
                                    reportParams.addBodyParameter("trail", record.getServerId());
                                    String images = report.getImages();
                                    // The images field holds ids separated by ";"; only ids
                                    // present in the image cache are attached, as the file named
                                    // id plus ".jpg".
                                    String[] imageIds = images.split(";");        
                                    for(int i=0;i<imageIds.length;i++){
                                        String imgId = imageIds[i];
                                        if(imageCache.containImage(imgId)){
                                            reportParams.addBodyParameter(new String("files"), getPhotoFile(imgId+".jpg"),"image/jpg");
                                        }
                                    }
                                    
                                    httpUtils.send(HttpRequest.HttpMethod.POST,reportUrl,reportParams, new RequestCallBack<String>() {
                                        @Override
                                        public void onFailure(HttpException error,String message) {
                                            error.printStackTrace();
                                            Toast.makeText(TrailMapActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                                        }
                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                            Toast.makeText(TrailMapActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                            msg.what = UPLOAD_TRAILRECORD_COMPLETED;
                        } else {
                            // The server's message is attached to the failure message; the handler
                            // shows its own fixed text instead.
                            msg.obj = result.getString("message");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Exactly one message is sent per upload attempt, and it also ends the wait
                // dialog.
                msg.sendToTarget();
            }
        });
    }
    
	Button.OnClickListener onClick = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finishActivity();
				break;
			case R.id.btn_submit:
			    // The positive button uploads the trail; the negative button asks for a second
			    // confirmation before deleting it.
			    new AlertDialog.Builder(TrailMapActivity.this).setTitle(R.string.patrol_hint).setMessage(R.string.patrol_deleteorreport).setPositiveButton(
						R.string.tag_repost, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// In live mode the recording service is told to stop before the
								// upload begins.
								if (!isRecorded) {
		                            Intent intent = new Intent("stop_trail_service");
		                            sendBroadcast(intent);
			                    }
			                    showWaitDialog();
			                    try {
			                        Thread.sleep(200);
			                    } catch (InterruptedException e) {
			                        e.printStackTrace();
			                    }
			                    // The end time is set only on the in-memory record; the database
			                    // update after upload writes isUpdate, updateTime and serverId.
			                    record.setEndTime(AppTimeHelper.get().nowInMillis());
			                    uploadPatrolData();
							}
						}).setNegativeButton(R.string.patrol_delete, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								new AlertDialog.Builder(TrailMapActivity.this).setTitle(R.string.delete_hint).setMessage(R.string.trail_delete_msg).
									setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (!isRecorded) {
					                            Intent intent = new Intent("stop_trail_service");
					                            sendBroadcast(intent);//销毁位于后台的服务
						                    }
											try {
							                    // Removes the record together with its points and
							                    // reports by record id; a database error is only
							                    // logged, and the screen still closes.
							                    dbUtils.deleteById(TrailRecord.class, record.getId());
							                    dbUtils.delete(TrailPoint.class, WhereBuilder.b("recordId", "=", record.getId()));
							                    dbUtils.delete(TrailReport.class, WhereBuilder.b("recordId", "=", record.getId()));
							                } catch (DbException e) {
							                    e.printStackTrace();
							                }
											finishActivity();    
									}}).setNegativeButton(R.string.cancel, null).create().show();
						}}).create().show();
				break;
			case R.id.mylocation:	
				showLocation();
				break;
			}
		}
	};
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code used when opening a report from its marker; the markers are
        // reloaded from the database only when the report screen returns 1000.
        if(requestCode==1000&&resultCode==1000){
            showReportOnMap();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
