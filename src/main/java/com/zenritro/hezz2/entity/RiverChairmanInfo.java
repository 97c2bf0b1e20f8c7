/*
 * Mutable holder for river chairman statistics: counts of rivers, reaches, chairmen overall and
 * chairmen at city, county, town and village level. Each count is an int behind a plain getter and
 * setter pair that stores any value, negatives included, without checks.
 */
package com.zenritro.hezz2.entity;

/**
 * 河长统计信息实体类
 */
public class RiverChairmanInfo {
    /**
     * Primitive ints, so every count reads 0 rather than null until its setter runs.
     */
    private int riverNum;
    private int reachNum;
    /**
     * Nothing here derives chairmanNum from the four per-level counts below; each is set on its
     * own, so callers keep them consistent.
     */
    private int chairmanNum;
    private int cityChairmanNum;
    private int countyChairmanNum;
    private int townChairmanNum;
    private int villageChairmanNum;

    @Override
    public String toString() {
        // Prints each field as name=value in declaration order, e.g. RiverChairmanInfo{riverNum=3,
        // reachNum=0, ...}; a new field must be added here too.
        return "RiverChairmanInfo{" +
                "riverNum=" + riverNum +
                ", reachNum=" + reachNum +
                ", chairmanNum=" + chairmanNum +
                ", cityChairmanNum=" + cityChairmanNum +
                ", countyChairmanNum=" + countyChairmanNum +
                ", townChairmanNum=" + townChairmanNum +
                ", villageChairmanNum=" + villageChairmanNum +
                '}';
    }

    public int getRiverNum() {
        return riverNum;
    }

    public void setRiverNum(int riverNum) {
        this.riverNum = riverNum;
    }

    public int getReachNum() {
        return reachNum;
    }

    public void setReachNum(int reachNum) {
        this.reachNum = reachNum;
    }

    public int getChairmanNum() {
        return chairmanNum;
    }

    public void setChairmanNum(int chairmanNum) {
        this.chairmanNum = chairmanNum;
    }

    public int getCityChairmanNum() {
        return cityChairmanNum;
    }

    public void setCityChairmanNum(int cityChairmanNum) {
        this.cityChairmanNum = cityChairmanNum;
    }

    public int getCountyChairmanNum() {
        return countyChairmanNum;
    }

    public void setCountyChairmanNum(int countyChairmanNum) {
        this.countyChairmanNum = countyChairmanNum;
    }

    public int getTownChairmanNum() {
        return townChairmanNum;
    }

    public void setTownChairmanNum(int townChairmanNum) {
        this.townChairmanNum = townChairmanNum;
    }

    public int getVillageChairmanNum() {
        return villageChairmanNum;
    }

    public void setVillageChairmanNum(int villageChairmanNum) {
        this.villageChairmanNum = villageChairmanNum;
    }
}
