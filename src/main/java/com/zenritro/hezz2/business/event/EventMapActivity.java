/*
 * Lets the user pick a point on a map and hands it back to the caller as WGS84 longitude and
 * latitude. The starting point comes from the Longitude and Latitude extras, falling back to
 * LocationHelper.longlat. Each single tap projects the screen point to WGS84, redraws a single
 * marker and recenters the map. Send puts the current coordinates into the result with
 * BaseConstant.RESULT_OK and finishes, while back finishes without setting a result.
 */
package com.zenritro.hezz2.business.event;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.base.Global;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.map.MapTool;

public class EventMapActivity extends BaseActivity {

	private RelativeLayout rllLayout;
	private MapView mMapView = null;
	private GraphicsLayer Layer;
	/**
	 * Held in WGS84 degrees and projected to the map's spatial reference only when drawn.
	 */
	private double longitude;
	private double latitude;
	private Button mBack,mSubmit;
	private Drawable mImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_event_map);
		longitude = getIntent().getDoubleExtra("Longitude", LocationHelper.longlat[0]);
		latitude = getIntent().getDoubleExtra("Latitude", LocationHelper.longlat[1]);
		initView();
	}
	
	View.OnClickListener onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.btn_back:
				finishActivity();
				break;
			case R.id.send:
				Intent mIntent = new Intent();  
				mIntent.putExtra("Longitude", longitude);  
				mIntent.putExtra("Latitude", latitude);
				// 设置结果，并进行传送  
				setResult(BaseConstant.RESULT_OK, mIntent);  
				finishActivity();
				break;
			}
		}
	};

	private void initView() {
		mBack = (Button) findViewById(R.id.btn_back);
		mBack.setOnClickListener(onClick);
		mSubmit = (Button)findViewById(R.id.send);
		mSubmit.setOnClickListener(onClick);
		mImage = getBaseContext().getResources().getDrawable(R.drawable.locpoint);
		mMapView = (MapView) findViewById(R.id.mapview);
		mMapView.setMapBackground(0x47b3e4, 0xffffff, 0, 0);
		double xMin = 120.81;
		double xMax = 118.04;
		double yMin = 30.43;
		double yMax = 27.94;

		mMapView.setExtent(new Envelope(xMin, yMin, xMax, yMax));
		// These bounds limit zooming; the resolution set here is replaced by updateMapCenter
		// below.
		mMapView.setMaxResolution(0.17578125);
		mMapView.setMinResolution(0.0000107288360595703125);
		mMapView.setResolution(0.000015);
		
		MapTool.loadTianDiTu(mMapView);


		Layer = new GraphicsLayer();
		mMapView.addLayer(Layer);
		mMapView.setOnSingleTapListener(new OnSingleTapListener() {

			@Override
			public void onSingleTap(float x, float y) {
				Point original = mMapView.toMapPoint(x, y);
				// Tap points come in the map's reference and are projected to WGS1984 so they
				// match the units stored and returned.
				Point result = (Point) GeometryEngine.project(original, mMapView.getSpatialReference(), Global.WGS1984);
				Layer.removeAll();
				Layer.addGraphic(new Graphic(result, new PictureMarkerSymbol(mImage)));
				longitude = result.getX();
				latitude = result.getY();
				showLocation();
			}
		});
		// Centers on the region center without animation and picks a zoom by user level;
		// showLocation then recenters on the stored point if it is valid.
		updateMapCenter(BaseConstant.adminregion_center_longitude,BaseConstant.adminregion_center_latitude);

		showLocation();
		
	}

	private void showLocation() {
		Layer.removeAll();
		// Only positive coordinates count as a set point, so 0,0 leaves the layer empty and the
		// view on the region center.
		if (longitude > 0 && latitude > 0) {
			Point mPoint = new Point(longitude , latitude);		
			mPoint = (Point) GeometryEngine.project(mPoint, Global.WGS1984, mMapView.getSpatialReference());
			
			mMapView.centerAt(mPoint, true);//定位，移动地图
			Layer.addGraphic(new Graphic(mPoint, new PictureMarkerSymbol(mImage)));
		}
	}

	@Override
	protected void onResume() {
		if (mMapView == null) {
			mMapView = (MapView) findViewById(R.id.mapview);

		}
		mMapView.setVisibility(View.VISIBLE);
		mMapView.unpause();
		super.onResume();
	}

			@Override
	protected void onPause() {
		// The map is paused together with the activity and unpaused in onResume.
		mMapView.setVisibility(View.INVISIBLE);
		mMapView.pause();
		super.onPause();
	}

	private void updateMapCenter(double x, double y) {
		Point center = new Point(x, y);
		mMapView.centerAt(center, false);
		// Higher levels zoom in further, for example level 3 uses 0.000115 against 0.003115 for
		// level 1; unknown levels get level 1's resolution.
		switch (user.getUserLevel()) {
					case 1://省级
						mMapView.setResolution(0.003115);
						break;
					case 2://市级
						mMapView.setResolution(0.000915);
						break;
					case 3://县级
						mMapView.setResolution(0.000115);
						break;
					case 4://乡级
						mMapView.setResolution(0.000055);
						break;
					case 5://权责
						mMapView.setResolution(0.000055);
						break;
					default:
						mMapView.setResolution(0.003115);
						break;
				}
	}
	

}
