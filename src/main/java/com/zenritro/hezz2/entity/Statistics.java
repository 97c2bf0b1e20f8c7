/*
 * Holds one region's task statistics as text: today's and total counts, pending, handled, invalid,
 * delayed, supervised and instructed counts, plus region name and id. Every count is a String, so
 * callers must parse it before doing arithmetic, and a field never set is null rather than 0.
 * Accessors are plain get/set pairs that do no conversion or validation.
 */
package com.zenritro.hezz2.entity;

public class Statistics {
    private String regionname;
    private String todaynum;
    private String totalnum;
    private String undealnum;
    private String dealnum;
    private String delayNum;//任务延期

    private String overseeNum;//任务督办

    private String instructNum;//上级指示

    private String invalidnum;
    /**
     * Spelled reagionid here and in its accessors, so the bean property name is reagionid, not
     * regionid.
     */
    private String reagionid;

    public String getDealnum() {
        return dealnum;
    }

    public void setDealnum(String dealnum) {
        this.dealnum = dealnum;
    }

    public String getInvalidnum() {
        return invalidnum;
    }

    public void setInvalidnum(String invalidnum) {
        this.invalidnum = invalidnum;
    }

    public String getReagionid() {
        return reagionid;
    }

    public void setReagionid(String reagionid) {
        this.reagionid = reagionid;
    }

    public String getRegionname() {
        return regionname;
    }

    public void setRegionname(String regionname) {
        this.regionname = regionname;
    }

    public String getTodaynum() {
        return todaynum;
    }

    public void setTodaynum(String todaynum) {
        this.todaynum = todaynum;
    }

    public String getTotalnum() {
        return totalnum;
    }

    public void setTotalnum(String totalnum) {
        this.totalnum = totalnum;
    }

    public String getUndealnum() {
        return undealnum;
    }

    public void setUndealnum(String undealnum) {
        this.undealnum = undealnum;
    }

    public String getInstructNum() {
        return instructNum;
    }

    public void setInstructNum(String instructNum) {
        this.instructNum = instructNum;
    }

    public String getDelayNum() {
        return delayNum;
    }

    public void setDelayNum(String delayNum) {
        this.delayNum = delayNum;
    }

    public String getOverseeNum() {
        return overseeNum;
    }

    public void setOverseeNum(String overseeNum) {
        this.overseeNum = overseeNum;
    }
}
