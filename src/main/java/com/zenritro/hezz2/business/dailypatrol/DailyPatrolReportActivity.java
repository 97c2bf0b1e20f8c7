/*
 * Runs the daily patrol map screen, which starts and stops DailyPatrolService, draws the growing
 * trail and enables submitting the finished record. onCreate picks a record id, either a new UUID
 * or a stored unsubmitted one kept in the "user_data" preferences. It then builds the views and
 * map layers and registers broadcast receivers. Those receivers move the location marker, extend
 * the trail and post messages to mHandler, which refreshes the distance, duration and patrol
 * state. State is shared through DailyPatrolService's static fields (isStartTrail, trailPointList,
 * length, newCurrentDuration, recordId) and through the preference flag
 * "is_has_daily_patrol_record", which gates both submitting and the resume prompt.
 */
package com.zenritro.hezz2.business.dailypatrol;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.base.Global;
import com.zenritro.hezz2.callback.HomeWatcherReceiver;
import com.zenritro.hezz2.entity.TrailPoint;
import com.zenritro.hezz2.entity.TrailRecord;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.map.MapTool;
import com.zenritro.hezz2.service.DailyPatrolService;
import com.zenritro.hezz2.util.StringUtil;
import com.zenritro.hezz2.util.ToolUtil;

public class DailyPatrolReportActivity extends BaseActivity {

	/**
	 * Message codes for mHandler: UPDATE_DISTANCE_DURATION refreshes the distance and patrol-state
	 * views, while TIME_CHANGE_CODE refreshes only the duration text.
	 */
	private static final int UPDATE_DISTANCE_DURATION = 1009;
	private static final int TIME_CHANGE_CODE = 1003;
	/**
	 * Request code passed to startActivityForResult for the submit screen; onActivityResult acts
	 * only when it sees this code together with RESULT_OK.
	 */
	public static final int ADD_DAILY_PATROL_SUCCESS=10;
	private Button mBack;
	private TextView mSubmit;
	private TimeChangeReceiver mTimeChangeReceiver;

	/**
	 * Loaded from the database when a trail stops, so the finished trail can be redrawn from its
	 * points.
	 */
	private TrailRecord record;
	/**
	 * Key for the TrailRecord row and its TrailPoint rows; it is mirrored in preferences under
	 * "daily_patrol_uuid" so an unsubmitted record can be offered again on the next launch.
	 */
	private String recordId;
	/**
	 * Number of service trail points already added to patrolPolyline, so each location broadcast
	 * appends only the new ones; it is reset to 0 when a trail stops.
	 */
	private int pointIndex = 0;
	/**
	 * Id of the live trail graphic in lineLayer; updates replace this graphic's geometry instead
	 * of adding new graphics.
	 */
	private int graphicId;
	private SharedPreferences mSp;

	private LocationChangeReceiver locationChangeReceiver;
	private StopTrailServiceReceiver stopTrailServiceReceiver;
	private GpsStatusReceiver gpsStatusReceiver;
	private GpsIsOKReceiver gpsIsOKReceiver;
	private TextView tvDuration;
	private TextView tvDistance;
	private TextView tvIsPatroling;
	private RelativeLayout rlState;

	private MapView mMapView;
	private ImageButton ivPositioning, ivZoomIn, ivZoomOut;
	private ImageButton ivReportProblem, ivProblemList;
	private ImageButton ivStartPatrol, ivEndPatrol, ivLocationPatrol;
	private ImageView ivPullDown;
	private GraphicsLayer locationLayer;
	private GraphicsLayer lineLayer;
	private GraphicsLayer pointLayer;
	/**
	 * Holds longitude/latitude in WGS84; it is projected into the map's spatial reference each
	 * time it is drawn.
	 */
	private Polyline patrolPolyline;
	private Drawable mImage;
	private Symbol lineSymbol;
	private double longitude, latitude;

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_DISTANCE_DURATION:
				updateDistance();
				tvIsPatroling.setVisibility(View.VISIBLE);
				// While a trail runs, the start button stays hidden; with a location fix the end
				// button shows, and without one the locating button shows along with the no-locate
				// text.
				if (LocationHelper.isOk) {
					tvIsPatroling.setText("正在巡查");
					ivEndPatrol.setVisibility(View.VISIBLE);
					ivLocationPatrol.setVisibility(View.INVISIBLE);
					ivStartPatrol.setVisibility(View.INVISIBLE);
				} else {
					tvIsPatroling.setText(R.string.trail_nolocate);
					ivEndPatrol.setVisibility(View.INVISIBLE);
					ivLocationPatrol.setVisibility(View.VISIBLE);
					ivStartPatrol.setVisibility(View.INVISIBLE);
				}
				break;
			case TIME_CHANGE_CODE:
				updateDuration();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_patrol_report_v2);

		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}

		mSp = getSharedPreferences("user_data", MODE_PRIVATE);
		// Clears the default-data flag each time the screen opens; onActivityResult clears it
		// again after a successful submit.
		mSp.edit().putBoolean("is_has_daily_patrol_default_data", false).commit();
		 longitude = LocationHelper.longlat[0];
		 latitude = LocationHelper.longlat[1];
		// Sets recordId either at once or after the user answers the resume dialog; until a dialog
		// button is pressed, recordId stays null.
		hasLocalRecords();
		init();
	}

	/**
	 * If the flag marks an unsubmitted record and a stored id exists, asks whether to continue.
	 * Confirm keeps the stored id and opens the submit screen. Cancel makes a fresh UUID, stores
	 * it and clears the flag. With no pending record, a fresh UUID is simply stored.
	 */
	private void hasLocalRecords() {
		final String localRecordId = mSp.getString("daily_patrol_uuid", "");
		if (mSp.getBoolean("is_has_daily_patrol_record", false) && !StringUtil.isEmptyString(localRecordId)) {
			new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setTitle("本地存在未提交的巡查记录，是否继续提交?")
					.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							recordId = localRecordId;
							Intent intent = new Intent();
							intent.setClass(mContext, DailyPatrolSubmitActivity.class);
							startActivity(intent);
						}
					}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							recordId = ToolUtil.getUUID();
							mSp.edit().putString("daily_patrol_uuid", recordId).commit();
							mSp.edit().putBoolean("is_has_daily_patrol_record", false).commit();
						}
					}).show();
		} else {
			recordId = ToolUtil.getUUID();
			mSp.edit().putString("daily_patrol_uuid", recordId).commit();
		}
	}

	@Override
	protected void onResume() {
		// initMapView normally sets mMapView during onCreate, so the lookup here runs only if the
		// field is still unset.
		if (mMapView == null) {
			mMapView = (MapView) this.findViewById(R.id.mapview);
		}
		mMapView.setVisibility(View.VISIBLE);
		mMapView.unpause();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Hides and pauses the map together with the activity; onResume reverses both steps.
		mMapView.setVisibility(View.INVISIBLE);
		mMapView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver is unregistered only if it was created; mHomeKeyReceiver exists only when
		// initReceiver registered it on SDK 26.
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
		if (mTimeChangeReceiver != null) {
			unregisterReceiver(mTimeChangeReceiver);
		}
		if (mHomeKeyReceiver != null) {
			unregisterReceiver(mHomeKeyReceiver);
		}
	}

	private void init() {
		initView();
		initReceiver();
	}

	/**
	 * Binds the views and routes every click to the shared onClick listener. Map setup comes last
	 * because showLocation needs locationLayer and mImage from initMapView.
	 */
	private void initView() {
		// 初始化返回
		mBack = (Button) findViewById(R.id.btn_back);
		mBack.setOnClickListener(onClick);
		//初始化提交
		mSubmit = (TextView) findViewById(R.id.send);
		mSubmit.setOnClickListener(onClick);
		
		tvDuration = (TextView) findViewById(R.id.tv_time);
		tvDistance = (TextView) findViewById(R.id.tv_distance);
		tvIsPatroling = (TextView) findViewById(R.id.tv_patroling);
		ivPositioning = (ImageButton) findViewById(R.id.img_positioning);
		ivPositioning.setOnClickListener(onClick);
		ivZoomIn = (ImageButton) findViewById(R.id.img_zoom_in);
		ivZoomIn.setOnClickListener(onClick);
		ivZoomOut = (ImageButton) findViewById(R.id.img_zoom_out);
		ivZoomOut.setOnClickListener(onClick);
		ivReportProblem = (ImageButton) findViewById(R.id.img_report_problem);
		ivReportProblem.setOnClickListener(onClick);
		ivProblemList = (ImageButton) findViewById(R.id.img_problem_list);
		ivProblemList.setOnClickListener(onClick);
		ivStartPatrol = (ImageButton) findViewById(R.id.img_start);
		ivStartPatrol.setOnClickListener(onClick);
		ivEndPatrol = (ImageButton) findViewById(R.id.img_end);
		ivEndPatrol.setOnClickListener(onClick);
		ivLocationPatrol = (ImageButton) findViewById(R.id.img_locationing);
		ivLocationPatrol.setOnClickListener(onClick);
		ivPullDown = (ImageView) findViewById(R.id.img_pull);
		ivPullDown.setOnClickListener(onClick);
		rlState = (RelativeLayout) findViewById(R.id.rl_state);
		// The status panel starts hidden; the start button and the pull-down arrow reveal it.
		rlState.setVisibility(View.GONE);
		
		initMapView();
		showLocation();
	}
	
	private void initMapView() {
		// One blue, 3-wide solid symbol is reused for both the live trail and redrawn finished
		// trails.
		lineSymbol = new SimpleLineSymbol(Color.BLUE, 3, SimpleLineSymbol.STYLE.SOLID);
		mImage = getBaseContext().getResources().getDrawable(R.drawable.locpoint);
		mMapView = (MapView) findViewById(R.id.mapview);
		mMapView.setMapBackground(0x47b3e4, 0xffffff, 0.0f, 0.0f);
		// Sets the starting extent and resolution limits; updateMapCenter overrides the resolution
		// right after, based on user level.
		mMapView.setExtent(new Envelope(120.81, 30.43, 118.04, 27.94));
		mMapView.setMaxResolution(0.17578125);
		mMapView.setMinResolution(0.000010728836059570312);
		
		mMapView.setResolution(0.000015);
		MapTool.loadTianDiTu(mMapView);
		locationLayer = new GraphicsLayer();
		lineLayer = new GraphicsLayer();
		pointLayer = new GraphicsLayer();
		// Layers draw in the order they are added, so the trail and point layers render above the
		// location marker.
		mMapView.addLayer(locationLayer);
		mMapView.addLayer(lineLayer);
		mMapView.addLayer(pointLayer);
		patrolPolyline = new Polyline();
		// Adds an empty polyline graphic once and keeps its id, so later updates swap in new
		// geometry rather than stacking graphics.
		graphicId  = lineLayer.addGraphic(new Graphic(new Polyline(), lineSymbol));
		updateMapCenter(BaseConstant.adminregion_center_longitude, BaseConstant.adminregion_center_latitude);
	}
	/**
	 * Clears the old marker, then reads the current coordinates. If both are non-zero, it projects
	 * the point from WGS84 to the map's reference, centers on it with animation and adds the
	 * marker. A zero coordinate counts as no fix: the marker stays removed and the map does not
	 * move.
	 */
	private void showLocation() {
		// 移除先前的点
		locationLayer.removeAll();
		longitude = LocationHelper.longlat[0];
		latitude = LocationHelper.longlat[1];
		// 绘制新的点
		if (longitude != 0 && latitude != 0) {
			Point location = new Point(longitude, latitude);
			com.esri.core.geometry.Point entPoint = (com.esri.core.geometry.Point) GeometryEngine.project(location,
					Global.WGS1984, mMapView.getSpatialReference());
			mMapView.centerAt(entPoint, true);
			PictureMarkerSymbol locationSymbol = new PictureMarkerSymbol(mImage);
			Graphic locationGraphic = new Graphic(entPoint, locationSymbol);
			locationLayer.addGraphic(locationGraphic);
		}
	}

	/**
	 * Centers without animation, using the coordinates as given with no projection, unlike
	 * showLocation. It then picks a resolution by user level: levels 4 and 5 share the finest
	 * value, and level 1 or any unlisted level uses 0.003115.
	 */
	private void updateMapCenter(double longitude, double latitude) {
		com.esri.core.geometry.Point entPoint = new com.esri.core.geometry.Point(longitude, latitude);
		mMapView.centerAt(entPoint, false);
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
			mMapView.setResolution(0.000055);
			break;
		case 5:
			mMapView.setResolution(0.000055);
			break;
		default:
			mMapView.setResolution(0.003115);
		}
	}

	/**
	 * Forwards each "currentTime_change" broadcast to mHandler so only the duration text is
	 * refreshed on the main thread.
	 */
	class TimeChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = mHandler.obtainMessage();
			msg.what = TIME_CHANGE_CODE;
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Posts a full refresh only while a trail is running, so the state text and buttons can switch
	 * between the fixed and no-fix layouts.
	 */
	class GpsIsOKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DailyPatrolService.isStartTrail) {
				Message msg = mHandler.obtainMessage();
				msg.what = UPDATE_DISTANCE_DURATION;
				mHandler.sendMessage(msg);
			}
		}
	}

	class GpsStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DailyPatrolService.isStartTrail) {
				Message msg = mHandler.obtainMessage();
				msg.what = UPDATE_DISTANCE_DURATION;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Always moves the marker; while recording it extends patrolPolyline with only the unseen
	 * points. Example: pointIndex is 0 and the list holds 3 points, so startPath uses point 0,
	 * pointIndex becomes 1, lineTo adds points 1 and 2, and pointIndex ends at 3. A later
	 * broadcast with 5 points adds only points 3 and 4.
	 */
	class LocationChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			showLocation();
			if (DailyPatrolService.isStartTrail) {
				int src = DailyPatrolService.trailPointList.size();
				if (pointIndex == 0 && src > 0) {
					// 录制状态，未绘制起点
					TrailPoint point = DailyPatrolService.trailPointList.get(0);
					patrolPolyline.startPath(point.getLng(), point.getLat());
					pointIndex++;
				}
				for (; pointIndex < src; pointIndex++) {
					TrailPoint point = DailyPatrolService.trailPointList.get(pointIndex);
					patrolPolyline.lineTo(point.getLng(), point.getLat());
				}
				// Reprojects the whole polyline each time and puts it into the live graphic,
				// followed by a distance and state refresh.
				lineLayer.updateGraphic(graphicId, GeometryEngine.project(patrolPolyline, Global.WGS1984,
						mMapView.getSpatialReference()));
				Message msg = mHandler.obtainMessage();
				msg.what = UPDATE_DISTANCE_DURATION;
				mHandler.sendMessage(msg);
			}
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private void startTrail() {
		if(patrolPolyline==null)patrolPolyline = new Polyline();
		//删除轨迹记录，将轨迹点删除
		try {
			dbUtils.deleteById(TrailRecord.class, recordId);
			dbUtils.delete(TrailPoint.class, WhereBuilder.b("recordId", "=", recordId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		mSp.edit().putBoolean("is_has_daily_patrol_record", true).commit();
		Intent intent = new Intent(mContext, DailyPatrolService.class);
		intent.putExtra("countinue", false);
		intent.putExtra("trail_record_id", recordId);
		intent.putExtra("trail_worklog_id", "");
		startService(intent);
	}

	/**
	 * stop trail service
	 */
	private void stopTrail() {
		// Takes the id the service recorded under, so later database lookups use the same key;
		// cleanup and redrawing happen in StopTrailServiceReceiver when "stop_trail_service"
		// arrives.
		recordId = DailyPatrolService.recordId;
		Intent intent = new Intent(mContext, DailyPatrolService.class);
		stopService(intent);
	}

	private void updateDistance() {
		// Both text updates read the service's static totals and format them through ToolUtil, so
		// they show whatever the service last stored.
		tvDistance.setText(ToolUtil.changeToKm(DailyPatrolService.length));
	}

	private void updateDuration() {
		tvDuration.setText(ToolUtil.changeToHHMMSS(DailyPatrolService.newCurrentDuration));
	}

	/**
	 * Each receiver fires only for broadcasts carrying exactly its action string; the GPS-disabled
	 * and no-fix actions both lead to the same refresh message.
	 */
	private void initReceiver() {
		stopTrailServiceReceiver = new StopTrailServiceReceiver();
		IntentFilter filter = new IntentFilter("stop_trail_service");
		registerReceiver(stopTrailServiceReceiver, filter);

		locationChangeReceiver = new LocationChangeReceiver();
		IntentFilter intentFilter2 = new IntentFilter("currentLocation_change");
		registerReceiver(locationChangeReceiver, intentFilter2);

		gpsStatusReceiver = new GpsStatusReceiver();
		IntentFilter intentFilter3 = new IntentFilter("com.zenritro.hezz2.gps_provider_disabled");
		registerReceiver(gpsStatusReceiver, intentFilter3);

		gpsIsOKReceiver = new GpsIsOKReceiver();
		IntentFilter intentFilter4 = new IntentFilter("com.zenritro.hezz2.gps_event_not_fix");
		registerReceiver(gpsIsOKReceiver, intentFilter4);

		mTimeChangeReceiver = new TimeChangeReceiver();
		IntentFilter intentFilter5 = new IntentFilter("currentTime_change");
		registerReceiver(mTimeChangeReceiver, intentFilter5);

		// listen for the home key
		if (Build.VERSION.SDK_INT == 26) {
			mHomeKeyReceiver = new HomeWatcherReceiver(this);
			registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
	}

	private HomeWatcherReceiver mHomeKeyReceiver;

	/**
	 * Swallows the back key with a toast while a trail is running; every other case falls through
	 * to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (DailyPatrolService.isStartTrail) {
				Toast.makeText(mContext, "请先结束当前巡查", Toast.LENGTH_SHORT).show();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops the service, then discards short runs: fewer than 3 points or a length of 1 or less
	 * clears the flag and deletes the record's rows. Example: 2 points with length 5 is discarded,
	 * and so is 10 points with length 0.8. Once deleted, findById returns null and nothing is
	 * redrawn.
	 */
	class StopTrailServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			Intent intent2 = new Intent(mContext, DailyPatrolService.class);
			stopService(intent2);
			if (DailyPatrolService.trailPointList.size() < 3 || DailyPatrolService.length <= 1) {
				Toast.makeText(mContext, "巡查距离太短，请检查GPS功能是否正常", Toast.LENGTH_SHORT).show();
				mSp.edit().putBoolean("is_has_daily_patrol_record", false).commit();
				try {
					dbUtils.deleteById(TrailRecord.class, recordId);
					dbUtils.delete(TrailPoint.class, WhereBuilder.b("recordId", "=", recordId));
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

			try {
				// The loaded record takes the service's in-memory point list before that list is
				// cleared below.
				record = dbUtils.findById(TrailRecord.class, recordId);
				if (record != null) {
					record.setPoints(DailyPatrolService.trailPointList);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}

			// Resets the shared service state, the live polyline and pointIndex, so the next trail
			// starts a fresh path and back/submit are allowed again.
			DailyPatrolService.isStartTrail = false;
			DailyPatrolService.length = 0d;
			DailyPatrolService.trailPointList.clear();
			// 清空轨迹图层
			patrolPolyline.setEmpty();
			lineLayer.updateGraphic(graphicId, GeometryEngine.project(patrolPolyline, Global.WGS1984,
					mMapView.getSpatialReference()));
			
			pointIndex = 0;
			// 绘制轨迹
			if (record != null && record.getPoints() != null && record.getPoints().size() > 0) {
				TrailPoint point = record.getPoints().get(0);
				Polyline polyline = new Polyline();
				polyline.startPath(point.getLng(), point.getLat());
				for (int i = 1; i < record.getPoints().size(); i++) {
					TrailPoint point1 = record.getPoints().get(i);
					polyline.lineTo(point1.getLng(), point1.getLat());
				}

				// The finished trail gets its own graphic under a local id, while the field
				// graphicId keeps pointing at the emptied live graphic for the next run.
				int graphicId = lineLayer.addGraphic(new Graphic(new Polyline(), lineSymbol));
				lineLayer.updateGraphic(graphicId, GeometryEngine.project(polyline, Global.WGS1984,
						mMapView.getSpatialReference()));
			}
		}
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@RequiresApi(api = Build.VERSION_CODES.O)
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// Back and submit are both refused while a trail is running.
				if (DailyPatrolService.isStartTrail) {
					Toast.makeText(mContext, "请先结束当前巡查", Toast.LENGTH_SHORT).show();
				} else {
					finishActivity();
				}
				break;
			case R.id.send:
				if (DailyPatrolService.isStartTrail) {
					Toast.makeText(mContext, "请先结束当前巡查", Toast.LENGTH_SHORT).show();
				} else {
					// Submit also requires the flag, which startTrail sets and which is cleared
					// when a run is discarded, declined at the resume prompt or submitted.
					boolean is_has = mSp.getBoolean("is_has_daily_patrol_record", false);
					if (!is_has) {
						Toast.makeText(mContext, "请先开始巡查", Toast.LENGTH_SHORT).show();
						return;
					}

					Intent intent = new Intent();
					intent.setClass(mContext, DailyPatrolSubmitActivity.class);
					startActivityForResult(intent, ADD_DAILY_PATROL_SUCCESS);
				}

				break;
			// The end and locating buttons run the same reset: show start, hide the panel and
			// state text, refresh the duration and stop the service.
			case R.id.img_end:
				ivEndPatrol.setVisibility(View.INVISIBLE);
				ivLocationPatrol.setVisibility(View.INVISIBLE);
				ivStartPatrol.setVisibility(View.VISIBLE);
				rlState.setVisibility(View.GONE);
				tvIsPatroling.setVisibility(View.GONE);
				updateDuration();
				stopTrail();
				break;
			case R.id.img_locationing:
				ivEndPatrol.setVisibility(View.INVISIBLE);
				ivLocationPatrol.setVisibility(View.INVISIBLE);
				ivStartPatrol.setVisibility(View.VISIBLE);
				rlState.setVisibility(View.GONE);
				updateDuration();
				tvIsPatroling.setVisibility(View.GONE);
				stopTrail();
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
			case R.id.img_pull:
				// Toggles the status panel and swaps the arrow icon to match its new state.
				if (rlState.getVisibility() == View.VISIBLE) {
					rlState.setVisibility(View.GONE);
					ivPullDown.setImageResource(R.drawable.drop_down_out);
				} else {
					rlState.setVisibility(View.VISIBLE);
					ivPullDown.setImageResource(R.drawable.drop_down_in);
				}
				break;
			case R.id.img_report_problem:
				Intent intent1 = new Intent(mContext, DailyPatrolAddProblemActivity.class);
				startActivity(intent1);
				break;
			case R.id.img_problem_list:
				Intent intent2 = new Intent(mContext, DailyPatroProblemListActivity.class);
				startActivity(intent2);
				break;
			case R.id.img_start:
				// Start is refused while the service is recording or GPS is disabled. Otherwise
				// the locating button shows until the first refresh message selects end or
				// locating from the fix state.
				if (DailyPatrolService.isStartTrail) {
					Toast.makeText(mContext, "其他巡查开启中，请先结束其他服务", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!LocationHelper.isGpsEnable) {
					Toast.makeText(mContext, "GPS不可用", Toast.LENGTH_SHORT).show();
					return;
				}
				ivStartPatrol.setVisibility(View.INVISIBLE);
				ivLocationPatrol.setVisibility(View.VISIBLE);
				rlState.setVisibility(View.VISIBLE);
				startTrail();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful submit, a fresh UUID is stored and both flags are cleared, so the
		// next patrol writes new rows and no resume prompt appears.
		if(resultCode==RESULT_OK&&requestCode==ADD_DAILY_PATROL_SUCCESS){
			recordId = ToolUtil.getUUID();
			mSp.edit().putString("daily_patrol_uuid", recordId).commit();
			mSp.edit().putBoolean("is_has_daily_patrol_record", false).commit();
			mSp.edit().putBoolean("is_has_daily_patrol_default_data", false).commit();
		}
		
	}
	
	
	

}
