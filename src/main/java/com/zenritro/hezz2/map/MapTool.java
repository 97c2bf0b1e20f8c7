/*
 * Static helper that adds the base tiled layer to a map view.
 */
package com.zenritro.hezz2.map;

import com.esri.android.map.MapView;
import com.esri.android.map.TiledServiceLayer;
import com.zenritro.hezz2.base.Global;

/**
 * 地图工具
 */
public class MapTool {
	/**
	 * 加载天地图底图。天地图经纬度切片以 WGS84 度为单位，作为第一个图层决定地图的坐标系，
	 * 故各页面的范围与分辨率均以度计。
	 */
	public static void loadTianDiTu(MapView mapView) {
		// Nothing checks the view's existing layers first, so each call adds another base layer.
		mapView.addLayer(new TiledServiceLayer(Global.WGS1984));
	}
}
