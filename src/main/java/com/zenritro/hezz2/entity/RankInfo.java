/*
 * Holds four independent rank values named for county, city, town and village, each a String with
 * a plain getter and setter, and all null until set.
 */
package com.zenritro.hezz2.entity;

/**
 * 河长排名信息
 * */
public class RankInfo {

    /**
     * Ranks are text, so "10" sorts before "9" under String comparison; parse them with
     * Integer.parseInt before ordering numerically.
     */
    private String countyRank;

    private String cityRank;

    private String townRank;

    private String villageRank;

    public String getCountyRank() {
        return countyRank;
    }

    public void setCountyRank(String countyRank) {
        this.countyRank = countyRank;
    }

    public String getCityRank() {
        return cityRank;
    }

    public void setCityRank(String cityRank) {
        this.cityRank = cityRank;
    }

    public String getTownRank() {
        return townRank;
    }

    public void setTownRank(String townRank) {
        this.townRank = townRank;
    }

    public String getVillageRank() {
        return villageRank;
    }

    public void setVillageRank(String villageRank) {
        this.villageRank = villageRank;
    }
}
