/*
 * Shows water-quality monitoring sections both as a list and as markers on a map, with tabs for
 * rivers, lakes and wastewater and a popup that filters by quality grade. onCreate builds the
 * views, map and popup, then asks DataHelper for the region's sections; mHandler receives them,
 * keeps the full set in mSectionReachAllList and copies it into mSectionList. mSectionList is the
 * one list shared by the list adapter and the map, so tab changes and grade filters refill it in
 * place and then call initMapData to redraw markers. Tapping a marker opens a callout built from
 * the marker's attributes, and tapping a list row opens QualityDetailActivity.
 */
package com.zenritro.hezz2.business.waterquality;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.zenritro.hezz2.adapter.SectionsLevelAdapter;
import com.zenritro.hezz2.adapter.TextViewAdapter;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.base.Global;
import com.zenritro.hezz2.entity.Section;
import com.zenritro.hezz2.map.MapTool;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.DateUtil;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.util.ToolUtil;
import com.zenritro.hezz2.view.ListViewNoScroll;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 水质断面页面
 *
 */
public class QualitySectionNewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Reused across taps: each marker tap hides the callout that is showing and shows it again at
	 * the new point.
	 */
	private Callout callout = null;
	private Button mBtnBack;
	/**
	 * Holds one marker per drawn section; every redraw empties it first.
	 */
	private GraphicsLayer layer;
	private MapView mMapView = null;
	/**
	 * Filled in onCreate and used to scale the callout's maximum size by screen density.
	 */
	private DisplayMetrics metrics;
	private TabLayout mTabLayout;
	/**
	 * The digit in each symbol name matches the quality value it draws, except mSymbol0, which is
	 * used for sections whose quality is 8.
	 */
	private Symbol mSymbol0; // 未知
	private Symbol mSymbol1; // Ⅰ类水
	private Symbol mSymbol2; // Ⅱ类水
	private Symbol mSymbol3; // Ⅲ类水
	private Symbol mSymbol4; // Ⅳ类水
	private Symbol mSymbol5; // Ⅴ类水
	private Symbol mSymbol6; // 劣Ⅴ类水
	private Symbol mSymbol7; // 臭水
	/**
	 * Position i in this list is quality grade i + 1, so the popup row index maps straight to a
	 * quality value.
	 */
	private List<String> mLevelList;
	private ListView mListView;
	private LinearLayout mLlLevel;
	private TextView mTvLevel;
	private ImageView mIvLevel;
	private TextViewAdapter mTextViewAdapter;
	private PopupWindow popupWindow;
	private boolean isLevelShow = false;
	/**
	 * Screen position of the grade selector, read once in initPopupWindow and used as the popup's
	 * offset.
	 */
	private int[] location = new int[2];
	/**
	 * Last grade picked in the popup, from 1 to 7; it stays 0 until a grade is chosen.
	 */
	private int mWaterLevel = 0;
	/**
	 * Index of the selected tab (0 rivers, 1 lakes, 2 wastewater), checked so that only a real tab
	 * change rebuilds the data.
	 */
	private int mCurrentTab = 0;
	/**
	 * The same instance is held by mSectionsLevelAdapter, so it is only changed with clear/addAll
	 * and never reassigned.
	 */
	private List<Section> mSectionList;
	/**
	 * Every river section received, after unknown grades are normalised; filters and the river tab
	 * copy from it.
	 */
	private List<Section> mSectionReachAllList;
	private SectionsLevelAdapter mSectionsLevelAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quality_section_new);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Order matters: initView creates mLlLevel and the adapter that initPopupWindow and the
		// tab listener use, and initMap creates mMapView before updateMapCenter moves it.
		initView();
		initMap();
		initPopupWindow();
		updateMapCenter(BaseConstant.adminregion_center_longitude, BaseConstant.adminregion_center_latitude);
		showWaitingDialog(R.string.dialog_parts_title);
		// The reply arrives in mHandler, which hides this dialog whether or not data came back.
		DataHelper.getMyRegionSectionData(mHandler.obtainMessage());
	}

	private void initView() {
		mSectionList = new ArrayList<>();
		mSectionReachAllList = new ArrayList<>();
		mBtnBack = findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mTabLayout = findViewById(R.id.tabLayout);
		mTabLayout.addTab(mTabLayout.newTab().setText("河道"));
		mTabLayout.addTab(mTabLayout.newTab().setText("湖泊"));
		mTabLayout.addTab(mTabLayout.newTab().setText("废水(污水处理厂)"));

		mLlLevel = findViewById(R.id.ll_level);
		mLlLevel.setOnClickListener(this);
		mTvLevel = findViewById(R.id.tv_level);
		mIvLevel = findViewById(R.id.iv_level);
		mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				switch (tab.getPosition()) {
					case 0:
						// Selecting the tab that is already current does nothing, so the list and
						// map are not rebuilt.
						if (mCurrentTab != 0) {
							mCurrentTab = 0;
							mSectionList.clear();
							// Going back to rivers restores every section and drops any grade
							// filter, so the label is reset to all grades.
							mSectionList.addAll(mSectionReachAllList);
							Collections.sort(mSectionList);
							mTvLevel.setText("全部等级");
							mSectionsLevelAdapter.notifyDataSetChanged();
							initMapData(mSectionList);
						}
						break;
					case 1:
						if (mCurrentTab != 1) {
							mCurrentTab = 1;
							mSectionList.clear();
							mTvLevel.setText("全部等级");
							ToastUtils.show(getApplicationContext(), "暂无湖泊水质数据");
							mSectionsLevelAdapter.notifyDataSetChanged();
							// Lakes and wastewater have no data, so the markers are removed
							// directly instead of through initMapData, which avoids its loading
							// dialog and second toast.
							layer.removeAll();
						}
						break;
					case 2:
						if (mCurrentTab != 2) {
							mCurrentTab = 2;
							mSectionList.clear();
							mTvLevel.setText("全部等级");
							ToastUtils.show(getApplicationContext(), "暂无废水水质数据");
							mSectionsLevelAdapter.notifyDataSetChanged();
							layer.removeAll();
						}
						break;
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		mListView = findViewById(R.id.lv);
		// The adapter is bound to mSectionList itself, so notifyDataSetChanged is enough after
		// each in-place change.
		mSectionsLevelAdapter = new SectionsLevelAdapter(this, mSectionList);
		mListView.setAdapter(mSectionsLevelAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
				Intent intent = new Intent(QualitySectionNewActivity.this,
						QualityDetailActivity.class);
				// arg2 indexes mSectionList, which matches the rows shown because the adapter
				// reads the same list.
				intent.putExtra("section", (Serializable) mSectionList.get(arg2));
				startActivity(intent);
			}
		});
	}

	private void initPopupWindow() {
		mLevelList = new ArrayList<>();
		mLevelList.add("Ⅰ类水");
		mLevelList.add("Ⅱ类水");
		mLevelList.add("Ⅲ类水");
		mLevelList.add("Ⅳ类水");
		mLevelList.add("Ⅴ类水");
		mLevelList.add("劣Ⅴ类水");
		mLevelList.add("臭水");
		View popupView = LayoutInflater.from(this).inflate(R.layout.layout_water_level_popwindow, null);
		// Measuring with zero specs (unspecified) gives the popup content its natural size before
		// the window wraps it.
		popupView.measure(0, 0);
		popupWindow = new PopupWindow(this);
		mTextViewAdapter = new TextViewAdapter(this, mLevelList);
		ListViewNoScroll mLvLevelAll = popupView.findViewById(R.id.lv_level_all);
		mLvLevelAll.setAdapter(mTextViewAdapter);
		popupWindow.setContentView(popupView);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Read only once, while the activity is being created.
		mLlLevel.getLocationOnScreen(location);
		mLvLevelAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
				popupWindow.dismiss();
				mTvLevel.setText(mLevelList.get(arg2));
				mIvLevel.setImageResource(R.drawable.btn_water_quality_grade_drop_down);
				// Row index to quality value: picking "Ⅲ类水" at index 2 gives level 3, so
				// updateData keeps sections whose quality is 3.
				mWaterLevel = arg2 + 1;
				updateData(mWaterLevel);
			}
		});
	}

	private void initMap() {
		mMapView = findViewById(R.id.mapview);
		mMapView.setMapBackground(0x47b3e4, 0xffffff, 0, 0);
		Envelope env = new Envelope(120.81, 30.43, 118.04, 27.94);
		mMapView.setExtent(env);
		// Limits how far the user can zoom out and in; the starting resolution set next is
		// replaced by updateMapCenter in onCreate.
		mMapView.setMaxResolution(0.17578125);
		mMapView.setMinResolution(0.000010728836059570312500);
		mMapView.setResolution(0.000115);
		MapTool.loadTianDiTu(mMapView);
		// The marker layer is added after the base map call, so it sits above any layers that call
		// added.
		layer = new GraphicsLayer();
		mMapView.addLayer(layer);
		mMapView.setOnSingleTapListener(new OnSingleTapListener() {

			@Override
			public void onSingleTap(float x, float y) {
				// Taps before the map has loaded are ignored, as no hit test or projection can be
				// made yet.
				if (!mMapView.isLoaded()) {
					return;
				}

				if (callout != null && callout.isShowing()) {
					callout.hide();
				}
				// Hit test within 10 pixels of the tap; when markers overlap, only the first id
				// returned is used.
				int[] ids = layer.getGraphicIDs(x, y, 10);
				if (ids != null && ids.length > 0) {
					Graphic graphic = layer.getGraphic(ids[0]);
					// initMapData stores these coordinates as WGS84 degrees and projects them
					// again here to centre the map and place the callout.
					double longitude = (Double) graphic.getAttributeValue("section_longitude");
					double latitude = (Double) graphic.getAttributeValue("section_latitude");
					Point point = (Point) GeometryEngine.project(
							new Point(longitude, latitude),
							Global.WGS1984,
							mMapView.getSpatialReference());
					mMapView.centerAt(point, false);
					View calloutView = createSectionCallout(graphic);
					callout = mMapView.getCallout();
					callout.setStyle(R.xml.calloutstyle);
					// Limits scale with density: at density 2 the callout is at most 600 px high
					// and 1000 px wide.
					callout.setMaxHeight(ToolUtil.toInt(metrics.density * 300));
					callout.setMaxWidth(ToolUtil.toInt(metrics.density * 500));
					callout.setOffset(0, 0);
					callout.animatedShow(point, calloutView);
					calloutView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (callout.isShowing()) {
								callout.hide();
							}
						}
					});
				} else {
					// A tap on empty map also closes the grade popup and resets its arrow.
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						mIvLevel.setImageResource(R.drawable.btn_water_quality_grade_drop_down);
					}
				}
			}
		});
		mSymbol0 = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.ic_water_quality0sx));
		mSymbol1 = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.ic_water_quality1sx));
		mSymbol2 = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.ic_water_quality2sx));
		mSymbol3 = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.ic_water_quality3sx));
		mSymbol4 = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.ic_water_quality4sx));
		mSymbol5 = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.ic_water_quality5sx));
		mSymbol6 = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.ic_water_quality6sx));
		mSymbol7 = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.ic_water_quality7sx));
	}

	/**
	 * Latest marker-building task, kept so that the next initMapData call can cancel it before
	 * starting another.
	 */
	private AsyncTask<Void, Void, List<Graphic>> mMapTask;

	@SuppressLint("StaticFieldLeak")
	private void initMapData(final List<Section> sections) {
		// Old markers are cleared before any new ones are drawn. With an empty list the map is
		// left blank. A task still drawing an earlier list is cancelled, so it adds nothing.
		if (mMapTask != null) mMapTask.cancel(false);
		layer.removeAll();
		showWaitingDialogUp(R.string.dialog_loading_map);

		if (sections != null && sections.size() > 0) {
			// The task reads its own copy, as the shown list is cleared and refilled on the UI thread.
			final List<Section> shown = new ArrayList<>(sections);
			// Graphics are built on a background thread and added in onPostExecute, where the
			// dialog is hidden after every marker has been added.
			mMapTask = new AsyncTask<Void, Void, List<Graphic>>() {

				@Override
				protected List<Graphic> doInBackground(Void... voids) {
					List<Graphic> graphics = new ArrayList<>(shown.size());
					for (int i = 0; i < shown.size(); i++) {
						Section section = shown.get(i);
						// The map starts with capacity 1 but grows as the attributes below are
						// added.
						Map<String, Object> attr = new HashMap<>(1);
						attr.put("section_id", section.getId());// 断面ID
						attr.put("section_name", section.getName());// 断面名称
						if (Strings.isNullOrEmpty(section.getRivername())) {
							attr.put("section_rivername", "无"); // 所在河流
						} else {
							attr.put("section_rivername", section.getRivername()); // 所在河流
						}
						attr.put("section_createtime", section.getCreatetime());// 创建时间
						attr.put("section_longitude", section.getLongitude());// 经度
						attr.put("section_latitude", section.getLatitude());// 纬度
						// Grades 1 to 7 use the symbol with the same digit and that digit as the
						// draw order; 8 uses mSymbol0 with order 0, and any other value gets no
						// marker.
						switch (section.getNowquality()) {
							case 1:
								attr.put("section_level", "Ⅰ类水");
								Graphic graphic1 = new Graphic(
										GeometryEngine.project(
												new Point(section.getLongitude(), section.getLatitude()),
												Global.WGS1984,
												mMapView.getSpatialReference()),
										mSymbol1, attr, 1);
								graphics.add(graphic1);
								break;
							case 2:
								attr.put("section_level", "Ⅱ类水");
								Graphic graphic2 = new Graphic(
										GeometryEngine.project(
												new Point(section.getLongitude(), section.getLatitude()),
												Global.WGS1984,
												mMapView.getSpatialReference()),
										mSymbol2, attr, 2);
								graphics.add(graphic2);
								break;
							case 3:
								attr.put("section_level", "Ⅲ类水");
								Graphic graphic3 = new Graphic(
										GeometryEngine.project(
												new Point(section.getLongitude(), section.getLatitude()),
												Global.WGS1984,
												mMapView.getSpatialReference()),
										mSymbol3, attr, 3);
								graphics.add(graphic3);
								break;
							case 4:
								attr.put("section_level", "Ⅳ类水");
								Graphic graphic4 = new Graphic(
										GeometryEngine.project(
												new Point(section.getLongitude(), section.getLatitude()),
												Global.WGS1984,
												mMapView.getSpatialReference()),
										mSymbol4, attr, 4);
								graphics.add(graphic4);
								break;
							case 5:
								attr.put("section_level", "Ⅴ类水");
								Graphic graphic5 = new Graphic(
										GeometryEngine.project(
												new Point(section.getLongitude(), section.getLatitude()),
												Global.WGS1984,
												mMapView.getSpatialReference()),
										mSymbol5, attr, 5);
								graphics.add(graphic5);
								break;
							case 6:
								attr.put("section_level", "劣Ⅴ类水");
								Graphic graphic6 = new Graphic(
										GeometryEngine.project(
												new Point(section.getLongitude(), section.getLatitude()),
												Global.WGS1984,
												mMapView.getSpatialReference()),
										mSymbol6, attr, 6);
								graphics.add(graphic6);
								break;
							case 7:
								attr.put("section_level", "臭水");
								Graphic graphic7 = new Graphic(
										GeometryEngine.project(
												new Point(section.getLongitude(), section.getLatitude()),
												Global.WGS1984,
												mMapView.getSpatialReference()),
										mSymbol7, attr, 7);
								graphics.add(graphic7);
								break;
							case 8:
								attr.put("section_level", "未知");
								Graphic graphic8 = new Graphic(
										GeometryEngine.project(
												new Point(section.getLongitude(), section.getLatitude()),
												Global.WGS1984,
												mMapView.getSpatialReference()),
										mSymbol0, attr, 0);
								graphics.add(graphic8);
								break;
						}
					}
					return graphics;
				}

				@Override
				protected void onPostExecute(List<Graphic> graphics) {
					// AsyncTask skips onPostExecute for a cancelled task, so the layer only ever
					// receives the newest list.
					layer.addGraphics(graphics.toArray(new Graphic[0]));
					hideWaitingDialogUp();
				}
			};
			mMapTask.execute();
		} else {
			// An empty list leaves the map blank and shows a no-data toast.
			hideWaitingDialogUp();
			ToastUtils.show(this, "暂无水质数据!");
		}
	}

	/**
	 * Rebuilds mSectionList with only the sections of the given grade for the current tab, then
	 * refreshes the list and map.
	 */
	private void updateData(int level) {
		mSectionList.clear();
		switch (mCurrentTab) {
			case 0:
				if (mSectionReachAllList != null && mSectionReachAllList.size() > 0) {
					for (int i = 0; i < mSectionReachAllList.size(); i++) {
						Section section = mSectionReachAllList.get(i);
						// Example: with level 5 and sections graded 3, 5 and 5, the two grade-5
						// sections are kept.
						if (level == section.getNowquality())
							mSectionList.add(section);
					}
				}
				break;
			// Lakes and wastewater have no source data, so the list stays empty and initMapData
			// shows its no-data toast.
			case 1:
				break;
			case 2:
				break;
		}

		Collections.sort(mSectionList);
		mSectionsLevelAdapter.notifyDataSetChanged();
		initMapData(mSectionList);
	}


	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideWaitingDialog();
			if (msg.what == DataHelper.GET_MYREGION_SECTIONQUALITY_DATA) {
				if (DataHelper.isOk(msg)) {
					// Unchecked cast: DataHelper is relied on to put a List of Section into
					// msg.obj for this message type.
					List<Section> sectionList = (List<Section>) msg.obj;
					if (sectionList != null && sectionList.size() > 0) {

						// 水质为0的断面按未知处理
						for (int i = 0; i < sectionList.size(); i++) {
							// initMapData draws grade 8 with mSymbol0 and has no case for 0, so
							// without this step such sections would get no marker.
							if (sectionList.get(i).getNowquality() == 0)
								sectionList.get(i).setNowquality(8);
						}
						// Both copies are sorted with Section's own ordering so that the list rows
						// and later filters come out in the same order.
						mSectionReachAllList.addAll(sectionList);
						mSectionList.addAll(sectionList);
						Collections.sort(mSectionReachAllList);
						Collections.sort(mSectionList);
						mSectionsLevelAdapter.notifyDataSetChanged();
						initMapData(mSectionList);
					}
				}
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_back:// 后退
				finish();
				break;
			case R.id.ll_level:// 等级选择
				// The new state comes from whether the popup is showing, so a second click closes
				// it.
				isLevelShow = !popupWindow.isShowing();
				if (isLevelShow) {
					mIvLevel.setImageResource(R.drawable.btn_water_quality_grade_drop_up);
					// The popup is placed at the selector's saved screen position, shifted up by
					// the window's height plus 5 pixels.
					popupWindow.showAtLocation(mLlLevel, Gravity.RIGHT, location[0], location[1] - popupWindow.getHeight() - 5);
				} else {
					mIvLevel.setImageResource(R.drawable.btn_water_quality_grade_drop_down);
					popupWindow.dismiss();
				}
				break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view handled close the grade popup and reset the arrow.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			mIvLevel.setImageResource(R.drawable.btn_water_quality_grade_drop_down);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 根据当前的用户级别修改地图的显示中心和分辨率
	 *
	 * @param longitude
	 * @param latitude
	 */
	private void updateMapCenter(double longitude, double latitude) {
		Point point = new Point(longitude, latitude);
		// The point is passed in the given coordinates without projection, and the resolution then
		// follows the user's level.
		mMapView.centerAt(point, false);
		// A smaller resolution shows more detail: level 1 and unknown levels get the widest view,
		// and levels 4 and 5 share the closest.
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
				break;
		}
	}

	/**
	 * create a section callout view
	 */
	protected View createSectionCallout(Graphic graphic) {
		// Fills the callout from the attributes that initMapData stored on the marker.
		View calloutContent = LayoutInflater.from(this).inflate(R.layout.layout_callout_section, null);
		TextView mSectionName = calloutContent.findViewById(R.id.tv_name);
		ImageView mIvClose = calloutContent.findViewById(R.id.iv_close);
		TextView mSectionLevel = calloutContent.findViewById(R.id.tv_waterlevel);
		TextView mSectionRiverName = calloutContent.findViewById(R.id.tv_rivename);
		TextView mSectionCreateTime = calloutContent.findViewById(R.id.tv_createtime);
		mSectionName.setText((String) graphic.getAttributeValue("section_name"));
		mSectionLevel.setText((String) graphic.getAttributeValue("section_level"));
		mSectionRiverName.setText((String) graphic.getAttributeValue("section_rivername"));
		// section_createtime must be a String of digits read as epoch milliseconds; any other text
		// makes parseLong throw.
		mSectionCreateTime.setText(DateUtil.formatDate(
				Long.parseLong((String) graphic.getAttributeValue("section_createtime")),
				"yyyy-MM-dd HH:mm:ss"));
		return calloutContent;
	}
}
