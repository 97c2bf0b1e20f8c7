/*
 * Holds governance statistics for one administrative region: the total count, the resolved count,
 * rate and progress text, and child regions of the same type. Together these form a tree that can
 * be walked recursively from the top region down.
 */
package com.zenritro.hezz2.entity;

import java.util.List;

/**
 * 微治理按行政区的统计
 */
public class MicroRegionInfo {

    private String regionname;
    private int sum; // 总数
    /**
     * Here yjm is a count, unlike Micro.yjm, which is a list of photos.
     */
    private int yjm; // 已解决数
    /**
     * Rate and progress are kept as strings exactly as received; nothing here derives them from
     * sum and yjm.
     */
    private String rate;
    private String progress;
    /**
     * Children repeat the same structure one level down; a leaf region may have null or an empty
     * list, so recursion must stop on both.
     */
    private List<MicroRegionInfo> children; // 下级行政区

    public String getRegionname() {
        return regionname;
    }

    public void setRegionname(String regionname) {
        this.regionname = regionname;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public int getYjm() {
        return yjm;
    }

    public void setYjm(int yjm) {
        this.yjm = yjm;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public List<MicroRegionInfo> getChildren() {
        return children;
    }

    public void setChildren(List<MicroRegionInfo> children) {
        this.children = children;
    }
}
