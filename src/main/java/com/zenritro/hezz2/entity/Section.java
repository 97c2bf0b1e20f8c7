/*
 * Water-quality monitoring section with its river, region, position and current quality class. It
 * is Serializable so a whole section can be passed along intact. It is Comparable so a list of
 * sections sorts by quality with a stable tie-break on name.
 */
package com.zenritro.hezz2.entity;

import java.io.Serializable;

/**
 * 水质监测断面
 */
public class Section implements Serializable, Comparable<Section> {

    private String id;
    private String name;
    private String rivername;
    private String region; // 所在行政区
    private String createtime; // 创建时间，毫秒数的字符串
    /**
     * Longitude and latitude default to 0.0 when never set, which is a real point on the map, not
     * a marker for a missing position.
     */
    private double longitude;
    private double latitude;
    private int nowquality; // 当前水质类别 1-7，8 为未知
    private String waterLevel; // 水质等级文字

    /**
     * 按水质类别从好到差排序，未知（8）排在最后；类别相同按名称。
     */
    @Override
    public int compareTo(Section another) {
        // Integer.compare avoids the overflow risk of subtracting. With classes 1 to 7 and 8 for
        // unknown, ascending order puts class 1 first and unknown last; for example 2 against 8
        // gives a negative result.
        int order = Integer.compare(nowquality, another.nowquality);
        // String.valueOf turns a null name into the text "null", so nameless sections compare
        // without a NullPointerException and sort as if they bore that word. Equal class and equal
        // name return 0.
        return order != 0 ? order : String.valueOf(name).compareTo(String.valueOf(another.name));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRivername() {
        return rivername;
    }

    public void setRivername(String rivername) {
        this.rivername = rivername;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getNowquality() {
        return nowquality;
    }

    public void setNowquality(int nowquality) {
        this.nowquality = nowquality;
    }

    public String getWaterLevel() {
        return waterLevel;
    }

    public void setWaterLevel(String waterLevel) {
        this.waterLevel = waterLevel;
    }
}
