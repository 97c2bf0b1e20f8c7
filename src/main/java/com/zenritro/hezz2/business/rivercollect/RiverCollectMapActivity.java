/*
 * Shows a reach passed in the "data" extra on a map and lets the user start collecting its trail.
 * onCreate asks DataHelper.ReachPoint for the reach's stored points, and the reply arrives on
 * mHandler as REACH_POINT; the handler parses the text into TrailPoints and hands them to
 * showHistoryPoints. That method builds the polyline and start and end markers on a background
 * executor, then posts SHOW_POINTS_COMPLETED so the handler projects the line into the graphic
 * that initView created. A popup shows the reach's start, end and length. The start-plot button
 * starts TrailMapService and opens the trail map screen only when TrailMapService.isStartTrail
 * reports no trail already running.
 */
package com.zenritro.hezz2.business.rivercollect;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Global;
import com.zenritro.hezz2.base.ImageCache;
import com.zenritro.hezz2.business.mediarecord.PopupWindowFactory;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.TrailPoint;
import com.zenritro.hezz2.entity.TrailRecord;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.map.MapTool;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class RiverCollectMapActivity extends BaseActivity {
	private MapView mMapView = null;
	private TextView riverName, riverBegin, riverEnd, riverLength;
	private EditText etBegin, etEnd, etLength;
	private Button btnBack;
	private ImageButton ibtnLocation, ibtnZoomIn, ibtnZoomOut;
	private ImageView ivSave1, ivSave2, ivChange1,
			ivChange2, ivSave3, ivChange3, ivRight;
	private GraphicsLayer lineLayer, pointLayer, locationLayer, reportLayer;
	private Dialog mDialog;
	private static final int SHOW_POINTS_COMPLETED = 1001;
	private static final int UPLOAD_FAILURE = 1002;
	private static final int UPLOAD_SUCCESS = 1003;
	/**
	 * Id of the one line graphic in lineLayer; the handler replaces its geometry in place instead
	 * of adding new graphics.
	 */
	int graphicId;
	private Symbol lineSymbol, startSymbol, endSymbol, localSymbol, reportSymbol,
			picSymbol;
	/**
	 * Holds WGS1984 longitude/latitude vertices, rebuilt by showHistoryPoints and projected only
	 * when drawn.
	 */
	private Polyline polyline;
	/**
	 * Copies of LocationHelper.longlat taken once in onCreate; showLocation uses these copies, not
	 * a fresh fix.
	 */
	private double longitude, latitude;
	private TrailRecord record;
	/**
	 * Points parsed from the server reply, in the order they appear in the reply string.
	 */
	private List<TrailPoint> trailPointList;
	private Reach reach;
	private PopupWindowFactory pop;
	private ImageView popBt;
	private ImageCache imageCache, mCache;
	/**
	 * Set to the longitude and latitude of the last point that parsed with both parts.
	 */
	private Double X = 0.0;
	private Double Y = 0.0;
	private String start = null;
	private String end = null;
	private Double length = null;
	private String lengthStr = null;
	private ImageView IvPlot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		longitude = LocationHelper.longlat[0];
		latitude = LocationHelper.longlat[1];
		// 接收传递过来的河道数据
		reach = getIntent().getParcelableExtra("data");
		mCache = imageCache.getInstance(this);
		trailPointList = new ArrayList<TrailPoint>();
		try {
			// Requests the reach's points with the user key and reach id; if the call throws, the
			// trace is printed and the map shows no trail.
			DataHelper.ReachPoint(mHandler.obtainMessage(), user.getKey(),
					reach.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		setContentView(R.layout.activity_patrol_map);
		imageCache = ImageCache.getInstance(this);
		initView();
	}

	private void initView() {
		lineSymbol = new SimpleLineSymbol(Color.BLUE, 3,
				SimpleLineSymbol.STYLE.SOLID);
		startSymbol = new PictureMarkerSymbol(getBaseContext().getResources()
				.getDrawable(R.drawable.trail_start));
		endSymbol = new PictureMarkerSymbol(getBaseContext().getResources()
				.getDrawable(R.drawable.trail_end));
		localSymbol = new PictureMarkerSymbol(getBaseContext().getResources()
				.getDrawable(R.drawable.locpoint));
		reportSymbol = new PictureMarkerSymbol(getBaseContext().getResources()
				.getDrawable(R.drawable.symbol_report));
		picSymbol = new PictureMarkerSymbol(getBaseContext().getResources()
				.getDrawable(R.drawable.tag_publicitycard));

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(onClick);
		ibtnLocation = (ImageButton) findViewById(R.id.img_positioning);
		ibtnLocation.setOnClickListener(onClick);
		ibtnZoomIn = (ImageButton) findViewById(R.id.img_zoom_in);
		ibtnZoomIn.setOnClickListener(onClick);
		ibtnZoomOut = (ImageButton) findViewById(R.id.img_zoom_out);
		ibtnZoomOut.setOnClickListener(onClick);

		// The popup's content is inflated without a parent, so its views are looked up on this
		// view rather than on the activity.
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_river_plot, null);

		riverBegin = (TextView) view.findViewById(R.id.begin);
		riverEnd = (TextView) view.findViewById(R.id.end);
		riverLength = (TextView) view.findViewById(R.id.length);
		etBegin = (EditText) view.findViewById(R.id.origin_et);
		etEnd = (EditText) view.findViewById(R.id.destination_et);
		etLength = (EditText) view.findViewById(R.id.river_length_et);

		ivChange1 = (ImageView) view.findViewById(R.id.change_iv1);
		ivSave1 = (ImageView) view.findViewById(R.id.save_iv1);
		ivChange1.setOnClickListener(onClick);
		ivSave1.setOnClickListener(onClick);

		ivChange2 = (ImageView) view.findViewById(R.id.change_iv2);
		ivSave2 = (ImageView) view.findViewById(R.id.save_iv2);
		ivChange2.setOnClickListener(onClick);
		ivSave2.setOnClickListener(onClick);

		ivChange3 = (ImageView) view.findViewById(R.id.change_iv3);
		ivSave3 = (ImageView) view.findViewById(R.id.save_iv3);
		ivChange3.setOnClickListener(onClick);
		ivSave3.setOnClickListener(onClick);
		ivRight = (ImageView) view.findViewById(R.id.right_iv);
		// Touching the arrow inside the popup closes it; returning false lets the touch go on to
		// any other handling.
		ivRight.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (pop.getPopupWindow() != null
						&& pop.getPopupWindow().isShowing()) {
					pop.dismiss();
				}
				return false;
			}
		});
		pop = new PopupWindowFactory(this, view);
		pop.getPopupWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popBt = (ImageView) findViewById(R.id.left_iv);
		popBt.setOnClickListener(onClick);
		riverName = (TextView) findViewById(R.id.river_name);
		riverName.setText(reach.getReachName());
		riverBegin.setText(reach.getStartPoint());
		riverEnd.setText(reach.getEndPoint());
		riverLength.setText("" + reach.getLength());

		IvPlot = (ImageView) findViewById(R.id.start_plot);
		IvPlot.setOnClickListener(onClick);

		mMapView = (MapView) findViewById(R.id.mapview);
		// Sets a fixed initial extent, resolution limits and starting resolution in map units,
		// then adds the base layers through MapTool.
		mMapView.setMapBackground(0x47B3E4, 0xFFFFFF, 0f, 0f);
		mMapView.setExtent(new Envelope(120.81, 30.43, 118.04, 27.94));
		mMapView.setMaxResolution(0.17578125);
		mMapView.setMinResolution(1.0728836059570312e-05);
		mMapView.setResolution(0.000115);
		MapTool.loadTianDiTu(mMapView);
		// 加载放置轨迹的图层
		lineLayer = new GraphicsLayer();
		// 加载轨迹起始点的图层
		pointLayer = new GraphicsLayer();
		// 加载自身位置的图层
		locationLayer = new GraphicsLayer();
		// 加载图斑随手拍的图层
		reportLayer = new GraphicsLayer();

		// Layers added later draw on top, so location and report markers appear above the trail
		// line and its end markers.
		mMapView.addLayer(lineLayer);
		mMapView.addLayer(pointLayer);
		mMapView.addLayer(locationLayer);
		mMapView.addLayer(reportLayer);

		// 河道轨迹线
		polyline = new Polyline();
		// An empty line graphic is added up front so the handler can update it by graphicId once
		// the points are ready.
		graphicId = lineLayer.addGraphic(new Graphic(new Polyline(), lineSymbol));

		// Edit fields and save icons start hidden; the text views carry the values, and the edit
		// fields are prefilled below.
		ivSave1.setVisibility(View.GONE);
		ivSave2.setVisibility(View.GONE);
		ivSave3.setVisibility(View.GONE);
		etBegin.setVisibility(View.GONE);
		etEnd.setVisibility(View.GONE);
		etLength.setVisibility(View.GONE);

		etBegin.setText(reach.getStartPoint());
		etEnd.setText(reach.getEndPoint());
		etLength.setText("" + reach.getLength());
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message closes the wait dialog if one is showing, whichever case follows.
			hideWaitDialog();
			switch (msg.what) {
			case SHOW_POINTS_COMPLETED:
				// 根据轨迹绘图
				lineLayer.updateGraphic(graphicId, GeometryEngine.project(
						polyline, Global.WGS1984,
						mMapView.getSpatialReference()));
				break;
			case DataHelper.REACH_POINT:
				if (DataHelper.isOk(msg)) {

					String reachpoints = (String) msg.obj;
					// Worked parse: "(120.1,30.2);(120.3,30.4)" splits into two parts; the first
					// gives ["(120.1","30.2)"], the ")" split leaves "30.2", and "(120.1" split on
					// "(" gives ["","120.1"], so the longitude is "120.1".
					String points[] = reachpoints.split(";");
					// An empty reply, or one whose first part is empty, adds no points.
					if (points.length > 0 && !TextUtils.isEmpty(points[0])) {
						for (int i = 0; i < points.length; i++) {
							// A limit of -1 keeps an empty part, which the checks below then skip.
							String[] point = points[i].split(",", -1);
							point[1] = point[1].split("\\)", -1)[0];
							// A part without "(" keeps its first piece unchanged.
							if (point[0].split("\\(").length > 1) {
								point[0] = point[0].split("\\(")[1];
							} else {
								point[0] = point[0].split("\\(")[0];
							}
							TrailPoint trailPoint = new TrailPoint();
							if (point[0] != null && !point[0].equals("")) {
								if (point[1] != null && !point[1].equals("")) {
									// Only points with both parts present are kept, and X and Y
									// end up holding the last one.
									X = Double.valueOf(point[0]);
									Y = Double.valueOf(point[1]);
									trailPoint.setLat(Double.valueOf(point[1]));
									trailPoint.setLng(Double.valueOf(point[0]));
									trailPointList.add(trailPoint);
								}
							}

						}
					}

				}
				// Drawing starts after parsing, whether or not the reply was ok.
				showHistoryPoints(trailPointList);
				// 如果有历史轨迹，移动到起始点进行显示
				if (trailPointList.size() > 0) {

					// Centres on the first point, projected from WGS1984, with animation.
					Point startCenter = (Point) GeometryEngine.project(
							new Point(trailPointList.get(0).getLng(),
									trailPointList.get(0).getLat()),
							Global.WGS1984,
							mMapView.getSpatialReference());
					if (startCenter != null) {
						mMapView.centerAt(startCenter, true);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 显示历史轨迹
	 * 
	 * @param trailPointList
	 */
	private void showHistoryPoints(final List<TrailPoint> trailPointList) {

		// Runs on ToolUtil.executorService and reports back through mHandler, which does the final
		// line update.
		ToolUtil.executorService.submit(new Runnable() {
			@Override
			public void run() {

				// 读取轨迹
				TrailPoint trailPoint = trailPointList.get(0);
				// Clearing first keeps repeated calls from stacking start and end markers.
				pointLayer.removeAll();

				// 轨迹起点图标
				pointLayer.addGraphic(new Graphic(GeometryEngine.project(
						new Point(trailPoint.getLng(), trailPoint.getLat()),
						Global.WGS1984, mMapView.getSpatialReference()),
						startSymbol));

				// setEmpty discards the previous path; the first point starts the path, and each
				// later point extends it with lineTo.
				polyline.setEmpty();
				polyline.startPath(trailPoint.getLng(), trailPoint.getLat());

				for (int i = 1; i < trailPointList.size(); i++) {
					trailPoint = trailPointList.get(i);
					// 显示以前的轨迹
					polyline.lineTo(trailPoint.getLng(), trailPoint.getLat());
				}
				// 轨迹终点图标
				pointLayer.addGraphic(new Graphic(GeometryEngine.project(
						new Point(trailPoint.getLng(), trailPoint.getLat()),
						Global.WGS1984, mMapView.getSpatialReference()),
						endSymbol));

				Message msg = mHandler.obtainMessage();
				msg.what = SHOW_POINTS_COMPLETED;
				msg.sendToTarget();
			}
		});
	}

	/**
	 * Clears the old marker; a longitude or latitude of exactly 0.0 is treated as no fix, and
	 * nothing is drawn.
	 */
	private void showLocation() {
		locationLayer.removeAll();

		// 定位点图标
		if (longitude != 0.0 && latitude != 0.0) {
			Point localCenter = (Point) GeometryEngine.project(new Point(longitude, latitude),
					Global.WGS1984, mMapView.getSpatialReference());
			if (localCenter != null) {
				mMapView.centerAt(localCenter, true);
			}
			locationLayer.addGraphic(new Graphic(localCenter, localSymbol));
		}
	}

	protected void hideWaitDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * Each trail gets a new UUID as its trail_record_id, and the static isRiverTag flag is set
	 * right after the service is started.
	 */
	private void startTrail() {
		Intent intent = new Intent(this, TrailMapService.class);
		String trailID = ToolUtil.getUUID();
		intent.putExtra("riverTag", "riverTag");
		intent.putExtra("trail_record_id", trailID);
		startService(intent);
		TrailMapService.isRiverTag = true;
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_back:
				finishActivity();
				break;
			case R.id.img_positioning:
				showLocation();
				break;
			case R.id.img_zoom_in:
				mMapView.zoomin();
				break;
			case R.id.img_zoom_out:
				mMapView.zoomout();
				break;
			case R.id.left_iv:
				int[] mLocation = new int[2];
				// getLocationOnScreen fills [x, y], and the popup opens at the button's screen
				// position.
				popBt.getLocationOnScreen(mLocation);

				pop.setAnimation();
				pop.showAtLocation(popBt, Gravity.NO_GRAVITY, mLocation[0],
						mLocation[1]);
				break;
			case R.id.start_plot:
				String one = String.valueOf(LocationHelper.longlat[0]);
				Intent intent = new Intent(RiverCollectMapActivity.this,
						RiverCollectTrailMapActivity.class);
				intent.putExtra("data", reach);
				String secondstate = 0 + "";
				Log.e("=====secondstate=====", secondstate);
				// When no trail is running, the service is started, the trail map opens with the
				// same reach, and this screen closes; when one is running, only a message is shown
				// and nothing starts.
				if (TrailMapService.isStartTrail == false) {
					startTrail();
					startActivity(intent);
					Toast.makeText(RiverCollectMapActivity.this,
							"采集过程中无法记录巡河轨迹", Toast.LENGTH_LONG).show();
					finishActivity();
				} else if (TrailMapService.isStartTrail == true) {
					Toast.makeText(RiverCollectMapActivity.this,
							"其他河道正在采集/巡河中", Toast.LENGTH_LONG).show();
				} else {
					startActivity(intent);
					finishActivity();
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The map view is paused and resumed with the activity's own lifecycle.
		mMapView.unpause();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
