/*
 * Shows one river reach on a tile map, draws its stored centre line with start and end markers,
 * and lets the user edit the reach's start point, end point and length. onCreate requests the
 * reach's point string through DataHelper, and the reply comes back to mHandler. The handler
 * parses the string into trailPointList, and showHistoryPoints then builds the polyline on a
 * worker thread and posts SHOW_POINTS_COMPLETED. Edits go through a popup panel; saving them posts
 * to the reach modify endpoint on the shared executor, and the result returns to the same handler.
 * The plot button can start TrailMapService in tagging mode and hand over to
 * RiverTrailMapActivity.
 */
package com.zenritro.hezz2.business.rivertag;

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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.zenritro.hezz2.base.Config;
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

import org.json.JSONObject;

/**
 * 河道标绘
 */
@SuppressLint("HandlerLeak")
public class RiverMapActivity extends BaseActivity {

	private Button btnBack;
	private MapView mMapView = null;
	/**
	 * Holds the river line in WGS84 longitude and latitude; it is projected to the map's spatial
	 * reference only when it is pushed into lineLayer.
	 */
	private Polyline polyline;
	/**
	 * The four layers are added to the map in this order, so report and location graphics draw
	 * above the point markers, and those draw above the line.
	 */
	private GraphicsLayer lineLayer;
	private GraphicsLayer pointLayer;
	private GraphicsLayer locationLayer;
	private GraphicsLayer reportLayer;
	private Symbol lineSymbol;
	private Symbol startSymbol;
	private Symbol endSymbol;
	private Symbol localSymbol;
	private Symbol reportSymbol;
	private Symbol picSymbol;
	private ImageButton ibtnLocation;
	private ImageButton ibtnZoomIn;
	private ImageButton ibtnZoomOut;
	private TextView riverBegin, riverEnd, riverLength;
	private EditText etBegin, etEnd, etLength;
	private PopupWindowFactory pop;
	private ImageView popBt, IvPlot;
	private ImageView ivChange1, ivSave1, ivChange2, ivSave2, ivChange3,
			ivSave3, ivRight;
	private TextView riverName;

	/**
	 * The last coordinate pair in which both parts were non-empty; showLocation treats a zero in
	 * either as meaning no point is known.
	 */
	private Double X = 0.0, Y = 0.0;
	private Reach reach;

	/**
	 * Filled once per REACH_POINT reply and never cleared here, so each further reply would append
	 * to the earlier points.
	 */
	private List<TrailPoint> trailPointList;
	private ImageCache mCache;
	private ImageCache imageCache;
	/**
	 * Written by the save click after validation, then read by both the upload worker and the
	 * UPLOAD_SUCCESS branch, so these must not change while an upload is in flight.
	 */
	private String start = null, end = null, lengthStr = null;
	private Double length = null;
	/**
	 * Message codes for mHandler; they share one switch with DataHelper.REACH_POINT.
	 */
	private static final int SHOW_POINTS_COMPLETED = 1001;
	private static final int UPLOAD_FAILURE = 1002;
	private static final int UPLOAD_SUCCESS = 1003;
	private TrailRecord record;
	private double longitude;
	private double latitude;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 设置无标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Snapshot of the shared location taken once at creation; it is not refreshed later.
		longitude = LocationHelper.longlat[0];
		latitude = LocationHelper.longlat[1];
		reach = (Reach) getIntent().getParcelableExtra("data");
		mCache = ImageCache.getInstance(this);
		trailPointList = new ArrayList<TrailPoint>();

		// mHandler was created on the main thread, so any reply sent through this message is
		// handled only after onCreate returns, and by then initView has created the views it
		// touches.
		try {
			DataHelper.ReachPoint(mHandler.obtainMessage(),
					user.getKey(), reach.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 设置界面内容Activity
		setContentView(R.layout.activity_patrol_map);
		imageCache = ImageCache.getInstance(this);
		initView();
	}

	/**
	 * Builds the symbols, wires the map buttons and the popup edit panel, sets the map's starting
	 * view and layers, and puts the panel in read-only mode.
	 */
	private void initView() {

		// 设置地图中用到的符号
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

		// The edit panel lives in a separately inflated layout, so its views are looked up on v
		// rather than on the activity.
		View v = LayoutInflater.from(this).inflate(
				R.layout.layout_river_plot, null);

		riverBegin = (TextView) v.findViewById(R.id.begin);
		riverEnd = (TextView) v.findViewById(R.id.end);
		riverLength = (TextView) v.findViewById(R.id.length);
		etBegin = (EditText) v.findViewById(R.id.origin_et);
		etEnd = (EditText) v.findViewById(R.id.destination_et);
		etLength = (EditText) v.findViewById(R.id.river_length_et);

		ivChange1 = (ImageView) v.findViewById(R.id.change_iv1);
		ivSave1 = (ImageView) v.findViewById(R.id.save_iv1);
		ivChange1.setOnClickListener(onClick);
		ivSave1.setOnClickListener(onClick);

		ivChange2 = (ImageView) v.findViewById(R.id.change_iv2);
		ivSave2 = (ImageView) v.findViewById(R.id.save_iv2);
		ivChange2.setOnClickListener(onClick);
		ivSave2.setOnClickListener(onClick);

		ivChange3 = (ImageView) v.findViewById(R.id.change_iv3);
		ivSave3 = (ImageView) v.findViewById(R.id.save_iv3);
		ivChange3.setOnClickListener(onClick);
		ivSave3.setOnClickListener(onClick);

		ivRight = (ImageView) v.findViewById(R.id.right_iv);
		// Any touch on this image closes the popup; returning false lets the touch continue to
		// normal handling.
		ivRight.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (pop.getPopupWindow() != null
						&& pop.getPopupWindow().isShowing()) {

					pop.dismiss();
				}
				return false;
			}
		});
		// The touch listener above reads pop only when a touch happens, so creating pop after the
		// listener is set is fine.
		pop = new PopupWindowFactory(this, v);
		// Resize mode keeps the popup's edit fields visible when the soft keyboard opens.
		pop.getPopupWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popBt = (ImageView) findViewById(R.id.left_iv);
		popBt.setOnClickListener(onClick);
		riverName = (TextView) findViewById(R.id.river_name);
		riverName.setText(reach.getReachName());
		riverBegin.setText(reach.getStartPoint());
		riverEnd.setText(reach.getEndPoint());
		riverLength.setText(""+reach.getLength());
		
		IvPlot = (ImageView) findViewById(R.id.start_plot);
		IvPlot.setOnClickListener(onClick);
		mMapView = (MapView) findViewById(R.id.mapview);

		mMapView.setMapBackground(0x47B3E4, 0xFFFFFF, 0, 0);
		Envelope extent = new Envelope(120.81,
				30.43, // Envelope(minx,miny,maxx,maxy)
				118.04, 27.94);
		mMapView.setExtent(extent);
		mMapView.setMaxResolution(0.17578125);// 还原界面时的最大比例尺
		mMapView.setMinResolution(1.0728836059570312e-05);// 最小比例尺
		mMapView.setResolution(0.000115);// 缩放至当前级别

		// 加载天地图图层-电子地图和注记
		MapTool.loadTianDiTu(mMapView);
		// 添加图形图层
		lineLayer = new GraphicsLayer();
		pointLayer = new GraphicsLayer();
		locationLayer = new GraphicsLayer();
		reportLayer = new GraphicsLayer();
		mMapView.addLayer(lineLayer);
		mMapView.addLayer(pointLayer);
		mMapView.addLayer(locationLayer);
		mMapView.addLayer(reportLayer);
		polyline = new Polyline();
		// An empty line graphic is added first so the SHOW_POINTS_COMPLETED branch can later swap
		// in the real geometry through this id.
		graphicId = lineLayer.addGraphic(new Graphic(new Polyline(), lineSymbol));

		// The panel starts read-only, with the save icons and edit fields hidden; the fields are
		// pre-filled so an edit begins from the current values.
		ivSave1.setVisibility(View.GONE);
		ivSave2.setVisibility(View.GONE);
		ivSave3.setVisibility(View.GONE);

		etBegin.setVisibility(View.GONE);
		etEnd.setVisibility(View.GONE);
		etLength.setVisibility(View.GONE);
		etBegin.setText(reach.getStartPoint());
		etEnd.setText(reach.getEndPoint());
		etLength.setText(""+reach.getLength());
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every message first dismisses the wait dialog, whatever its outcome.
			hideWaitDialog();
			switch (msg.what) {

			case SHOW_POINTS_COMPLETED:
				// Runs on the main thread after the worker has finished building polyline, so the
				// projected line replaces the empty graphic in one step.
				lineLayer.updateGraphic(graphicId,
						GeometryEngine.project(polyline, Global.WGS1984,
								mMapView.getSpatialReference()));
				break;
			case DataHelper.REACH_POINT:
				// 处理数据
				if (DataHelper.isOk(msg)) {
					String pointStr = (String) msg.obj;

					// Example of one entry: "(120.5,30.2)" splits on the comma into "(120.5" and
					// "30.2)". Cutting at ")" gives "30.2". Splitting "(120.5" at "(" gives "" and
					// "120.5", so index 1 is taken. An entry with no "(" keeps its first part
					// unchanged.
					String[] points = pointStr.split(";");
					if (points.length > 0 && !TextUtils.isEmpty(points[0])) {
						for (int i = 0; i < points.length; i++) {
							String[] ss = points[i].split(",");
							ss[1]=ss[1].split("\\)")[0];
							
							if(ss[0].split("\\(").length>1){
								ss[0]=ss[0].split("\\(")[1];
							}else{
								ss[0]=ss[0].split("\\(")[0];
							}
							
							
							TrailPoint point = new TrailPoint();
							// X and Y move only when both parts are non-empty, so showLocation
							// centres on the last complete pair.
							if (ss[0] != null && !ss[0].equals("")
									&& ss[1] != null && !ss[1].equals("")) {
								X = Double.valueOf(ss[0]);
								Y = Double.valueOf(ss[1]);
							}
							point.setLat(Double.valueOf(ss[1]));
							point.setLng(Double.valueOf(ss[0]));
							trailPointList.add(point);
						}
					}
				}
				// Runs even when the reply was not OK, using whatever points the list already
				// holds.
				showHistoryPoints(trailPointList);
				// Centres the map on the first stored point, projected from WGS84 the same way as
				// the line.
				if (trailPointList.size() > 0) {
					Point point = (Point) GeometryEngine.project(new Point(
							trailPointList.get(0).getLng(), trailPointList
									.get(0).getLat()), Global.WGS1984,
							mMapView.getSpatialReference());
					if (point != null) {
						mMapView.centerAt(point, true);
					}
				}
				break;
			case UPLOAD_SUCCESS:
				Toast.makeText(RiverMapActivity.this, "数据修改成功", Toast.LENGTH_SHORT)
						.show();
				// On success the new values are copied into the labels and into reach, and the
				// edit fields are hidden. The "refreshRiver" broadcast lets other screens reload
				// their reach data.
				riverBegin.setVisibility(View.VISIBLE);
				riverEnd.setVisibility(View.VISIBLE);
				riverLength.setVisibility(View.VISIBLE);
				riverBegin.setText(start);
				riverEnd.setText(end);
				riverLength.setText(String.valueOf(length));
				reach.setStartPoint(start);
				reach.setEndPoint(end);
				reach.setLength(length);
				etBegin.setVisibility(View.GONE);
				etEnd.setVisibility(View.GONE);
				etLength.setVisibility(View.GONE);
				Intent i = new Intent("refreshRiver");
				RiverMapActivity.this.sendBroadcast(i);
				break;
			case UPLOAD_FAILURE:
				Toast.makeText(RiverMapActivity.this, "数据修改失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};

	OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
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
			case R.id.change_iv1:
			case R.id.change_iv2:
			case R.id.change_iv3:
				// All three change icons open the same shared edit mode: the labels give way to
				// the edit fields, and every change icon is swapped for its save icon.
				riverBegin.setVisibility(View.GONE);
				riverEnd.setVisibility(View.GONE);
				riverLength.setVisibility(View.GONE);
				etBegin.setVisibility(View.VISIBLE);
				etEnd.setVisibility(View.VISIBLE);
				etLength.setVisibility(View.VISIBLE);
				ivChange1.setVisibility(View.GONE);
				ivSave1.setVisibility(View.VISIBLE);
				ivChange2.setVisibility(View.GONE);
				ivSave2.setVisibility(View.VISIBLE);
				ivChange3.setVisibility(View.GONE);
				ivSave3.setVisibility(View.VISIBLE);
				break;
			case R.id.save_iv1:
			case R.id.save_iv2:
			case R.id.save_iv3:
				// The fields are checked in order: start, end, then length, and the first failure
				// shows a toast and returns, leaving edit mode open. For example, "12.5" becomes
				// 12.5, while "abc" fails Double.valueOf and shows the format toast.
				start = etBegin.getText().toString().trim();
				end = etEnd.getText().toString().trim();
				lengthStr = etLength.getText().toString().trim();
				if(start==null||"".equals(start)){
					Toast.makeText(RiverMapActivity.this, "起点不能为空", Toast.LENGTH_SHORT)
					.show();
					return;
				}
				if(end==null||"".equals(end)){
					Toast.makeText(RiverMapActivity.this, "终点不能为空", Toast.LENGTH_SHORT)
					.show();
					return;
				}
				if(lengthStr==null||"".equals(lengthStr)){
					Toast.makeText(RiverMapActivity.this, "长度不能为空", Toast.LENGTH_SHORT)
					.show();
					return;
				}else{
					try {
						length=Double.valueOf(lengthStr);
					} catch (NumberFormatException e) {
						Toast.makeText(RiverMapActivity.this, "长度格式不正确", Toast.LENGTH_SHORT)
						.show();
						return;
					}
				}
				
				// The upload runs in the background, so the icons switch back at once; the labels
				// and fields change only when UPLOAD_SUCCESS arrives.
				uploadReachChanges();
				ivSave1.setVisibility(View.GONE);
				ivChange1.setVisibility(View.VISIBLE);
				ivSave2.setVisibility(View.GONE);
				ivChange2.setVisibility(View.VISIBLE);
				ivSave3.setVisibility(View.GONE);
				ivChange3.setVisibility(View.VISIBLE);
				break;
			case R.id.left_iv:
				// The popup opens at the on-screen position of its trigger icon.
				int[] location = new int[2];
				popBt.getLocationOnScreen(location);
				pop.setAnimation();
				pop.showAtLocation(popBt, Gravity.NO_GRAVITY, location[0],
						location[1]);
				break;
			case R.id.start_plot:
				String longitudeStr = String.valueOf(LocationHelper.longlat[0]);
				// Plotting needs a successful location fix from LocationHelper.
				if(!LocationHelper.isOk){
					Toast.makeText(RiverMapActivity.this, "定位失败，无法进行标绘",
							Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(RiverMapActivity.this, RiverTrailMapActivity.class);
					intent.putExtra("data", reach);
					// When no trail is running, the service starts in tagging mode and control
					// passes to the trail map, and this screen closes. When one is already
					// running, only a toast is shown.
					if (!TrailMapService.isStartTrail) {
						startTrail();
						startActivity(intent);
						Toast.makeText(RiverMapActivity.this, "标绘过程中无法记录巡河轨迹",
								Toast.LENGTH_LONG).show();
						finishActivity();
					} else if (TrailMapService.isStartTrail) {
						Toast.makeText(RiverMapActivity.this, "其他河道正在标绘/巡河中",
								Toast.LENGTH_LONG).show();
					} else {
						startActivity(intent);
						finishActivity();
					}
				}
				break;

			default:
				break;
			}
		}
	};

	// 绘制河道点数据
	private void showHistoryPoints(final List<TrailPoint> trailPointList) {
		// Runs on the shared executor. The first point gets the start marker, the loop joins every
		// point in order into polyline, and the last point left in point gets the end marker. The
		// line graphic itself is updated on the main thread through the posted message. With a
		// single point the loop is skipped, and both markers land on that point.
		ToolUtil.executorService.submit(new Runnable() {
			@Override
			public void run() {
				TrailPoint point = trailPointList.get(0);

				pointLayer.removeAll();
				pointLayer.addGraphic(new Graphic(GeometryEngine.project(
						new Point(point.getLng(), point.getLat()),
						Global.WGS1984, mMapView.getSpatialReference()),
						startSymbol));

				int size = trailPointList.size(), i = 1;
				polyline.setEmpty();
				polyline.startPath(point.getLng(), point.getLat());
				while (i < size) {
					point = trailPointList.get(i);
					polyline.lineTo(point.getLng(), point.getLat());
					i++;
				}

				pointLayer.addGraphic(new Graphic(GeometryEngine.project(
						new Point(point.getLng(), point.getLat()),
						Global.WGS1984, mMapView.getSpatialReference()),
						endSymbol));

				Message msg;
				msg = mHandler.obtainMessage();
				msg.what = SHOW_POINTS_COMPLETED;
				msg.sendToTarget();
			}
		});
	}

	// 根据河道点经纬度在地图上居中画点
	private void showLocation() {
		// The old marker is always removed, even when no point is known and nothing new is drawn.
		locationLayer.removeAll();
		if (X != 0.0 && Y != 0.0) {
			Point p = (Point) GeometryEngine.project(new Point(X, Y),
					Global.WGS1984, mMapView.getSpatialReference());
			// 地图居中显示该点
			if (p != null) {
				mMapView.centerAt(p, true);
			}
			locationLayer.addGraphic(new Graphic(p, localSymbol));
		}
	}

	/**
	 * Dismisses the dialog only when one exists and is showing, so it is harmless to call on every
	 * message.
	 */
	protected void hideWaitDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	// 上传河道修改数据
	private void uploadReachChanges() {
		// The message defaults to UPLOAD_FAILURE and becomes UPLOAD_SUCCESS only when the reply is
		// not "failure" and its JSON "result" field equals "success". The body is built by plain
		// concatenation, for example key=K&reachid=7&startpoint=A&endpoint=B&length=12.5.
		ToolUtil.executorService.submit(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.what = UPLOAD_FAILURE;
				try {
					StringBuilder sb = new StringBuilder();
					sb.append("key=");
					sb.append(user.getKey());
					sb.append("&reachid=");
					sb.append(reach.getId());
					sb.append("&startpoint=");
					sb.append(start);
					sb.append("&endpoint=");
					sb.append(end);
					sb.append("&length=");
					sb.append(length);
					Log.w("=====上传巡河点===post===", Config.HOST_URLs
							+ "/reach/modify");
					String result = ToolUtil.getWebPostData(Config.HOST_URLs
							+ "/reach/modify", sb.toString());
					if (!"failure".equals(result)) {
						// 解析json对象
						JSONObject jsonObj = new JSONObject(result);
						String res = jsonObj.getString("result");
						Log.w("======result=======", result);
						if ("success".equals(res)) {
							msg.what = UPLOAD_SUCCESS;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent on every path, including after an exception, so the screen always gets a
				// toast.
				msg.sendToTarget();
			}
		});
	}

	/**
	 * Each call makes a new record id, starts TrailMapService with the tagging extras, and then
	 * sets the static isRiverTag flag.
	 */
	private void startTrail() {
		Intent intent = new Intent(this, TrailMapService.class);
		String trailId = ToolUtil.getUUID();
		intent.putExtra("riverTag", "riverTag");
		intent.putExtra("trail_record_id", trailId);
		startService(intent);
		TrailMapService.isRiverTag = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map is paused and resumed together with the activity's lifecycle.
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
