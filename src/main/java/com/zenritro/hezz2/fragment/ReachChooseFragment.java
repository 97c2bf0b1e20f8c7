/*
 * Runs a cascading picker: four grids of administrative regions by level, then a grid of reaches,
 * ponds and lakes for the chosen region. Tapping a region narrows its level to that entry, loads
 * its children from the local database into the next level, clears deeper levels and calls
 * getReach for that region. Each list is shared by reference with its adapter, so the code clears
 * and refills it and then calls notifyDataSetChanged. getReach ignores stale async answers by way
 * of a query counter. Submit passes the single remaining water body to the listener, which must be
 * set first. onActivityCreated builds the level arrays that the click handlers index.
 */
package com.zenritro.hezz2.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.adapter.ReachSelectAdapter;
import com.zenritro.hezz2.adapter.RegionChooseAdapter;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.bean.ReachOrPitpondOrLake;
import com.zenritro.hezz2.bean.ResponsePitpondAndLakes;
import com.zenritro.hezz2.entity.AdminRegion;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.util.CollectionUtil;
import com.zenritro.hezz2.util.ReachUtil;
import com.zenritro.hezz2.util.ToastUtils;
import com.zenritro.hezz2.view.GridViewNoScroll;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReachChooseFragment extends Fragment {

     private GridViewNoScroll gvCity;
     private GridViewNoScroll gvCounty;
     private GridViewNoScroll gvTown;
     private GridViewNoScroll gvVillage;
     private GridViewNoScroll gvReach;
     private ImageView ivClose;
     private Button btnReset;
     private Button btnSubmit;
     private LinearLayout mLlCity;

     private DbUtils dbUtils;

     private OnChooseReachListener listener;

     private RegionChooseAdapter cityAdapter;
     private RegionChooseAdapter countyAdapter;
     private RegionChooseAdapter townsAdapter;
     private RegionChooseAdapter villageAdapter;
     private ReachSelectAdapter reachAdapter;
     /**
      * regionGridViews, regionChooseAdapters and adminRegionLists are parallel arrays indexed by
      * level, 0 for city through 3 for village. A grid's position in regionGridViews selects its
      * list and adapter.
      */
     private RegionChooseAdapter[] regionChooseAdapters;

     /**
      * These lists are handed to their adapters, so later changes must mutate them in place rather
      * than assign new lists.
      */
     private List<AdminRegion> citys;
     private List<AdminRegion> countys;
     private List<AdminRegion> towns;
     private List<AdminRegion> villages;
     private List<AdminRegion>[] adminRegionLists;
     private List<ReachOrPitpondOrLake> reachOrPitpondOrLakes;
     private Integer[] regionGridViews;

     /**
      * Both flags are reset by getReach. The reach grid is refreshed only once every query started
      * for the current region has finished.
      */
     private boolean isQueryPitpondAndLakeComplete;
     private boolean isQueryReachComplete;
     /**
      * Each getReach call increments this counter, and its callbacks drop their result if the
      * counter has moved on.
      */
     private int reachQueryId;

     AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // This tap toggles the water-body grid. With several items shown, it keeps only the
               // tapped one. With exactly one shown, it queries again for the deepest selected
               // region, which brings back the full list.
               if (parent == gvReach) {
                    if (reachOrPitpondOrLakes.size() > 1) {
                         ReachOrPitpondOrLake reach = reachOrPitpondOrLakes.get(position);
                         reachOrPitpondOrLakes.clear();
                         reachOrPitpondOrLakes.add(reach);
                         reachAdapter.notifyDataSetChanged();
                    } else if (reachOrPitpondOrLakes.size() == 1) {
                         AdminRegion region = findSelectedAdminRegion();
                         getReach(region.getId(), region.getGrade());
                    }
                    return;
               }
               // The tapped grid is mapped to its level by matching its view id against
               // regionGridViews. Each Integer is unboxed for the comparison.
               int index = CollectionUtil.indexOf(Arrays.asList(regionGridViews), integer -> integer == parent.getId());
               onClickItem(index, position);
          }
     };

     View.OnClickListener onClick = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
               switch (v.getId()) {
                    case R.id.btn_reset:
                         // Reset acts like tapping the first city. With several cities listed it
                         // selects the first one; with one city left it reloads that city's
                         // counties and empties the town and village levels.
                         onClickItem(0, 0);
                         break;

                    case R.id.btn_submit:
                         // Submit needs exactly one item, so the user has to narrow the grid to
                         // one entry by tapping it first.
                         if (reachOrPitpondOrLakes.size() == 1) {
                              listener.onSelected(reachOrPitpondOrLakes.get(0));
                              hide();
                         } else {
                              ToastUtils.show(getActivity(), "请选择河道");
                         }
                         break;

                    case R.id.iv_close:
                         hide();
                         break;
               }
          }
     };


     @Nullable
     @Override
     public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
          View v = inflater.inflate(R.layout.fragment_reach_choose, null);
          btnReset = (Button) v.findViewById(R.id.btn_reset);
          btnSubmit = (Button) v.findViewById(R.id.btn_submit);

          mLlCity = (LinearLayout) v.findViewById(R.id.ll_city);
          gvCity = (GridViewNoScroll) v.findViewById(R.id.gv_city);
          // A transparent ColorDrawable replaces the default pressed highlight on each grid.
          gvCity.setSelector(new ColorDrawable(0));
          gvCounty = (GridViewNoScroll) v.findViewById(R.id.gv_county);
          gvCounty.setSelector(new ColorDrawable(0));
          gvTown = (GridViewNoScroll) v.findViewById(R.id.gv_town);
          gvTown.setSelector(new ColorDrawable(0));
          gvVillage = (GridViewNoScroll) v.findViewById(R.id.gv_village);
          gvVillage.setSelector(new ColorDrawable(0));
          gvReach = (GridViewNoScroll) v.findViewById(R.id.gv_reach);
          gvReach.setSelector(new ColorDrawable(0));

          ivClose = (ImageView) v.findViewById(R.id.iv_close);


          btnReset.setOnClickListener(onClick);
          btnSubmit.setOnClickListener(onClick);
          ivClose.setOnClickListener(onClick);

          gvCity.setOnItemClickListener(itemClick);
          gvCounty.setOnItemClickListener(itemClick);
          gvTown.setOnItemClickListener(itemClick);
          gvVillage.setOnItemClickListener(itemClick);
          gvReach.setOnItemClickListener(itemClick);

          if ("countyId".equals("provinceId")) {
               mLlCity.setVisibility(View.GONE);
          }

          return v;
     }

     @Override
     public void onActivityCreated(@Nullable Bundle savedInstanceState) {
          super.onActivityCreated(savedInstanceState);
          dbUtils = ApplicationEx.getInstance().getDbUtils();
          try {
               citys = new ArrayList<>();
               countys = new ArrayList<>();
               towns = new ArrayList<>();
               villages = new ArrayList<>();
               reachOrPitpondOrLakes = new ArrayList<>();

               if (!"countyId".equals("provinceId")) {
                    // The city level is read from the local database by a fixed parentCode,
                    // ordered by id.
                    citys = dbUtils.findAll(Selector.from(AdminRegion.class)
                            .where("parentCode", "=", "120000000000").orderBy("id"));
                    cityAdapter = new RegionChooseAdapter(getActivity(), citys);
               }

               gvCity.setAdapter(cityAdapter);

               countyAdapter = new RegionChooseAdapter(getActivity(), countys);
               gvCounty.setAdapter(countyAdapter);

               townsAdapter = new RegionChooseAdapter(getActivity(), towns);
               gvTown.setAdapter(townsAdapter);

               villageAdapter = new RegionChooseAdapter(getActivity(), villages);
               gvVillage.setAdapter(villageAdapter);

               reachAdapter = new ReachSelectAdapter(getActivity(), reachOrPitpondOrLakes);
               gvReach.setAdapter(reachAdapter);

               // The arrays are built after the city list is reassigned and after the adapters are
               // created, so each array slot holds the same list object its adapter displays.
               regionGridViews = new Integer[]{R.id.gv_city, R.id.gv_county, R.id.gv_town, R.id.gv_village};
               regionChooseAdapters = new RegionChooseAdapter[]{cityAdapter, countyAdapter, townsAdapter, villageAdapter};
               adminRegionLists = new List[]{citys, countys, towns, villages};
          } catch (DbException e) {
               e.printStackTrace();
          }

     }

     /**
      * Handles a tap at position in level index. Several entries means a new choice at this level;
      * one entry means the user is undoing or refreshing an existing choice. For example, with
      * five counties shown, tapping position 2 leaves only that county, loads its towns, empties
      * the village level and queries water bodies for that county.
      */
     private void onClickItem(int index, int position) {
          if (adminRegionLists[index].size() > 1) {
               AdminRegion region = adminRegionLists[index].get(position);
               // The reach query runs before the list is narrowed because region has already been
               // read from it.
               getReach(region.getId(), region.getGrade());

               adminRegionLists[index].clear();
               adminRegionLists[index].add(region);
               regionChooseAdapters[index].notifyDataSetChanged();

               // The village level is the last one, so it has no children to load.
               if (index < adminRegionLists.length - 1) {
                    List<AdminRegion> children;
                    try {
                         children = dbUtils.findAll(Selector.from(AdminRegion.class)
                                 .where("parentCode", "=", region.getId()).orderBy("id"));
                    } catch (DbException e) {
                         children = null;
                         e.printStackTrace();
                    }
                    adminRegionLists[index + 1].clear();
                    adminRegionLists[index + 1].addAll(children);
                    regionChooseAdapters[index + 1].notifyDataSetChanged();
               }

               // Levels two or more below the tapped one belonged to the previous choice, so they
               // are emptied.
               for (int i = index + 2; i < adminRegionLists.length; i++) {
                    adminRegionLists[i].clear();
                    regionChooseAdapters[i].notifyDataSetChanged();
               }
          } else if (adminRegionLists[index].size() == 1) {
               // At city level a single entry is kept selected: its counties are reloaded and the
               // town and village levels are emptied, which discards any deeper choice.
               if (index == 0) {
                    AdminRegion region = adminRegionLists[0].get(position);
                    getReach(region.getId(), region.getGrade());

                    List<AdminRegion> countys;
                    try {
                         countys = dbUtils.findAll(Selector.from(AdminRegion.class)
                                 .where("parentCode", "=", region.getId()).orderBy("id"));
                    } catch (DbException e) {
                         countys = null;
                         e.printStackTrace();
                    }
                    adminRegionLists[index + 1].clear();
                    adminRegionLists[index + 1].addAll(countys);
                    regionChooseAdapters[index + 1].notifyDataSetChanged();

                    for (int i = index + 2; i < adminRegionLists.length; i++) {
                         adminRegionLists[i].clear();
                         regionChooseAdapters[i].notifyDataSetChanged();
                    }
               } else if (index > 0) {
                    // At a deeper level, tapping the only entry restores all its siblings. The
                    // parent level's single entry is used to reload this level and to query water
                    // bodies for the parent. For example, tapping the lone town reloads every town
                    // of the chosen county and queries that county.
                    AdminRegion region = adminRegionLists[index - 1].get(0);
                    getReach(region.getId(), region.getGrade());

                    List<AdminRegion> localAdminRegions;
                    try {
                         localAdminRegions = dbUtils.findAll(Selector.from(AdminRegion.class)
                                 .where("parentCode", "=", region.getId()).orderBy("id"));
                    } catch (DbException e) {
                         localAdminRegions = null;
                         e.printStackTrace();
                    }

                    adminRegionLists[index].clear();
                    adminRegionLists[index].addAll(localAdminRegions);
                    regionChooseAdapters[index].notifyDataSetChanged();
                    for (int i = index + 1; i < adminRegionLists.length; i++) {
                         adminRegionLists[i].clear();
                         regionChooseAdapters[i].notifyDataSetChanged();
                    }
               }
          }
     }

     /**
      * Walks down from city level while each level holds exactly one entry and returns the deepest
      * such entry. For example, one city, one county and seven towns gives the county. If the city
      * level does not hold exactly one entry, it returns that level's first entry.
      */
     private AdminRegion findSelectedAdminRegion() {
          int index = 0;
          for (int i = 0; i < adminRegionLists.length; i++) {
               if (adminRegionLists[i].size() == 1) {
                    index = i;
               } else {
                    break;
               }
          }

          return adminRegionLists[index].get(0);
     }

     public void hide() {
          // Fragment transactions hide and show the picker with slide animations, so
          // getFragmentManager must be available, that is, the fragment must be attached.
          getFragmentManager()
                  .beginTransaction()
                  .setCustomAnimations(R.anim.in_from_right, R.anim.out_from_right)
                  .hide(this)
                  .commit();
     }

     public void show() {
          getFragmentManager()
                  .beginTransaction()
                  .setCustomAnimations(R.anim.in_from_right, R.anim.in_from_right)
                  .show(this)
                  .commit();
     }

     /**
      * The listener is the receiver that submit calls with the chosen item.
      */
     public void setOnChooseRegionListener(OnChooseReachListener l) {
          listener = l;
     }



     /**
      * Clears the shared list, then starts the queries for the region. Grade above 2 also queries
      * ponds and lakes; otherwise that part counts as already done. Both callbacks append to the
      * same list, so the order of items follows the order of the answers. For example, at grade 3,
      * if reaches arrive first nothing is redrawn, and the grid updates when the ponds and lakes
      * arrive.
      */
     public void getReach(String regionCode, int grade) {
          // The id is captured in a final local so each callback can tell whether a newer query
          // has replaced it.
          final int queryId = ++reachQueryId;
          isQueryReachComplete = false;
          isQueryPitpondAndLakeComplete = false;

          reachOrPitpondOrLakes.clear();
          if (grade > 2) {
               ReachUtil.queryPitpondAndLakesByRegion(regionCode, grade,
                       new ReachUtil.Callback() {
                            @Override
                            public void onSuccess(String json) {
                                 if (queryId != reachQueryId) {
                                      return;
                                 }
                                 Gson gson = new Gson();
                                 ResponsePitpondAndLakes resultBean = gson.fromJson(json, ResponsePitpondAndLakes.class);
                                 // Any resCode other than 1 counts as complete with no ponds or
                                 // lakes, so the reaches are still shown.
                                 if (resultBean.getResCode() != 1) {
                                      ToastUtils.show(ReachChooseFragment.this.getActivity(), "网络请求失败！");
                                      isQueryPitpondAndLakeComplete = true;
                                      if (isQueryReachComplete) {
                                           reachAdapter.notifyDataSetChanged();
                                      }
                                      return;
                                 }
                                 isQueryPitpondAndLakeComplete = true;
                                 // Ponds and lakes are converted to the shared item type and
                                 // appended after any reaches already added.
                                 List<ResponsePitpondAndLakes.DataBean.ListBean> beans = resultBean.getData().getList();
                                 List<ReachOrPitpondOrLake> items = ReachChoosePureCalculation.pitpondOrLakeToReachOrPitpondOrLake(beans);
                                 reachOrPitpondOrLakes.addAll(items);

                                 if (isQueryReachComplete && isQueryPitpondAndLakeComplete) {
                                      reachAdapter.notifyDataSetChanged();
                                 }
                            }

                            @Override
                            public void onFailure() {
                                 if (queryId != reachQueryId) {
                                      return;
                                 }
                                 // A network failure still marks this part complete, so the
                                 // reaches can be shown without ponds or lakes.
                                 ToastUtils.show(ReachChooseFragment.this.getActivity(), "网络请求错误！");
                                 isQueryPitpondAndLakeComplete = true;
                                 if (isQueryReachComplete) {
                                      reachAdapter.notifyDataSetChanged();
                                 }

                            }
                       });
          } else {
               isQueryPitpondAndLakeComplete = true;
          }
          // The reach query runs at every grade. Its result only redraws the grid if the pond and
          // lake part is also complete.
          ReachUtil.queryReachByRegion(regionCode, grade, new ReachUtil.IReachCallback() {
               @Override
               public void onSuccess(List<Reach> list) {
                    if (queryId != reachQueryId) {
                         return;
                    }
                    isQueryReachComplete = true;
                    List<ReachOrPitpondOrLake> items = ReachChoosePureCalculation.reachToReachOrPitpondOrLake(list);
                    reachOrPitpondOrLakes.addAll(items);
                    if (isQueryReachComplete && isQueryPitpondAndLakeComplete) {
                         reachAdapter.notifyDataSetChanged();
                    }
               }
          });

     }

     /**
      * Callback that receives the single item left when submit is pressed.
      */
     public interface OnChooseReachListener {
          void onSelected(ReachOrPitpondOrLake regionBean);
     }

}
