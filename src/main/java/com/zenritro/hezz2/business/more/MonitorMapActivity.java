/*
 * Shows CCTV monitoring points as markers on a map and lets the user tap one to see its details in
 * a callout. initView sets up the map, a single graphics layer and the tap listener, then requests
 * the region's camera list through DataHelper. The reply reaches mHandler, which builds one marker
 * per camera on a background task and stores the camera fields as graphic attributes; a tap reads
 * those attributes back to center the map and fill the callout. Location updates from each enabled
 * provider feed markLocation, which keeps one position marker on the same layer by remembering its
 * graphic id, and onDestroy unregisters those listeners.
 */
package com.zenritro.hezz2.business.more;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Constant;
import com.zenritro.hezz2.base.Global;
import com.zenritro.hezz2.entity.Cctv;
import com.zenritro.hezz2.map.MapTool;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 监控点地图
 */
public class MonitorMapActivity extends BaseActivity implements View.OnClickListener {

	private Button mBtnback;
	private MapView mMapView = null;
	private GraphicsLayer mLayer;
	/**
	 * Kept between taps so a callout that is still showing can be hidden before the next one
	 * opens.
	 */
	private Callout callout = null;
	private LayoutInflater inflater = null;
	private DisplayMetrics metrics;
	/**
	 * One picture marker shared by every monitor graphic.
	 */
	private Symbol symbol;
	Drawable mImage;
	/**
	 * Last known position in degrees; both stay 0 until a fix arrives, and markLocation treats 0
	 * as no position.
	 */
	double longitude, latitude;
	/**
	 * Every listener registered in initView, kept so onDestroy can unregister each one.
	 */
	private final List<LocationListener> mLocationListeners = new ArrayList<LocationListener>();
	/**
	 * Graphic id of the current position marker in mLayer, or -1 while none has been added, so
	 * markLocation can replace just that graphic.
	 */
	private int mLocationGraphicId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitor_map);
		initView();
	}

	private void initView() {
		inflater = LayoutInflater.from(this);

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		mBtnback = (Button) findViewById(R.id.btn_back);
		mBtnback.setOnClickListener(this);
		
		mMapView = (MapView) findViewById(R.id.mapview);
		mMapView.setMapBackground(0x47B3E4, 0xFFFFFF, 0, 0);
		// The extent and resolution bounds set the first view; updateMapCenter later overrides
		// both the center and the resolution.
		mMapView
				.setExtent(new Envelope(120.81,
						30.43, 118.04,
						27.94));
		mMapView
		.setMaxResolution(0.17578125);
		mMapView
		.setMinResolution(1.0728836059570312e-05);
		mMapView.setResolution(1.5e-05);

		// The base map is added before the graphics layer, so the markers draw on top of it.
		MapTool.loadTianDiTu(mMapView);
		mLayer = new GraphicsLayer();
		mMapView.addLayer(mLayer);
		symbol = new PictureMarkerSymbol(getResources().getDrawable(
				R.drawable.tag_video));
		mMapView.setOnSingleTapListener(new OnSingleTapListener() {

			@Override
			public void onSingleTap(float x, float y) {
				if (!mMapView.isLoaded())
					return;
				// 弹出框正在显示就先隐藏
				if (null != callout && callout.isShowing()) {
					callout.hide();
				}
				// Hit-test with a 10-pixel tolerance around the tap; when markers overlap, only
				// the first returned id is used.
				int[] graphicIDs = mLayer.getGraphicIDs(x, y, 10);
				if (graphicIDs != null && graphicIDs.length > 0) {
					Graphic graphic = mLayer.getGraphic(graphicIDs[0]);
					// The position marker is created without attributes, so a tap on it stops
					// here, after any open callout has been hidden.
					if (graphic.getAttributeValue("monitor_longitude") == null
							|| graphic.getAttributeValue("monitor_latitude") == null) {
						return;
					}

					// 设置弹出控件的位置和内容,并弹出在地图上
					Point centerPoint = null;
					// The Double casts read back the coordinate values stored in showMonitorOnMap.
					double monitorLongitude = (Double) graphic
							.getAttributeValue("monitor_longitude");
					double monitorLatitude = (Double) graphic
							.getAttributeValue("monitor_latitude");
					Point mapPt = new Point(monitorLongitude, monitorLatitude);
					// Stored coordinates are WGS84 degrees; projecting them into the map's spatial
					// reference puts the center and the callout anchor on the marker.
					centerPoint = (Point) GeometryEngine.project(mapPt,
							Global.WGS1984,
							mMapView.getSpatialReference());
					mMapView.centerAt(centerPoint, false);

					View calloutContent = createMonitorCallout(graphic);
					callout = mMapView.getCallout();
					callout.setStyle(R.xml.calloutstyle);// modify the style
					// Size limits scale with screen density, e.g. 300 at density 2.0 gives 600
					// pixels.
					callout.setMaxHeight(ToolUtil
							.toInt(300.0F * metrics.density));
					callout.setMaxWidth(ToolUtil
							.toInt(500.0F * metrics.density));
					callout.setOffset(0, 0);
					callout.animatedShow(centerPoint, calloutContent);

					// 设置监听
					calloutContent.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (callout.isShowing()) {
								callout.hide();
							}
						}
					});
				}
			}

		});
		// Recenters on the administrative region center from Constant, replacing the center of the
		// extent set above.
		updateMapCenter(Constant.adminregion_center_longitude,
				Constant.adminregion_center_latitude);

		// Asynchronous request; its result arrives in mHandler as a CCTV_REGION_DATA message.
		DataHelper.getCctvRegionData(mHandler.obtainMessage(), 0, 0);
		
		//定位-获取位置服务
		LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		//查找服务信息
		List<String> providers = locManager.getProviders(true);
		
		// Only enabled providers are listed, and each gets its own listener.
		for(String provider : providers){
			Location location = locManager.getLastKnownLocation(provider);
			LocationListener listener = new LocationListener() {

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}

				@Override
				public void onLocationChanged(Location location) {
					System.out.println("latitude:"+location.getLatitude());
					System.out.println("getLongitude:"+location.getLongitude());
					
					//获取当前位置信息，更新GPS的状态
					longitude=location.getLongitude();
					latitude=location.getLatitude();
					markLocation();
				}
			};
			mLocationListeners.add(listener);
			// A minimum of 100 ms and 0 m between updates, so every provider reports as often as
			// it can.
			locManager.requestLocationUpdates(provider, 100, (float) 0, listener);
			
			// A cached fix only seeds the coordinates and draws nothing; with several providers,
			// the last one that has a fix wins. The first marker appears on the first
			// onLocationChanged.
			if (location != null) {
				//获取当前位置信息，更新GPS的状态
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		}
	}
	
	
	
	/**
	 * Draws the position marker and centers the map on it with animation, storing the new graphic
	 * id for the next replacement.
	 */
	private void markLocation(){
		if(longitude!=0&&latitude!=0){
			 // Only the previous location marker is removed; the monitor markers stay.
			 if (mLocationGraphicId != -1) {
				 mLayer.removeGraphic(mLocationGraphicId);
			 }
			 mImage = getBaseContext().getResources().getDrawable(
					 R.drawable.locpoint);
			 Point center = new Point(longitude, latitude);
			 mMapView.centerAt(center, true);
			 mLocationGraphicId = mLayer.addGraphic(new Graphic(center, new PictureMarkerSymbol(
					 mImage)));
		}
	}

	@Override
	protected void onResume() {
		// The map is paused and hidden while the activity is not in the foreground and resumed
		// when it returns.
		if (mMapView == null) {
			mMapView = (MapView) findViewById(R.id.mapview);
		}
		mMapView.setVisibility(View.VISIBLE);
		mMapView.unpause();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.setVisibility(View.INVISIBLE);
		mMapView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		for (LocationListener listener : mLocationListeners) {
			locManager.removeUpdates(listener);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	private void updateMapCenter(double longitude, double latitude) {
		// 更新地图位置到当前登录用户所属区
		Point mapPt = new Point(longitude, latitude);
		mMapView.centerAt(mapPt, false);
		// A fixed resolution that replaces the 1.5e-05 set in initView.
		double resolution = 0.000115;
		user.getRegionLevel();
		mMapView.setResolution(resolution);
	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread and can touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			// 监控数据查询完成
			case DataHelper.CCTV_REGION_DATA:
				// A failed query ends here without any message to the user.
				if (!DataHelper.isOk(msg)) {
					return;
				}
				List<Cctv> cctvList = (List<Cctv>) msg.obj;
				if (cctvList != null && cctvList.size() > 0) {
					showMonitorOnMap(cctvList);
				} else {
					ToastUtils.show(MonitorMapActivity.this, "暂无监控点位信息!");
				}
				break;
			}
		}
	};

	/**
	 * 显示监控点位
	 */
	private void showMonitorOnMap(final List<Cctv> cctvList) {
		// Clears every graphic on the layer, including the position marker, before the new markers
		// are added.
		mLayer.removeAll();
		showWaitingDialog(R.string.dialog_loading_map);
		
		// Graphics are built on the thread pool; onPostExecute runs on the UI thread and closes
		// the waiting dialog.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (int i = 0; i < cctvList.size(); i++) {
					Cctv cctv = cctvList.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("monitor_id", cctv.getId());
					map.put("monitor_name", cctv.getName());
					// The five region names are joined with no separator.
					map.put("monitor_region", cctv.getProvincename()
							+ cctv.getCityname() + cctv.getCountyname()
							+ cctv.getTownname() + cctv.getVillagename());
					map.put("monitor_deviceid", cctv.getDeviceid());
					map.put("monitor_longitude", cctv.getLongitude());
					map.put("monitor_latitude", cctv.getLatitude());

					Point mapPt = new Point(cctv.getLongitude(),
							cctv.getLatitude());

					// Each marker carries its attribute map, which the tap listener and
					// createMonitorCallout read back.
					mLayer.addGraphic(new Graphic(GeometryEngine.project(mapPt,
							Global.WGS1984, mMapView.getSpatialReference()), symbol, map, 0));
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				hideWaitingDialog();
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 生成自定义View作为弹出窗口
	 */
	protected View createMonitorCallout(Graphic graphic) {
		// Inflated without a parent; every field is filled from the graphic's attributes, and the
		// coordinates are turned into text by appending an empty string.
		View monitorContent = inflater.inflate(
				R.layout.layout_monitor_tag, null);

		TextView titleView = (TextView) monitorContent
				.findViewById(R.id.tv_title);
		TextView deviceIdView = (TextView) monitorContent
				.findViewById(R.id.tv_deviceid);
		TextView regionView = (TextView) monitorContent
				.findViewById(R.id.tv_region);
		TextView longitudeView = (TextView) monitorContent
				.findViewById(R.id.tv_longitude);
		TextView latitudeView = (TextView) monitorContent
				.findViewById(R.id.tv_latitude);

		titleView.setText((String) graphic.getAttributeValue("monitor_name"));
		deviceIdView.setText((String) graphic
				.getAttributeValue("monitor_deviceid"));
		regionView.setText((String) graphic
				.getAttributeValue("monitor_region"));
		longitudeView.setText(graphic.getAttributeValue("monitor_longitude")
				+ "");
		latitudeView.setText(graphic.getAttributeValue("monitor_latitude") + "");

		return monitorContent;
	}

}
