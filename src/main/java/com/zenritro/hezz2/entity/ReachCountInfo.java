/*
 * Holds one row of the per-city reach count used in data management: a city code and name plus the
 * count, which is kept as text rather than a number, all set and read through plain getters and
 * setters.
 */
package com.zenritro.hezz2.entity;

/**
 * 数据管理中按城市统计的河段数
 */
public class ReachCountInfo {

    private String cityCode;
    private String cityName;
    private String count; // 本地库中的河段数

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
