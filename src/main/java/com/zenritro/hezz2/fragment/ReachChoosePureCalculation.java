/*
 * Converts reach records and pond or lake response items into the shared ReachOrPitpondOrLake
 * type, so that getReach can merge both sources into one list for the grid. Each method copies id,
 * name, region code and region name.
 */
package com.zenritro.hezz2.fragment;

import com.zenritro.hezz2.bean.ReachOrPitpondOrLake;
import com.zenritro.hezz2.bean.ResponsePitpondAndLakes;
import com.zenritro.hezz2.entity.Reach;

import java.util.ArrayList;
import java.util.List;

public class ReachChoosePureCalculation {
    /**
     * Returns a new list with one item per reach, in input order. An empty input gives an empty
     * list.
     */
    public static List<ReachOrPitpondOrLake> reachToReachOrPitpondOrLake(List<Reach> reaches) {
        List<ReachOrPitpondOrLake> items = new ArrayList<>();
        for (Reach reach : reaches) {
            ReachOrPitpondOrLake reachOrPitpondOrLake = new ReachOrPitpondOrLake();
            reachOrPitpondOrLake.setId(reach.getId());
            reachOrPitpondOrLake.setReachName(reach.getReachName());
            reachOrPitpondOrLake.setRegionCode(reach.getRegionCode());
            reachOrPitpondOrLake.setRegionName(reach.getRegionName());
            items.add(reachOrPitpondOrLake);
        }
        return items;
    }

    /**
     * Returns a new list in input order. Each item's NAME becomes reachName and area_name becomes
     * regionName, so ponds and lakes display like reaches.
     */
    public static List<ReachOrPitpondOrLake> pitpondOrLakeToReachOrPitpondOrLake(List<ResponsePitpondAndLakes.DataBean.ListBean> beans) {
        List<ReachOrPitpondOrLake> items = new ArrayList<>();
        for (ResponsePitpondAndLakes.DataBean.ListBean bean : beans) {
            ReachOrPitpondOrLake reachOrPitpondOrLake = new ReachOrPitpondOrLake();
            reachOrPitpondOrLake.setId(bean.getId());
            reachOrPitpondOrLake.setReachName(bean.getNAME());
            reachOrPitpondOrLake.setRegionCode(bean.getRegion_code());
            reachOrPitpondOrLake.setRegionName(bean.getArea_name());
            items.add(reachOrPitpondOrLake);
        }
        return items;
    }

}
