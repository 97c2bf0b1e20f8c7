/*
 * Lists one subordinate river chief: names, phone, level, reach, region and a log count. Every
 * field is plain data with no checks. regionid has a setter but no getter, so a value set there
 * cannot be read back through this class.
 */
package com.zenritro.hezz2.entity;

/**
 * 下级河长条目
 */
public class ChairmanItem {

    /**
     * The field keeps the capital-ID spelling, and its accessors are named after it, so renaming
     * it means renaming getRecID and setRecID as well.
     */
    private String recID; // 河长id
    private String name;
    /**
     * name and chairmanname are separate fields with their own accessors; nothing here derives one
     * from the other, so each must be set on its own.
     */
    private String chairmanname;
    private String chairmanphone;
    private int chairmanlevel; // 1省 2市 3区县 4乡镇 5村
    private String reachname;
    private String regionid;
    private String regionname;
    /**
     * The log count is held as a string, so callers parse it before any arithmetic and must handle
     * null or non-numeric text.
     */
    private String total; // 日志数

    public String getRecID() {
        return recID;
    }

    public void setRecID(String recID) {
        this.recID = recID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChairmanname() {
        return chairmanname;
    }

    public void setChairmanname(String chairmanname) {
        this.chairmanname = chairmanname;
    }

    public String getChairmanphone() {
        return chairmanphone;
    }

    public void setChairmanphone(String chairmanphone) {
        this.chairmanphone = chairmanphone;
    }

    public int getChairmanlevel() {
        return chairmanlevel;
    }

    public void setChairmanlevel(int chairmanlevel) {
        this.chairmanlevel = chairmanlevel;
    }

    public String getReachname() {
        return reachname;
    }

    public void setReachname(String reachname) {
        this.reachname = reachname;
    }

    public void setRegionid(String regionid) {
        this.regionid = regionid;
    }

    public String getRegionname() {
        return regionname;
    }

    public void setRegionname(String regionname) {
        this.regionname = regionname;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
