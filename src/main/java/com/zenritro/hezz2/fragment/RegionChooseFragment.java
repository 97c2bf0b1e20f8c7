/*
 * Lets the user drill down through administrative regions below the logged-in user's province,
 * from city to county to town, and hands the chosen region to a listener. Each level keeps a full
 * list loaded from the local database and a shown list that backs its grid adapter; the shown list
 * is edited in place and then the adapter is notified. Tapping an expanded grid collapses it to
 * the tapped item, records that item as the selection and queries its children by parentCode.
 * Tapping a collapsed grid expands it again and empties the levels below. The fragment lifecycle
 * calls onCreateView before onActivityCreated, so the grids exist when the adapters are bound to
 * them.
 */
package com.zenritro.hezz2.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
  　* @ClassName RegionChooseFragment
  　* @Description 行政区划 GridView 展示
 */
public class RegionChooseFragment extends Fragment{
	
	private View view;
	private Button btnReset, btnSubmit;
	private GridView gvProvince, gvCity, gvCounty, gvTown;
	private ImageView ivClose;
	/**
	 * citys, countys and towns hold every row loaded for a level; the temp lists hold only what
	 * each grid shows, which is either that full list or the one chosen item.
	 */
	private List<AdminRegion> province, citys, countys, towns, tempCitys, tempCountys, tempTowns;
	private RegionChooseAdapter provinceAdapter, cityAdapter, countyAdapter, townsAdapter;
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
		// The view is inflated once and kept, so later calls return the same view with its grids
		// and listeners already wired.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_region_choose, null);		
			btnReset = (Button) view.findViewById(R.id.btn_reset);
			btnSubmit = (Button) view.findViewById(R.id.btn_submit);
			gvProvince = (GridView) view.findViewById(R.id.gv_province);
			gvProvince.setSelector(new ColorDrawable(Color.TRANSPARENT));//点击grid下面有颜色填充设为透明色
			gvCity = (GridView) view.findViewById(R.id.gv_city);
			gvCity.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gvCounty = (GridView) view.findViewById(R.id.gv_county);
			gvCounty.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gvTown = (GridView) view.findViewById(R.id.gv_town);
			gvTown.setSelector(new ColorDrawable(Color.TRANSPARENT));
			ivClose = (ImageView) view.findViewById(R.id.iv_close);
			btnReset.setOnClickListener(onClick);
			btnSubmit.setOnClickListener(onClick);
			ivClose.setOnClickListener(onClick);
			gvCity.setOnItemClickListener(itemClick);
			gvCounty.setOnItemClickListener(itemClick);
			gvTown.setOnItemClickListener(itemClick);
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
			tempCitys =  new ArrayList<AdminRegion>();
			tempCountys =  new ArrayList<AdminRegion>();
			tempTowns =  new ArrayList<AdminRegion>();		
			
			// Cities are rows whose parentCode equals the user's province id, ordered by id; if
			// this query throws, the catch skips every setAdapter call below.
			citys = dbUtils.findAll(Selector.from(AdminRegion.class)
									.where("parentCode", "=", ApplicationEx.getInstance().getLoginUser().getProvinceId())
									.orderBy("id"));
			// The adapter is given tempCitys, not citys, so later clicks can shrink and restore
			// the grid by editing that one list in place.
			tempCitys.addAll(citys);
			cityAdapter = new RegionChooseAdapter(getActivity(), tempCitys);
			gvCity.setAdapter(cityAdapter);
			
			// The county and town grids start empty and fill only after a city is chosen.
			countyAdapter = new RegionChooseAdapter(getActivity(), tempCountys);
			gvCounty.setAdapter(countyAdapter);
			townsAdapter = new RegionChooseAdapter(getActivity(), tempTowns);
			gvTown.setAdapter(townsAdapter);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the current selection: the item last collapsed to, or the collapsed item one level up
	 * after an expand, or null after a reset or a city expand.
	 */
	private AdminRegion region = null;
	
	//GridView的item点击事件
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
				case R.id.gv_city:
					
					try {
						// Example: with five cities shown, tapping position 2 takes the else
						// branch and leaves only that city; tapping it again (position 0) takes
						// this branch, because one city is shown and five exist, and all five
						// return.
						if (tempCitys.size() == 1 && citys.size() > 1) {//展开
							tempCitys.clear();
							tempCountys.clear();
							countys.clear();
							towns.clear();
							tempTowns.clear();
							region = null;
							tempCitys.addAll(citys);
						} else if (tempCitys.size() > 1 || citys.size() == 1) {//收起
							region = tempCitys.get(position);
							tempCitys.clear();
							tempCitys.add(region);
							tempCountys.clear();
							// countys may be replaced here because the adapter holds tempCountys,
							// not this list.
							countys = dbUtils.findAll(Selector.from(AdminRegion.class)
										.where("parentCode", "=", region.getId())
										.orderBy("id"));
							
							tempCountys.addAll(countys);
						}
						// Expanding the city level also empties the town grid and clears region.
						// All three grids are refreshed.
						cityAdapter.notifyDataSetChanged();
						countyAdapter.notifyDataSetChanged();
						townsAdapter.notifyDataSetChanged();
					} catch (DbException e) {
						e.printStackTrace();
					}
					break;
				case R.id.gv_county:

					try {
						// Expanding the counties drops the town level and moves the selection back
						// up to the one city still shown.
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
						
						countyAdapter.notifyDataSetChanged();
						townsAdapter.notifyDataSetChanged();
					} catch (DbException e) {
						e.printStackTrace();
					}
					break;
				case R.id.gv_town:
					// The town level loads no children, so choosing a town only collapses this
					// grid and sets region.
					if (tempTowns.size() == 1 && towns.size() > 1) {
						tempTowns.clear();
						tempTowns.addAll(towns);
						// Expanding the towns reverts the selection to the collapsed county.
						region = tempCountys.get(0);
					} else if (tempTowns.size() > 1 || towns.size() == 1) {
						region = tempTowns.get(position);
						tempTowns.clear();
						tempTowns.add(region);
					}					
					townsAdapter.notifyDataSetChanged();
					break;
			}
		}
		
	};
	
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_reset: //重置
					// Reset shows the full city list again and empties the lower levels. region is
					// cleared, so a later submit sends nothing.
					region = null;
					tempCitys.clear();
					tempCitys.addAll(citys);
					towns.clear();
					tempTowns.clear();
					countys.clear();
					tempCountys.clear();
					cityAdapter.notifyDataSetChanged();
					countyAdapter.notifyDataSetChanged();
					townsAdapter.notifyDataSetChanged();
				break;
				case R.id.btn_submit: //提交				
					// When nothing is selected, submit only hides the panel and the listener is
					// not called.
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
		// Hiding keeps the fragment attached, so its view and the current selection persist until
		// show is called.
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
		this.listener = listener;
	}

}
