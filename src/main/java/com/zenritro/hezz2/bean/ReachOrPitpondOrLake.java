/*
 * Plain holder filled through setters; only id and reachName can be read back, while the region
 * code and name are only written here.
 */
package com.zenritro.hezz2.bean;

/**
 * 河段选择器中的一项：河段，或塘、湖
 */
public class ReachOrPitpondOrLake {

    private String id;
    private String reachName;
    private long regionCode;
    private String regionName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReachName() {
        return reachName;
    }

    public void setReachName(String reachName) {
        this.reachName = reachName;
    }

    public void setRegionCode(long regionCode) {
        this.regionCode = regionCode;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }
}
