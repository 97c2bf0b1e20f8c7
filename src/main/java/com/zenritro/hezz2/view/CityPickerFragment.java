/*
 * Shows a bottom-sheet region picker with up to four linked wheels (city, county, town, village),
 * filled from AdminRegion rows in the local database through xUtils DbUtils. onActivityCreated
 * fills every level from top to bottom: the campaign flag and the login user's region level decide
 * which rows are queried and whether a wheel gets a leading "no choice" slot. After that, wheel
 * changes run a cascade: updateCountys refills the counties and calls updateTowns, which refills
 * the towns and calls updateVillages, and each step resets the levels below it to slot 0. The OK
 * button maps the wheel positions back to rows in the shared lists and reports ids and names to
 * OnCityChangedListener. setCurrentItem called before the wheels are filled only stores names,
 * which the initial fill then uses to pick the starting positions.
 */
package com.zenritro.hezz2.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.entity.AdminRegion;
import com.zenritro.hezz2.entity.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 选择城市Fragment
 * 
 */
public class CityPickerFragment extends Fragment implements View.OnClickListener {
	/**
	 * Label for slot 0 of the county wheel when nullModel is on; otherwise that slot is an empty
	 * string.
	 */
	public static final String NULL_COUNTY = "市本级";
	/**
	 * Label for slot 0 of both the town wheel and the village wheel when nullModel is on.
	 */
	public static final String NULL_TOWN = "县本级";
	private DbUtils dbUtils;
	private WheelView wvCity;
	private WheelView wvCounty;
	private WheelView wvTown;
	private WheelView wvVillage;
	/** 城市名数组数据（第二级菜单数据） */
	private String[] cityItems;
	/** 县名数组数据（第3级菜单数据） */
	private String[] countyItems;
	/** 镇名数组数据（第4级菜单数据） */
	private String[] townItems;
	/** 村名数组数据（第5级菜单数据） */
	private String[] villageItems;

	/**
	 * Each adapter is rebuilt whenever its items array is replaced, because the array is passed in
	 * at construction.
	 */
	private ArrayWheelAdapter<String> countyAdapter;
	private ArrayWheelAdapter<String> townAdapter;
	private ArrayWheelAdapter<String> villageAdapter;
	/**
	 * Shared by the scroll listeners of the city, county and town wheels. While it is true, the
	 * changing listeners skip the cascade, and the cascade runs once when scrolling finishes.
	 */
	private boolean scrolling = false;
	/**
	 * Rows behind the wheels. Where a wheel has a leading slot, wheel position i shows list row
	 * i-1; in the campaign cases without that slot, position and row index are equal.
	 */
	private List<AdminRegion> citys;
	private List<AdminRegion> countys;
	private List<AdminRegion> towns;
	private List<AdminRegion> villages;
	private Button btnCancel;
	private Button BtnOk;
	private RelativeLayout rlayoutHeader;
	/**
	 * Names kept by setCurrentItem when it runs before the wheels are filled; onActivityCreated
	 * matches them against the item arrays to choose starting positions.
	 */
	private String currentCityName;
	private String currentCountyName;
	private String currentTownName;
	private String currentVillageName;
	private OnCityChangedListener onCityChangedListener;
	/**
	 * Changes only the slot-0 label of the county, town and village arrays built after it is set,
	 * so it must be set before onActivityCreated to affect the first fill.
	 */
	private boolean nullModel = false;
	private boolean isNeedVillage=true;
	private User user;
	private int regionLevel;// 登录用户的行政级别

	/**
	 * Inflates the layout and binds the wheels and buttons. regionLevel is read here, before
	 * onActivityCreated, which branches on it throughout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_citypicker, container, false);
		wvCity = (WheelView) view.findViewById(R.id.wv_city);
		wvCounty = (WheelView) view.findViewById(R.id.wv_county);
		wvTown = (WheelView) view.findViewById(R.id.wv_town);
		wvVillage=(WheelView)view.findViewById(R.id.wv_village);
		
		if(isNeedVillage)
			wvVillage.setVisibility(View.VISIBLE);
		else
			wvVillage.setVisibility(View.GONE);
		
		btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		BtnOk = (Button) view.findViewById(R.id.btn_ok);
		BtnOk.setOnClickListener(this);
		rlayoutHeader = (RelativeLayout) view.findViewById(R.id.rlayout_header);
		// Returning true consumes every touch on the header, so touches there never reach whatever
		// lies beneath the sheet.
		rlayoutHeader.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		regionLevel = ApplicationEx.getInstance().getLoginUser().getUserLevel();
		return view;
	}
	/**
	 * Fills the city, county, town and village wheels in that order, because each level's query
	 * needs the row chosen one level up; the wheel listeners are attached only after this fill. A
	 * DbException anywhere in the fill is printed, and the remaining levels are left as they are.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		dbUtils = ApplicationEx.getInstance().getDbUtils();
		user = ApplicationEx.getInstance().getLoginUser();
		// ***************************市级***************************************************
		int currentCity = -1;
		try {
			// In campaign mode at level 1, and in non-campaign mode, all children of a fixed
			// parent code are loaded; other campaign levels load only the row named as the user's
			// city.
			if (BaseConstant.ISCAMPAIGN) {
				if (regionLevel == 1) {
					citys = dbUtils.findAll(Selector.from(AdminRegion.class).where("parentCode", "=", "120000000000").orderBy("id"));
				} else {
					citys = dbUtils.findAll(Selector.from(AdminRegion.class).where("areaName", "=", ApplicationEx.getInstance().getLoginUser().getCityName()).orderBy("id"));
				}
			} else {
				citys = dbUtils.findAll(Selector.from(AdminRegion.class).where("parentCode", "=", "120000000000").orderBy("id"));
			}

			// A single row with empty fields stands in for an empty or null result, so the wheel
			// has one entry and later get(0) calls find a row.
			if (citys == null || citys.size() == 0) {
				citys = new ArrayList<AdminRegion>();
				AdminRegion admins = new AdminRegion();
				admins.setAreaCode("");
				admins.setId("");
				admins.setAreaName("");
				admins.setParentCode("");
				citys.add(admins);
			}
			// Level-1 campaign mode puts "全流域" first, so cityItems is one longer than citys. For
			// example, with three cities there are four items, and city row 0 sits at wheel slot
			// 1.
			if (regionLevel == 1 && BaseConstant.ISCAMPAIGN) {
				cityItems = new String[citys.size() + 1];
				cityItems[0] = "全流域";
				for (int i = 1; i <= citys.size(); i++) {
					cityItems[i] = citys.get(i - 1).getAreaName();
					// Only the first name match is kept. The stored index is i, the position
					// in the wheel rather than in citys.
					if (currentCity == -1 && cityItems[i].equals(currentCityName))
						currentCity = i;
				}
			} else {
				cityItems = new String[citys.size()];
				if (citys != null) {
					for (int i = 0; i < citys.size(); i++) {
						cityItems[i] = citys.get(i).getAreaName();
						if (currentCity == -1 && cityItems[i].equals(currentCityName))
							currentCity = i;
					}
				}
			}
			// With no stored name, or no match, the wheel starts at slot 0.
			if (currentCity == -1)
				currentCity = 0;
			wvCity.setCurrentItem(currentCity);
			wvCity.setViewAdapter(new CityAdapter(getActivity()));

			// ***************************县级***************************************************
			AdminRegion city = null;
			if (citys != null) {
				// The list lookup goes through citys.get, so in level-1 campaign mode the wheel
				// index is shifted past the "全流域" slot.
				int cityPos = (regionLevel == 1 && BaseConstant.ISCAMPAIGN) ? Math.max(currentCity - 1, 0) : currentCity;
				city = cityPos > citys.size() ? citys.get(citys.size()) : citys.get(cityPos);

				// Campaign level 1 makes no county query here. Level 2 and the default case load
				// the children of the chosen city; levels 3 to 5 load only the row named as the
				// user's county. Non-campaign mode always loads the city's children.
				if (BaseConstant.ISCAMPAIGN) {
					switch (regionLevel) {
					case 1:
						break;
					case 2:
						countys = dbUtils.findAll(Selector.from(AdminRegion.class).where("parentCode", "=", city.getId()).orderBy("id"));
						break;
					case 3:
					case 4:
					case 5:
						countys = dbUtils.findAll(Selector.from(AdminRegion.class).where("areaName", "=", ApplicationEx.getInstance().getLoginUser().getCountyName()).orderBy("id"));
						break;
						
					default:
						countys = dbUtils.findAll(Selector.from(AdminRegion.class).where("parentCode", "=", city.getId()).orderBy("id"));
					}
				} else {
					countys = dbUtils.findAll(Selector.from(AdminRegion.class).where("parentCode", "=", city.getId()).orderBy("id"));
				}
			}

			// In both branches a null query result becomes one empty placeholder row; an empty
			// list is kept as it is.
			if (BaseConstant.ISCAMPAIGN && (regionLevel == 1)) {//全流域
				if (countys == null) {
					countys = new ArrayList<AdminRegion>();
					AdminRegion admins = new AdminRegion();
					admins.setAreaCode("");
					admins.setId("");
					admins.setAreaName("");
					admins.setParentCode("");
					countys.add(admins);
				}
			} else {
				if (countys == null) {
					countys = new ArrayList<AdminRegion>();
					AdminRegion admins = new AdminRegion();
					admins.setAreaCode("");
					admins.setId("");
					admins.setAreaName("");
					admins.setParentCode("");
					countys.add(admins);
				}
			}

			int currentCounty = -1;
			// At campaign levels 3 to 5 the county wheel has no leading slot and shows only the
			// user's own county, so a match sets position 0.
			if ((regionLevel == 3||regionLevel == 4||regionLevel == 5) && BaseConstant.ISCAMPAIGN) {
				countyItems = new String[countys.size()];
				for (int i = 0; i < countys.size(); i++) {
					countyItems[i] = countys.get(i).getAreaName();
					System.out.println(countys.get(i).getAreaName());
					if (currentCounty == -1 && countyItems[i].equals(currentCountyName))
						currentCounty = 0;
				}
			} else {
				// Otherwise slot 0 holds the label and row i-1 appears at slot i. For example,
				// counties A and B give ["", "A", "B"], and a stored name "B" sets currentCounty
				// to 2.
				if (nullModel) {
					countyItems = new String[countys.size() + 1];
					countyItems[0] = NULL_COUNTY;
				} else {
					countyItems = new String[countys.size() + 1];
					countyItems[0] = "";
				}
				for (int i = 1; i <= countys.size(); i++) {
					countyItems[i] = countys.get(i - 1).getAreaName();
					System.out.println(countys.get(i - 1).getAreaName());
					if (currentCounty == -1 && countyItems[i].equals(currentCountyName))
						currentCounty = i;
				}
			}

			if (currentCounty == -1)
				currentCounty = 0;
			countyAdapter = new ArrayWheelAdapter<String>(getActivity(), countyItems);
			wvCounty.setCurrentItem(currentCounty);
			wvCounty.setViewAdapter(countyAdapter);
			// ***************************镇级***************************************************
			
			AdminRegion county = null;
			// currentCounty is used here directly as a list index; when it is out of range, the
			// last county row is used.
			if (countys != null && countys.size() > 0) {
				if (currentCounty >= countys.size() || currentCounty < 0)
					county = countys.size() > 0 ? countys.get(countys.size() - 1) : null;
				else
					county = countys.get(currentCounty);

				// Towns are queried only in campaign mode: level 3 loads the children of the
				// county, and levels 4 and 5 load the row named as the user's town. In every other
				// case towns keeps its earlier value and becomes a placeholder if it is null.
				if (BaseConstant.ISCAMPAIGN) {
					switch (regionLevel) {
					case 3:
						towns = dbUtils.findAll(Selector.from(AdminRegion.class).where("parentCode", "=", county != null ? county.getId() : "").orderBy("id"));
						break;
					case 4:
						towns = dbUtils.findAll(Selector.from(AdminRegion.class).where("areaName", "=", ApplicationEx.getInstance().getLoginUser().getTownName()).orderBy("id"));
						break;
					case 5:
						towns = dbUtils.findAll(Selector.from(AdminRegion.class).where("areaName", "=", ApplicationEx.getInstance().getLoginUser().getTownName()).orderBy("id"));
						break;
					default:
						break;
					}
				}
			}
			if (towns == null) {
				towns = new ArrayList<AdminRegion>();
				AdminRegion admins = new AdminRegion();
				admins.setAreaCode("");
				admins.setId("");
				admins.setAreaName("");
				admins.setParentCode("");
				towns.add(admins);
			}
			int currentTown = -1;
			// Levels 4 and 5 show only the user's own town, with no leading slot, so a match sets
			// position 0.
			if ((regionLevel == 4||regionLevel == 5) && BaseConstant.ISCAMPAIGN) {
				townItems = new String[towns.size()];
				for (int i = 0; i < towns.size(); i++) {
					townItems[i] = towns.get(i).getAreaName();
					if (currentTown == -1 && townItems[i].equals(currentTownName))
						currentTown = 0;
				}
			} else {
				if (nullModel) {
					townItems = new String[towns.size() + 1];
					townItems[0] = NULL_TOWN;
				} else {
					townItems = new String[towns.size() + 1];
					townItems[0] = "";
				}
				// An empty list forces slot 0 to an empty string, even when nullModel is on.
				if (towns.size() == 0)
					townItems[0] = "";

				for (int i = 1; i <= towns.size(); i++) {
					townItems[i] = towns.get(i - 1).getAreaName();
					if (currentTown == -1 && townItems[i].equals(currentTownName))
						currentTown = i;
				}
			}
			if (currentTown == -1)
				currentTown = 0;
			townAdapter = new ArrayWheelAdapter<String>(getActivity(), townItems);
			wvTown.setCurrentItem(currentTown);
			wvTown.setViewAdapter(townAdapter);
			// ***************************村级***************************************************
			if(isNeedVillage){
				if (villages == null) {
					villages = new ArrayList<AdminRegion>();
					AdminRegion admins = new AdminRegion();
					admins.setAreaCode("");
					admins.setId("");
					admins.setAreaName("");
					admins.setParentCode("");
					villages.add(admins);
				}
				int currentVillage = -1;
				// At levels 4 and 5 the village wheel is filled from villages with no placeholder
				// slot, so the wheel index equals the list index.
				if ((regionLevel == 4 || regionLevel == 5) && BaseConstant.ISCAMPAIGN) {
					// Without a leading slot, a name match sets position 0, just as at the town
					// level.
					villageItems = new String[villages.size()];
					for (int i = 0; i < villages.size(); i++) {
						villageItems[i] = villages.get(i).getAreaName();
						if (currentVillage == -1 && villageItems[i].equals(currentVillageName))
							currentVillage = 0;
					}
				} else {
					// Same layout as the town wheel: the label (or an empty string) at slot 0, and
					// row i-1 at slot i.
					if (nullModel) {
						villageItems = new String[villages.size() + 1];
						villageItems[0] = NULL_TOWN;
					} else {
						villageItems = new String[villages.size() + 1];
						villageItems[0] = "";
					}
					if (villages.size() == 0)
						villageItems[0] = "";

					for (int i = 1; i <= villages.size(); i++) {
						villageItems[i] = villages.get(i - 1).getAreaName();
						if (currentVillage == -1 && villageItems[i].equals(currentVillageName))
							currentVillage = i;
					}
				}
				if (currentVillage == -1)
					currentVillage = 0;
				villageAdapter = new ArrayWheelAdapter<String>(getActivity(), villageItems);
				wvVillage.setCurrentItem(currentVillage);
				wvVillage.setViewAdapter(villageAdapter);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		// A position change outside a scroll reloads the counties at once. At campaign levels 3 to
		// 5 the city and county are fixed to the user's own rows, so nothing is reloaded.
		wvCity.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldDis, int newDis) {
				if (!scrolling) {
					if ((regionLevel == 3||regionLevel == 4||regionLevel == 5) && BaseConstant.ISCAMPAIGN) {
						return;
					} else {
						updateCountys(newDis);
					}
					
				}
			}
		});
		// The scroll listener sets the shared flag at the start and runs the same reload once at
		// the end, using the wheel's final position.
		wvCity.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				if ((regionLevel == 3||regionLevel == 4||regionLevel == 5) && BaseConstant.ISCAMPAIGN) {
					return;
				} else {
					updateCountys(wvCity.getCurrentItem());
				}
			}
		});

		wvCounty.setVisibleItems(0);
		// A county change outside a scroll always refills the towns. Only the scroll-end path
		// skips the refill at campaign levels 3 to 5.
		wvCounty.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldDis, int newDis) {
				if (!scrolling) {
					updateTowns(newDis);
				}
			}
		});
		wvCounty.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				if ((regionLevel == 3||regionLevel == 4||regionLevel == 5) && BaseConstant.ISCAMPAIGN) {
					return;
				} else {
					updateTowns(wvCounty.getCurrentItem());
				}
			}
		});
		
		// Town-wheel listeners are attached only when the village wheel is in use; otherwise a
		// town change reloads nothing.
		if(isNeedVillage){
			wvTown.setVisibleItems(0);
			wvTown.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldDis, int newDis) {
					if (!scrolling) {
						updateVillages(newDis);
					}
				}
			});
			wvTown.addScrollingListener(new OnWheelScrollListener() {
				public void onScrollingStarted(WheelView wheel) {
					scrolling = true;
				}
				
				public void onScrollingFinished(WheelView wheel) {
					scrolling = false;
					if ((regionLevel == 4||regionLevel == 5) && BaseConstant.ISCAMPAIGN) {
						return;
					} else {
						updateVillages(wvTown.getCurrentItem());
					}
				}
			});
		}
	}

	
	/**
	 * 县级
	 */
	private void updateCountys(int currentCity) {
		// Rebuilds the county list and items for the given city wheel position, replaces the
		// adapter, and calls updateTowns(0), so the town and village wheels are cleared as well.
		try {
			if (BaseConstant.ISCAMPAIGN && regionLevel == 1) {
				// In level-1 campaign mode, slot 0 is "全流域": it empties the county wheel, and slot
				// n maps to citys.get(n-1). For example, slot 2 loads the children of the second
				// city row.
				if (currentCity == 0) {
					countys = Collections.emptyList();
					countyItems = new String[0];
				} else {
					AdminRegion admins = citys.get(currentCity - 1);
					// This query and the others in the update methods have no orderBy, so rows
					// come in whatever order the database returns them.
					countys = dbUtils.findAll(Selector.from(AdminRegion.class).where("parentCode", "=", admins.getId()));
					if (countys == null) {
						countys = new ArrayList<AdminRegion>();
						AdminRegion admin = new AdminRegion();
						admin.setAreaCode("");
						admin.setId("");
						admin.setAreaName("");
						admin.setParentCode("");
						countys.add(admin);
					}
					int size = countys.size();
					if (nullModel) {
						countyItems = new String[size + 1];
						countyItems[0] = NULL_COUNTY;
					} else {
						countyItems = new String[size + 1];
						countyItems[0] = "";
					}
					for (int i = 0; i < size; i++) {
						countyItems[i + 1] = countys.get(i).getAreaName();
					}
					wvCounty.setCurrentItem(0);

				}
				countyAdapter = new ArrayWheelAdapter<String>(getActivity(), countyItems);
				wvCounty.setViewAdapter(countyAdapter);
				updateTowns(0);
			} else {
				// Here the wheel position is used directly as an index into citys, because these
				// modes add no leading city slot.
				AdminRegion admins = citys.get(currentCity);
				countys = dbUtils.findAll(Selector.from(AdminRegion.class).where("parentCode", "=", admins.getId()));

				if (countys == null) {
					countys = new ArrayList<AdminRegion>();
					AdminRegion admin = new AdminRegion();
					admin.setAreaCode("");
					admin.setId("");
					admin.setAreaName("");
					admin.setParentCode("");
					countys.add(admin);
				}
				// The county array is one longer than the list: slot 0 holds the label, and county
				// i goes to slot i+1.
				int size = countys.size();
				if (nullModel) {
					countyItems = new String[size + 1];
					countyItems[0] = NULL_COUNTY;
				} else {
					countyItems = new String[size + 1];
					countyItems[0] = "";
				}
				for (int i = 0; i < size; i++) {
					countyItems[i + 1] = countys.get(i).getAreaName();
				}
				countyAdapter = new ArrayWheelAdapter<String>(getActivity(), countyItems);
				wvCounty.setCurrentItem(0);
				wvCounty.setViewAdapter(countyAdapter);
				updateTowns(0);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 镇级
	 */
	private void updateTowns(int currentCounty) {
		try {
			// Slot 0 means no county was chosen, so the towns become an immutable empty list and
			// the town wheel gets no items.
			if (currentCounty == 0) {
				towns = Collections.emptyList();
				townItems = new String[0];
			} else {
				// Wheel slot n maps to county row n-1; for example, slot 1 loads the towns of the
				// first county.
				AdminRegion admins = countys.get(currentCounty - 1);
				towns = dbUtils.findAll(Selector.from(AdminRegion.class).where("parentCode", "=", admins.getId()));
				if (towns == null) {
					towns = new ArrayList<AdminRegion>();
					AdminRegion admin = new AdminRegion();
					admin.setAreaCode("");
					admin.setId("");
					admin.setAreaName("");
					admin.setParentCode("");
					towns.add(admin);
				}
				int size = towns.size();
				if (nullModel) {
					townItems = new String[size + 1];
					townItems[0] = NULL_TOWN;
				} else {
					townItems = new String[size + 1];
					townItems[0] = "";
				}
				if (towns.size() == 0)
					townItems[0] = "";

				for (int i = 0; i < towns.size(); i++) {
					townItems[i + 1] = towns.get(i).getAreaName();
				}
				wvTown.setCurrentItem(0);
			}
			townAdapter = new ArrayWheelAdapter<String>(getActivity(), townItems);
			wvTown.setViewAdapter(townAdapter);
			// Every town refill also resets the village wheel to its slot-0 state.
			updateVillages(0);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 村级
	 */
	private void updateVillages(int currentTown){
		// Works like updateTowns one level down. Slot 0 clears the villages; any other slot loads
		// the children of the matching town row.
		try {
			if (currentTown == 0) {
				villages = Collections.emptyList();
				villageItems = new String[0];
			} else {
				// A slot past the end of the town list leaves the village wheel unchanged. For
				// example, with two towns, slot 3 returns here.
				if(towns==null||currentTown>towns.size()){
					return;
				}
				AdminRegion admins = towns.get(currentTown - 1);
				villages = dbUtils.findAll(Selector.from(AdminRegion.class).where("parentCode", "=", admins.getId()));
				if (villages == null) {
					villages = new ArrayList<AdminRegion>();
					AdminRegion admin = new AdminRegion();
					admin.setAreaCode("");
					admin.setId("");
					admin.setAreaName("");
					admin.setParentCode("");
					villages.add(admin);
				}
				int size = villages.size();
				if (nullModel) {
					villageItems = new String[size + 1];
					villageItems[0] = NULL_TOWN;
				} else {
					villageItems = new String[size + 1];
					villageItems[0] = "";
				}
				if (villages.size() == 0)
					villageItems[0] = "";

				for (int i = 0; i < villages.size(); i++) {
					villageItems[i + 1] = villages.get(i).getAreaName();
				}
				wvVillage.setCurrentItem(0);
			}
			villageAdapter = new ArrayWheelAdapter<String>(getActivity(), villageItems);
			wvVillage.setViewAdapter(villageAdapter);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the cityItems field on each call, not a copy, so the item count and texts follow
	 * whatever array the field holds at that moment.
	 */
	class CityAdapter extends AbstractWheelTextAdapter {
		protected CityAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemsCount() {
			return cityItems == null ? 0 : cityItems.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return cityItems[index];
		}
	}

	/**
	 * Cancel only hides the picker. OK turns each wheel position into a region id and name, uses
	 * empty strings for levels not chosen, calls the listener if one is set, and then hides the
	 * picker.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			hide();
			break;
		case R.id.btn_ok:
			if (onCityChangedListener != null) {
				String cityId = "", cityName = "", countyId = "", countyName = "", townId = "", townName = "",villageId="",villageName="";
				AdminRegion admins = null;
				// Gives the city fields a first value: in level-1 campaign mode row 0, which the
				// level-1 branch below replaces; otherwise the row at the wheel position.
				admins = citys.get((BaseConstant.ISCAMPAIGN && regionLevel == 1) ? 0 : wvCity.getCurrentItem());
				cityId = admins.getId();
				cityName = admins.getAreaName();
				
				if (BaseConstant.ISCAMPAIGN) {
					if(regionLevel == 1){
						// When "全流域" is chosen, that label is used as both the id and the name.
						if (wvCity.getCurrentItem() == 0) {
							cityId = "全流域";
							cityName = "全流域";
						}else{
							admins = citys.get(wvCity.getCurrentItem() - 1);
							cityId = admins.getId();
							cityName = admins.getAreaName();
						}
						// A level is reported empty whenever any wheel above it is at slot 0. For
						// example, city slot 2 with county slot 0 gives an empty county, town and
						// village.
						if ((wvCity.getCurrentItem() == 0) || (wvCounty.getCurrentItem() == 0)) {
							countyId = "";
							countyName = "";
						}else{
							admins = countys.get(wvCounty.getCurrentItem() - 1);
							countyId = admins.getId();
							countyName = admins.getAreaName();
						}
						if ((wvCity.getCurrentItem() == 0) || (wvCounty.getCurrentItem() == 0) || (wvTown.getCurrentItem() == 0)) {
							townId = "";
							townName = "";
						}else{
							admins = towns.get(wvTown.getCurrentItem() - 1);
							townId = admins.getId();
							townName = admins.getAreaName();
						}
						if ((wvCity.getCurrentItem() == 0) || (wvCounty.getCurrentItem() == 0) || (wvTown.getCurrentItem() == 0)|| (wvVillage.getCurrentItem() == 0)) {
							villageId = "";
							villageName = "";
						}else{
							admins = villages.get(wvVillage.getCurrentItem() - 1);
							villageId = admins.getId();
							villageName = admins.getAreaName();
						}
					}else if(regionLevel == 2||regionLevel == 3){
						if (regionLevel == 2) {
							admins = citys.get(0);
							cityId = admins.getId();
							cityName = admins.getAreaName();
							if (wvCounty.getCurrentItem() != 0) {
								admins = countys.get(wvCounty.getCurrentItem() - 1);
							}
						} else {
							admins = countys.get(0);
						}
						countyId = admins.getId();
						countyName = admins.getAreaName();
						if ((wvTown.getCurrentItem() == 0)) {
							townId = "";
							townName = "";
						}else{
							admins = towns.get(wvTown.getCurrentItem() - 1);
							townId = admins.getId();
							townName = admins.getAreaName();
						}
						
						if ((wvTown.getCurrentItem() == 0)|| (wvVillage.getCurrentItem() == 0)) {
							villageId = "";
							villageName = "";
						}else{
							admins = villages.get(wvVillage.getCurrentItem() - 1);
							villageId = admins.getId();
							villageName = admins.getAreaName();
						}
					}else if (regionLevel == 4) {
						admins = countys.get(wvCounty.getCurrentItem());
						countyId = admins.getId();
						countyName = admins.getAreaName();
						admins = towns.get(wvTown.getCurrentItem());
						townId = admins.getId();
						townName = admins.getAreaName();
						if (wvVillage.getCurrentItem() == 0) {
							villageId = "";
							villageName = "";
						} else {
							admins = villages.get(wvVillage.getCurrentItem() - 1);
							villageId = admins.getId();
							villageName = admins.getAreaName();
						}
					}
				} else {
					// Non-campaign mode uses the same blanking rule from the county down; the city
					// wheel has no "no choice" slot here.
					if (wvCounty.getCurrentItem() == 0) {
						countyId = "";
						countyName = "";
					} else {
						admins = countys.get(wvCounty.getCurrentItem() - 1);
						countyId = admins.getId();
						countyName = admins.getAreaName();
					}

					if ((wvCounty.getCurrentItem() == 0) || (wvTown.getCurrentItem() == 0)) {
						townId = "";
						townName = "";
					} else {
						admins = towns.get(wvTown.getCurrentItem() - 1);
						townId = admins.getId();
						townName = admins.getAreaName();
					}
					if ((wvCounty.getCurrentItem() == 0) || (wvTown.getCurrentItem() == 0)|| (wvVillage.getCurrentItem() == 0)) {
						villageId = "";
						villageName = "";
					}else{
						admins = villages.get(wvVillage.getCurrentItem() - 1);
						villageId = admins.getId();
						villageName = admins.getAreaName();
					}
					
				}
				onCityChangedListener.onCityChanged(cityId, cityName, countyId, countyName, townId, townName,villageId,villageName);
			}
			hide();
			break;
		}
	}

	/**
	 * Both visibility methods run a fragment transaction with slide animations, so the fragment
	 * must be attached to a FragmentManager.
	 */
	public void hide() {
		getFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_from_bottom).hide(this).commit();
	}

	public void show() {
		getFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_from_bottom).show(this).commit();
	}

	/**
	 * Receives one id and name pair per level, with empty strings for each level left unchosen.
	 */
	public static interface OnCityChangedListener {
		public void onCityChanged(String cityId, String cityName, String countyId, String countyName, String townId, String townName,String villageId,String villageName);
	}

	public OnCityChangedListener getOnCityChangedListener() {
		return onCityChangedListener;
	}

	public void setOnCityChangedListener(OnCityChangedListener onCityChangedListener) {
		this.onCityChangedListener = onCityChangedListener;
	}

	public boolean isNullModel() {
		return nullModel;
	}

	public void setNullModel(boolean nullModel) {
		this.nullModel = nullModel;
	}

	/**
	 * 设置当前选中项
	 * 
	 * @param currentCityName
	 * @param currentCountyName
	 * @param currentTownName
	 * @param currentVillageName
	 */
	public void setCurrentItem(String currentCityName, String currentCountyName, String currentTownName,String currentVillageName) {
		// Once the wheels are filled, each level's items are searched for an exact name match, top
		// level first; each match sets that wheel's position and refills the next level before it
		// is searched. The search stops at the first level without a match.
		if (cityItems != null) {
			int index = -1;
			for (int i = 0; i < cityItems.length; i++) {
				if (cityItems[i].equals(currentCityName)) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				wvCity.setCurrentItem(index);
				// updateCountys replaces countyItems, so it must run before the county search;
				// otherwise the search would look at the previous city's counties.
				updateCountys(index);
				// An empty county name leaves the county wheel at its reset slot and clears the
				// towns below it.
				if (!TextUtils.isEmpty(currentCountyName)) {
					index = -1;
					for (int i = 0; i < countyItems.length; i++) {
						if (countyItems[i].equals(currentCountyName)) {
							index = i;
							break;
						}
					}
					if (index != -1) {
						wvCounty.setCurrentItem(index);
						updateTowns(index);
						if (!TextUtils.isEmpty(currentTownName)) {
							index = -1;
							for (int i = 0; i < townItems.length; i++) {
								if (townItems[i].equals(currentTownName)) {
									index = i;
									break;
								}
							}
							if (index != -1){
								wvTown.setCurrentItem(index);
								updateVillages(index);
								if(!TextUtils.isEmpty(currentVillageName)){
									index = -1;
									for (int i = 0; i < villageItems.length; i++) {
										if (villageItems[i].equals(currentVillageName)) {
											index = i;
											break;
										}
									}
									if (index != -1) {
										wvVillage.setCurrentItem(index);
									}
								}
							}
						}
					}
				} else {
					updateTowns(0);
				}
			} else {
				// An unknown city name reloads the counties for slot 0: in level-1 campaign mode
				// this empties them; otherwise it loads the first city's counties.
				updateCountys(0);
			}
		} else {
			// cityItems is still null before onActivityCreated, so the names are kept for the
			// initial fill to match.
			this.currentCityName = currentCityName;
			this.currentCountyName = currentCountyName;
			this.currentTownName = currentTownName;
			this.currentVillageName = currentVillageName;
		}
	}
	/**
	 * Same lookup without a village level. A matched town sets only the town wheel position; this
	 * method makes no updateVillages call of its own.
	 */
	public void setCurrentItem(String currentCityName, String currentCountyName, String currentTownName) {
		if (cityItems != null) {
			int index = -1;
			for (int i = 0; i < cityItems.length; i++) {
				if (cityItems[i].equals(currentCityName)) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				wvCity.setCurrentItem(index);
				updateCountys(index);
				if (!TextUtils.isEmpty(currentCountyName)) {
					index = -1;
					for (int i = 0; i < countyItems.length; i++) {
						if (countyItems[i].equals(currentCountyName)) {
							index = i;
							break;
						}
					}
					if (index != -1) {
						wvCounty.setCurrentItem(index);
						updateTowns(index);
						if (!TextUtils.isEmpty(currentTownName)) {
							index = -1;
							for (int i = 0; i < townItems.length; i++) {
								if (townItems[i].equals(currentTownName)) {
									index = i;
									break;
								}
							}
							if (index != -1)
								wvTown.setCurrentItem(index);
						}
					}
				} else {
					// An empty county name clears the town and village wheels through
					// updateTowns(0).
					updateTowns(0);
				}
			} else {
				// A city name with no match reloads the counties as if slot 0 were chosen.
				updateCountys(0);
			}
		} else {
			// Before the first fill, only the three names are stored; the stored village name is
			// left unchanged.
			this.currentCityName = currentCityName;
			this.currentCountyName = currentCountyName;
			this.currentTownName = currentTownName;
		}
	}
}
