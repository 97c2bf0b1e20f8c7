/*
 * Plots the user's components from the server as typed picture markers on an ArcGIS map, along
 * with a marker for the current device location. onCreate sets up image options, the map, its two
 * graphics layers and two receivers, then draws the known location and starts a load. A
 * "currentLocation_change" broadcast redraws the location, and a "msg_reload_mytag" broadcast
 * reloads the components. A load fetches and parses JSON on ToolUtil.executorService and posts one
 * message to mHandler; on success, mHandler copies the components into componentList and redraws
 * every marker. A single tap on a marker centers the map on it and opens a callout with its
 * details and photo.
 */
package com.zenritro.hezz2.business.mytag;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.map.InfoTemplate;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ImageWebAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.base.Global;
import com.zenritro.hezz2.base.TagType;
import com.zenritro.hezz2.entity.Component;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.map.MapTool;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Dialogs;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.view.ImageGridView;
import com.zenritro.hezz2.base.BaseConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地图显示台账
 */
public class TagMapActivity extends BaseActivity implements View.OnClickListener
{
	private MapView mMapView = null;	//地图显示
	private GraphicsLayer locationLayer = null;	//定位图层
	private GraphicsLayer tagLayer = null;	//台账图层
	private Button btnLocation; // 定位
	private LayoutInflater inflater = null; //加载图层
	/**
	 * Used as scratch space by showTagOnMap for the type of the component being drawn.
	 */
	private TagType tagType;	//台账类型
	/**
	 * Kept so that the next tap can hide the callout that is open.
	 */
	private Callout callout = null;	//气泡
	private Drawable locationDrawable=null;	//定位图标
	private Drawable publicitycardDrawable;	//宣传卡图标
	private Drawable sectionDrawable;	//断面图标
	private Drawable pollutionDrawable;	//污染图标
	private Drawable videoDrawable;	//视频图标
	private Drawable sewageplantDrawable;	//污水处理厂图标
	private Drawable outfallDrawable;	//排污口图标
	private DisplayImageOptions options;
	private RelativeLayout.LayoutParams contentParams;	//中间显示层
	private int disPlayWidth = 0;	//显示层宽度
	private RelativeLayout rlayoutContent;	//中间显示层
	private DisplayMetrics metrics;
	private LocationChangeBroadcastReceiver locationChangeBroadcastReceiver;	//定位广播接收器
	private ReloadTagBroadcastReceiver reloadTagBroadcastReceiver;	//重新加载台账广播接收器
	private Dialog dialog;	//弹框
	/**
	 * Holds the last successful load; mHandler replaces its contents in place, and showTagOnMap
	 * reads it.
	 */
	private ArrayList<Component> componentList = new ArrayList<Component>();	//部件列表

	// 在主线程处理加载结果
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			switch (msg.what) {
				case BaseConstant.RESULT_SUCCESS:
					// A failure or a null result leaves componentList and the drawn markers as
					// they were.
					if (msg.obj != null) {
						componentList.clear();
						componentList.addAll((ArrayList<Component>) msg.obj);
						showTagOnMap();
					}
					break;

				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tag_map);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Photo options for the callout: a stub image for an empty URI or a failed load, disk
		// caching, exact scaling, RGB_565 bitmaps and a fade-in of 300 times the screen density.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_stub).resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).displayer(new FadeInBitmapDisplayer(ToolUtil.toInt(300 * metrics.density))).build();
		initView();
		// Any known location is drawn first; the component load finishes later, through mHandler
		// on the main thread.
		getLocation();
		loadMyTagFromServer();
	}

	/**
	 * 初始化地图显示和标点的物图标
	 */
	private void initView(){
		//不同类型的点利用不同地图标注显示
		publicitycardDrawable = getResources().getDrawable(
				R.drawable.tag_publicitycard);
		sectionDrawable = getResources().getDrawable(
				R.drawable.tag_section);
		pollutionDrawable = getResources().getDrawable(
				R.drawable.tag_pollution);
		videoDrawable = getResources().getDrawable(
				R.drawable.tag_video);
		outfallDrawable = getResources().getDrawable(
				R.drawable.tag_outfall);
		sewageplantDrawable = getResources().getDrawable(
				R.drawable.tag_sewageplant);

		locationDrawable=getBaseContext().getResources().getDrawable(R.drawable.locpoint);
		inflater = LayoutInflater.from(this);
		disPlayWidth = getWindowManager().getDefaultDisplay().getWidth();
		rlayoutContent = (RelativeLayout) findViewById(R.id.middleview);
		contentParams = (RelativeLayout.LayoutParams) rlayoutContent
				.getLayoutParams();
		// The middle layout is stretched to the full display width.
		contentParams.width = disPlayWidth;
		btnLocation = (Button) findViewById(R.id.mylocation);
		btnLocation.setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.mapview);
		mMapView.setMapBackground(4699108, 0x00ffffff, 0, 0);
		// Sets the starting extent, the zoom limits and the starting resolution in map units.
		mMapView.setExtent(new Envelope(120.81, 30.43, 118.04, 27.94));
		mMapView.setMaxResolution(0.17578125);
		mMapView.setMinResolution(1.0728836059570312e-05);
		mMapView.setResolution(0.000115);
		// 加载天地图
		MapTool.loadTianDiTu(mMapView);

		tagLayer = new GraphicsLayer();
		mMapView.addLayer(tagLayer);
		// This layer is added after tagLayer, so the location marker is drawn above the
		// components.
		locationLayer = new GraphicsLayer();
		mMapView.addLayer(locationLayer);
		// 地图单击事件
		mMapView.setOnSingleTapListener(new OnSingleTapListener() {
			@Override
			public void onSingleTap(final float x, final float y) {
				// Taps that come before the map has loaded are ignored.
				if (!mMapView.isLoaded()) {
					return;
				}
				// Any open callout is hidden first, so a tap on empty map just closes it.
				if (callout != null && callout.isShowing()) {
					callout.hide();
				}
				int[] uids = tagLayer.getGraphicIDs(x, y, 10); // 传入像素点坐标和容差值，返回图元id数组
				if (uids != null && uids.length > 0) {
					// When markers overlap, only the first returned id is used.
					Graphic graphic = tagLayer.getGraphic(uids[0]);
					// These values were stored by showTagOnMap from the component's longitude and
					// latitude, and the cast expects them boxed as Double.
					double longitude = (Double) graphic.getAttributeValue("graphic_longitude");
					double latitude = (Double) graphic.getAttributeValue("graphic_latitude");
					Point mapPoint = new Point(longitude, latitude);
					// The stored WGS84 longitude and latitude are projected into the map's
					// reference before centering and anchoring the callout.
					mapPoint = (Point) GeometryEngine.project(mapPoint, SpatialReference.create(SpatialReference.WKID_WGS84),
							mMapView.getSpatialReference());
					mMapView.centerAt(mapPoint, false);
					View view = createTagCallout(graphic);
					callout = mMapView.getCallout();
					callout.setStyle(R.xml.calloutstyle);
					// The size limits scale with density; at density 2.0 they are 600 and 1000
					// before ToolUtil.toInt.
					callout.setMaxHeight(ToolUtil.toInt(300 * metrics.density));
					callout.setMaxWidth(ToolUtil.toInt(500 * metrics.density));
					callout.setOffset(0, 0);
					callout.animatedShow(mapPoint, view);
					// A tap on the callout content closes it.
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (callout.isShowing())
								callout.hide();
						}
					});
				}
			}
		});

		locationChangeBroadcastReceiver = new LocationChangeBroadcastReceiver();
		// Both receivers are unregistered in onDestroy.
		registerReceiver(locationChangeBroadcastReceiver, new IntentFilter("currentLocation_change"));

		reloadTagBroadcastReceiver = new ReloadTagBroadcastReceiver();
		registerReceiver(reloadTagBroadcastReceiver, new IntentFilter("msg_reload_mytag"));
	}

	/**
	 * 从服务器加载我的台账
	 */
	private void loadMyTagFromServer() {
		if (dialog == null)
			dialog = Dialogs.createProgressDialog(this,
					R.string.dialog_load_data);
		// The dialog is created once and reused by every reload.
		dialog.show();
		ToolUtil.executorService.submit(new Runnable() {

			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				// The message stays a failure unless the response parses and its "result" is
				// "success"; the "failure" string or any exception thrown in the try also leaves
				// it a failure.
				msg.what = BaseConstant.RESULT_FAILURE;
				String result = ToolUtil.getWebGetData(Config.HOST_URLs3
						+ "/component/v1/component/list?maintainUser=" + user.getId());
				try {
					if (!"failure".equals(result)) {
						JSONObject json = new JSONObject(result);
						// Success is read from the "result" string; the array is data.list, as the
						// list screen reads the same path.
						if ("success".equals(json.getString("result"))) {
							// This local list is separate from the componentList field; it is
							// handed over through msg.obj, and mHandler copies it.
							List<Component> componentList = new ArrayList<Component>(
									16);
							JSONArray jsonArray = json.getJSONObject("data").getJSONArray("list");
							if (jsonArray != null) {
								int size = jsonArray.length();
								if (size > 0) {
									for (int i = 0; i < size; i++) {
										JSONObject jsonObject = jsonArray
												.getJSONObject(i);
										Component component = new Component();
										component.setId(jsonObject
												.optString("id"));
										// The type comes from the "type" key and is later matched
										// with TagType.getById.
										component.setType(jsonObject
												.optString("type"));
										component.setName(jsonObject
												.optString("name"));
										// The region id is taken from the integer "regionId", so a
										// missing field becomes the string "0".
										component.setRegionId(String.valueOf(jsonObject.optInt("regionId", 0)).toString());
										component.setRegionName(jsonObject
												.optString("regionName"));
										component.setReachId(jsonObject
												.optString("reachId"));
										component.setReachName(jsonObject.optString("reachName"));
										component.setReachLevel(jsonObject.optInt("reachLevel"));
										// A missing coordinate becomes 0.0.
										component.setLongitude(jsonObject.optDouble("longitude", 0.0f));
										component.setLatitude(jsonObject.optDouble("latitude", 0.0f));
										component.setImgUrl(jsonObject
												.optString("imgUrl"));
										componentList.add(component);
									}
								}
							}
							msg.what = BaseConstant.RESULT_SUCCESS;
							msg.obj = componentList;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// The message is sent after the try block, so a parse error still reaches the
				// handler as a failure.
				msg.sendToTarget();
			}
		});
	}
	//把台账显示到地图上
	private void showTagOnMap() {
		// Earlier markers are cleared, so a reload redraws the layer instead of adding duplicates.
		tagLayer.removeAll();
		PictureMarkerSymbol tagSymbol = null;
		for (int i = 0; i < componentList.size(); i++) {
			Component component = componentList.get(i);
			// The attributes are copied onto the graphic, so the tap handler and createTagCallout
			// read them from the graphic itself.
			Map<String, Object> map = new HashMap<String, Object>(8);
			map.put("graphic_id", component.getId());
			map.put("graphic_name", component.getName());
			map.put("graphic_type", component.getType());
			map.put("graphic_url", component.getImgUrl());
			map.put("graphic_reachid", component.getReachId());
			map.put("graphic_reachname", component.getReachName());
			map.put("graphic_reachlevel", component.getReachLevel());
			map.put("graphic_longitude", component.getLongitude());
			map.put("graphic_latitude", component.getLatitude());
			tagType = TagType.getById(component.getType());
			// A component of an unknown type is skipped; the ones after it are still drawn.
			if(tagType==null) continue;
			switch (tagType) {
				case Video:
					tagSymbol = new PictureMarkerSymbol(videoDrawable);
					break;
				case Section:
					tagSymbol = new PictureMarkerSymbol(sectionDrawable);
					break;
				case Pollution:
					tagSymbol = new PictureMarkerSymbol(pollutionDrawable);
					break;
				case PublicityCard:
					tagSymbol = new PictureMarkerSymbol(publicitycardDrawable);
					break;
				case Outfall:
					tagSymbol = new PictureMarkerSymbol(outfallDrawable);
					break;
				case SewagePlant:
					tagSymbol = new PictureMarkerSymbol(sewageplantDrawable);
					break;
				default:
					break;
			}
			Point point = new Point(component.getLongitude(), component.getLatitude());
			// Only the component at index 0 recenters the map, and only if its type is known,
			// because unknown types continue before this point.
			if (i == 0) {
				mMapView.centerAt(point, false); // 地图中心点位于第一个标点
			}
			// The point is projected from Global.WGS1984 into the map's spatial reference before
			// it is added to tagLayer.
			Graphic graphic = new Graphic(GeometryEngine.project(point, Global.WGS1984, mMapView.getSpatialReference()), tagSymbol, map,
					new InfoTemplate("", ""));
			tagLayer.addGraphic(graphic);
		}
	}

	//显示定位信息
	private void getLocation()
	{
		// This posts to the main thread, so onCreate and the location broadcast draw through the
		// same path; when called on the main thread it runs at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A zero longitude or latitude counts as no fix, so nothing is drawn and the map
				// is not moved.
				if (LocationHelper.longlat[0] != 0
						&& LocationHelper.longlat[1] != 0) {
					// This runs on the main thread, which owns the layer and the map view.
					locationLayer.removeAll();
					Point mapPoint = new Point(LocationHelper.longlat[0],LocationHelper.longlat[1]);
					mapPoint = (Point) GeometryEngine.project(mapPoint, SpatialReference.create(SpatialReference.WKID_WGS84),
							mMapView.getSpatialReference());
					Graphic graphic = new Graphic(mapPoint, new PictureMarkerSymbol(
							locationDrawable));
					locationLayer.addGraphic(graphic);
					// Unlike the tap handler, this centering is animated.
					mMapView.centerAt(mapPoint, true);
				}
			}
		});
	}

	//显示气泡信息
	protected View createTagCallout(Graphic graphic) {
		// It is inflated with no parent, because the callout hosts the view.
		View calloutView = inflater.inflate(R.layout.callout_tag, null);
		TextView tvTitle = (TextView) calloutView.findViewById(R.id.tv_title);
		TextView tvName = (TextView) calloutView.findViewById(R.id.tv_name);
		TextView tvReach = (TextView) calloutView.findViewById(R.id.tv_reach);
		TextView tvLongitude = (TextView) calloutView.findViewById(R.id.tv_longitude);
		TextView tvLatitude = (TextView) calloutView.findViewById(R.id.tv_latitude);
		ImageGridView tagGrid = (ImageGridView) calloutView.findViewById(R.id.tag_grid);
		// Every graphic on tagLayer has a known type, since showTagOnMap skips unknown ones, so
		// getById resolves here.
		tvTitle.setText(TagType.getById((String)graphic.getAttributeValue("graphic_type")).getName());
		tvName.setText((String) graphic.getAttributeValue("graphic_name"));
		tvReach.setText((String) graphic.getAttributeValue("graphic_reachname"));
		// The empty-string prefix turns the boxed coordinate into display text.
		tvLongitude.setText("" + graphic.getAttributeValue("graphic_longitude"));
		tvLatitude.setText("" + graphic.getAttributeValue("graphic_latitude"));
		String url = (String) graphic.getAttributeValue("graphic_url");
		// A non-empty URL gives a one-photo grid through ImageWebAdapter with the shared options;
		// an empty or null URL hides the grid.
		if(!TextUtils.isEmpty(url)) {
			List<String> photos = new ArrayList<String>(1);
			photos.add(url);
			ImageWebAdapter adapter = new ImageWebAdapter(this, photos, options);
			tagGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			tagGrid.setAdapter(adapter);
		} else {
			tagGrid.setVisibility(View.GONE);
		}
		return calloutView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// 定位
			case R.id.mylocation:
				// A second tap that DateUtil.isFastDoubleClick flags is ignored.
				if (DateUtil.isFastDoubleClick()) {
					return;
				}
				// The same no-fix rule as getLocation applies here; without a fix, a toast is
				// shown.
				if (LocationHelper.longlat[0] != 0
						&& LocationHelper.longlat[1] != 0) {
					double temp = mMapView.getResolution();
					mMapView.setResolution(temp);
					Point mapPoint = new Point(LocationHelper.longlat[0],
							LocationHelper.longlat[1]);
					mapPoint = (Point) GeometryEngine.project(mapPoint, SpatialReference.create(SpatialReference.WKID_WGS84),
							mMapView.getSpatialReference());
					// The location marker is replaced, not added to.
					locationLayer.removeAll();
					Graphic graphic = new Graphic(mapPoint,
							new PictureMarkerSymbol(locationDrawable));
					locationLayer.addGraphic(graphic);
					mMapView.centerAt(mapPoint, true);
				} else {
					Toast.makeText(this, R.string.gps_not_location,
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The map is paused and resumed together with the activity.
		mMapView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.unpause();
	}

	@Override
	protected void onDestroy() {
		// Both receivers registered in initView are released before the activity is destroyed.
		unregisterReceiver(locationChangeBroadcastReceiver);
		unregisterReceiver(reloadTagBroadcastReceiver);
		super.onDestroy();
	}

	// 获得定位信息的广播接收者
	class LocationChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			getLocation();
		}
	}

	// 新增河长巡查后更新列表视图的广播接收者
	class ReloadTagBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadMyTagFromServer();
		}

	}
}
