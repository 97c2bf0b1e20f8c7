/*
 * Carries one region's performance counts: patrol logs, pending, handled and expired tasks, photos
 * and tracks, keyed by a numeric region id plus its name. Each field is a primitive or String
 * reached through a plain getter/setter pair with no checks, so counts stay 0 and the name stays
 * null until set. Nothing here checks that the three task counts agree with any total, so callers
 * that need one must add them up.
 */
package com.zenritro.hezz2.entity;

public class StatisticChairmanPerformance {

   private int logCount;//巡查日志数
    private int unDisposeEventCount;//待办任务数
   private int disposeEventCount;//已办任务数
    private int obsoleteEventCount;//已失效任务数
    private int albumCount;//图片
    private int locusCount; //轨迹
    /**
     * A numeric id, unlike the String ids in the list-row holders, so values from those must be
     * parsed before they are stored here.
     */
    private long regionId;//镇
    private String regionName;

    public int getLogCount() {
        return logCount;
    }

    public void setLogCount(int logCount) {
        this.logCount = logCount;
    }

    public int getUnDisposeEventCount() {
        return unDisposeEventCount;
    }

    public void setUnDisposeEventCount(int unDisposeEventCount) {
        this.unDisposeEventCount = unDisposeEventCount;
    }

    public int getDisposeEventCount() {
        return disposeEventCount;
    }

    public void setDisposeEventCount(int disposeEventCount) {
        this.disposeEventCount = disposeEventCount;
    }

    public int getObsoleteEventCount() {
        return obsoleteEventCount;
    }

    public void setObsoleteEventCount(int obsoleteEventCount) {
        this.obsoleteEventCount = obsoleteEventCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public int getLocusCount() {
        return locusCount;
    }

    public void setLocusCount(int locusCount) {
        this.locusCount = locusCount;
    }

    public long getRegionId() {
        return regionId;
    }

    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }
}
