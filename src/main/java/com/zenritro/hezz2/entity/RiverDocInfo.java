/*
 * Mutable record for a river, lake or reservoir: name, ceNum, arNum and water level, each a string
 * behind a plain getter and setter.
 */
package com.zenritro.hezz2.entity;

/**
 * 江河湖库信息实体类
 */
public class RiverDocInfo {
    private String riverName;
    private String ceNum;
    private String arNum;
    /**
     * Stored as text and null until set, so numeric use needs parsing first.
     */
    private String waterLevel;

    public String getRiverName() {
        return riverName;
    }

    public void setRiverName(String riverName) {
        this.riverName = riverName;
    }

    public String getCeNum() {
        return ceNum;
    }

    public void setCeNum(String ceNum) {
        this.ceNum = ceNum;
    }

    public String getArNum() {
        return arNum;
    }

    public void setArNum(String arNum) {
        this.arNum = arNum;
    }

    public String getWaterLevel() {
        return waterLevel;
    }

    public void setWaterLevel(String waterLevel) {
        this.waterLevel = waterLevel;
    }
}
