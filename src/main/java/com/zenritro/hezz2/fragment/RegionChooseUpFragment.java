/*
 * Lets the user drill down through administrative regions below the logged-in user's province,
 * from city through county and town to village, and passes the selection to a listener on submit.
 * Each level pairs a full list queried from the local database with a shown list that backs its
 * grid adapter; clicks edit the shown lists in place and then notify the adapters. An expanded
 * grid collapses to the tapped item, which becomes the selection and whose children are loaded by
 * parentCode. Tapping a collapsed grid expands it again and moves the selection back to the level
 * above. Each change at a level clears the shown lists below it, so no grid keeps children of an
 * item that is no longer chosen.
 */
package com.zenritro.hezz2.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.RegionChooseAdapter;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.entity.AdminRegion;

import java.util.ArrayList;
import java.util.List;

/**
  　* @ClassName RegionChooseUpFragment
  　* @Description 行政区划 GridView展示（多一个村级选择）
 */
public class RegionChooseUpFragment extends Fragment{
	
	private View view;
	private Button btnReset, btnSubmit;
	private GridView gvProvince, gvCity, gvCounty, gvTown, gvVillage;
	private ImageView ivClose;
	/**
	 * citys, countys, towns and villages hold every row loaded for a level; each temp list holds
	 * what its grid shows, which is either that full list or the single chosen item.
	 */
	private List<AdminRegion> province, citys, countys, towns, villages, tempCitys, tempCountys, tempTowns, tempVillages;
	private RegionChooseAdapter provinceAdapter, cityAdapter, countyAdapter, townsAdapter, villageAdapter;
	private DbUtils dbUtils;
	private OnChooseRegionListener listener;

	public interface OnChooseRegionListener {
		/**
		  * 〈简述〉 提交选择的结果
		  * @param region
		 */
		public void submit(AdminRegion region);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is inflated only once, so a repeated onCreateView returns the same widgets with
		// their listeners still set.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_region_choose_up, null);		
			btnReset = (Button) view.findViewById(R.id.btn_reset);
			btnSubmit = (Button) view.findViewById(R.id.btn_submit);
			gvProvince = (GridView) view.findViewById(R.id.gv_province);
			gvCity = (GridView) view.findViewById(R.id.gv_city);
			gvCounty = (GridView) view.findViewById(R.id.gv_county);
			gvTown = (GridView) view.findViewById(R.id.gv_town);
			gvVillage = (GridView) view.findViewById(R.id.gv_village);
			ivClose = (ImageView) view.findViewById(R.id.iv_close);
			btnReset.setOnClickListener(onClick);
			btnSubmit.setOnClickListener(onClick);
			ivClose.setOnClickListener(onClick);
			gvCity.setOnItemClickListener(itemClick);
			gvCounty.setOnItemClickListener(itemClick);
			gvTown.setOnItemClickListener(itemClick);
			gvTown.setOnItemClickListener(itemClick);
			gvVillage.setOnItemClickListener(itemClick);
		}
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dbUtils = ApplicationEx.getInstance().getDbUtils();
		try {
			province =  new ArrayList<AdminRegion>();
			citys =  new ArrayList<AdminRegion>();
			countys =  new ArrayList<AdminRegion>();
			towns =  new ArrayList<AdminRegion>();
			villages =  new ArrayList<AdminRegion>();
			tempCitys =  new ArrayList<AdminRegion>();
			tempCountys =  new ArrayList<AdminRegion>();
			tempTowns =  new ArrayList<AdminRegion>();	
			tempVillages = new ArrayList<AdminRegion>();
			
			// Cities are rows whose parentCode is the user's province id, sorted by id; if the
			// query throws, the catch skips the adapter setup below.
			citys = dbUtils.findAll(Selector.from(AdminRegion.class)
									.where("parentCode", "=", ApplicationEx.getInstance().getLoginUser().getProvinceId())
									.orderBy("id"));
			// The adapters are bound to the temp lists, so the full lists can be reassigned by
			// later queries without unbinding any grid.
			tempCitys.addAll(citys);
			cityAdapter = new RegionChooseAdapter(getActivity(), tempCitys);
			gvCity.setAdapter(cityAdapter);
			
			countyAdapter = new RegionChooseAdapter(getActivity(), tempCountys);
			gvCounty.setAdapter(countyAdapter);
			townsAdapter = new RegionChooseAdapter(getActivity(), tempTowns);
			gvTown.setAdapter(townsAdapter);
			// The county, town and village grids start empty and fill only as each parent level is
			// chosen.
			villageAdapter = new RegionChooseAdapter(getActivity(), tempVillages);
			gvVillage.setAdapter(villageAdapter);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the current selection: the last item collapsed to, or the parent level's item after an
	 * expand, or null after a reset or a city expand.
	 */
	private AdminRegion region = null;
	
	//GridView的item点击事件
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
				case R.id.gv_city:
					
					try {
						// Example: with four cities shown, tapping position 3 takes the else
						// branch, keeps that city and loads its counties; tapping it again finds
						// one shown and four in total, so all four return and region becomes null.
						if (tempCitys.size() == 1 && citys.size() > 1) {//展开
							tempCitys.clear();
							tempCountys.clear();
							countys.clear();
							tempCitys.addAll(citys);
							region = null;
						} else if (tempCitys.size() > 1 || citys.size() == 1) {//收起
							region = tempCitys.get(position);
							tempCitys.clear();
							tempCitys.add(region);
							tempCountys.clear();
							// Counties are the rows whose parentCode is the chosen city's id.
							countys = dbUtils.findAll(Selector.from(AdminRegion.class)
										.where("parentCode", "=", region.getId())
										.orderBy("id"));
							
							tempCountys.addAll(countys);
						}
						// These run after either branch, so each tap on the city grid empties the
						// town and village grids, whose contents depended on the earlier county
						// and town choices.
						tempTowns.clear();
						tempVillages.clear();
						townsAdapter.notifyDataSetChanged();
						villageAdapter.notifyDataSetChanged();
						cityAdapter.notifyDataSetChanged();
						countyAdapter.notifyDataSetChanged();
					} catch (DbException e) {
						e.printStackTrace();
					}
					break;
				case R.id.gv_county:

					try {
						// Expanding the counties clears the towns and moves the selection back to
						// the single city still shown.
						if (tempCountys.size() == 1 && countys.size() > 1) {
							tempCountys.clear();
							towns.clear();
							tempTowns.clear();
							tempCountys.addAll(countys);
							region = tempCitys.get(0);
						} else if (tempCountys.size() > 1 || countys.size() == 1) {
							region = tempCountys.get(position);
							tempCountys.clear();
							tempCountys.add(region);
							tempTowns.clear();
							towns = dbUtils.findAll(Selector.from(AdminRegion.class)
										.where("parentCode", "=", region.getId())
										.orderBy("id"));							
							tempTowns.addAll(towns);
						}
						tempVillages.clear(); //删除不需要的村级数据
						villageAdapter.notifyDataSetChanged();
						countyAdapter.notifyDataSetChanged();
						townsAdapter.notifyDataSetChanged();
					} catch (DbException e) {
						e.printStackTrace();
					}
					break;
				case R.id.gv_town:
					try {
						// Expanding the towns restores all of them, reverts the selection to the
						// collapsed county and empties the village grid.
						if (tempTowns.size() == 1 && towns.size() > 1) {
							tempTowns.clear();
							tempTowns.addAll(towns);
							region = tempCountys.get(0);
							tempVillages.clear();
						} else if (tempTowns.size() > 1 || towns.size() == 1) {
							// Collapsing to a town replaces any village list with that town's
							// children, found by parentCode equal to the town's id.
							region = tempTowns.get(position);
							tempTowns.clear();
							tempTowns.add(region);
							tempVillages.clear();
							villages = dbUtils.findAll(Selector.from(AdminRegion.class)
									.where("parentCode", "=", region.getId())
									.orderBy("id"));							
							tempVillages.addAll(villages);
						}					
						townsAdapter.notifyDataSetChanged();
						villageAdapter.notifyDataSetChanged();
					} catch (DbException e) {
						e.printStackTrace();
					}break;
				case R.id.gv_village:
					// Villages are the deepest level, so tapping one only collapses or expands
					// this grid. For example, with three villages shown, tapping position 1 keeps
					// that village as region; tapping it again restores all three and sets region
					// to the one town shown.
					if (tempVillages.size() == 1 && villages.size() > 1) {
						tempVillages.clear();
						tempVillages.addAll(villages);
						region = tempTowns.get(0);
					} else if (tempVillages.size() > 1 || villages.size() == 1) {
						region = tempVillages.get(position);
						tempVillages.clear();
						tempVillages.add(region);
					}					
					villageAdapter.notifyDataSetChanged();
					break;
			}
		}
		
	};
	
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_reset: //重置
					// Reset restores the city list and clears county, town, the shown villages
					// and region.
					tempCitys.clear();
					tempCitys.addAll(citys);
					towns.clear();
					tempTowns.clear();
					countys.clear();
					tempCountys.clear();
					tempVillages.clear();
					region = null;
					cityAdapter.notifyDataSetChanged();
					countyAdapter.notifyDataSetChanged();
					townsAdapter.notifyDataSetChanged();
					villageAdapter.notifyDataSetChanged();
				break;
				case R.id.btn_submit: //提交				
					// A submit without a selection skips the listener but still hides the panel.
					if (region != null) {
						listener.submit(region);
					}
					hide();
				break;
				case R.id.iv_close://关闭行政区划选择视图
					hide();
				break;
			} 
		}
	};
	
	/**
	  * 〈简述〉 隐藏视图
	 */
	public void hide() {
		// The fragment is hidden, not removed, so the grids and region keep their state for the
		// next show.
		getFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.in_from_right, R.anim.out_from_right)
			.hide(this)
			.commit();
	}
	
	/**
	  * 〈简述〉 显示
	 */
	public void show() {
		getFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.in_from_right, R.anim.in_from_right)
			.show(this)
			.commit();
	}
	
	/**
	  * 〈简述〉 行政区划选择的回调
	  * @param listener
	 */
	public void setOnChooseRegionListener(OnChooseRegionListener listener) {
		// The listener is kept for the submit button and is read only when region is set.
		this.listener = listener;
	}

}
