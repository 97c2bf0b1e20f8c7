/*
 * Describes one micro water-body governance point. It holds its problem level, planned measures,
 * state, planned and actual completion times, the responsible person, the administrative address
 * from province down to village, coordinates, and photo lists from before and after treatment. All
 * fields are strings, primitives or lists of strings, so Java serialization can carry the whole
 * object.
 */
package com.zenritro.hezz2.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 微治理（小微水体）点位
 */
public class Micro implements Serializable {

    private String id;
    private String name;
    private String category;
    private String factor; // 问题等级
    private String plan; // 整治措施
    private String reason;
    private String sectionid;
    /**
     * A plain int with no stated range; it reads 0 if never set.
     */
    private int quality;
    private int state; // 0未完成，1已完成
    private long complete; // 计划完成时间，毫秒
    private long donetime; // 实际完成时间，毫秒
    private String userId;
    private String username; // 责任人
    private String cellphone;
    private String province;
    private String city;
    private String county;
    private String town;
    private String village;
    /**
     * Longitude and latitude are primitive doubles, so a point whose coordinates were never set
     * reads 0.0, not null.
     */
    private double longitude;
    private double latitude;
    /**
     * Both photo lists stay null until a setter assigns them, so callers must check for null
     * before iterating.
     */
    private List<String> wjm; // 整治前照片
    private List<String> yjm; // 整治后照片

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

    public void setCategory(String category) {
        this.category = category;
    }

    public String getFactor() {
        return factor;
    }

    public void setFactor(String factor) {
        this.factor = factor;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSectionid(String sectionid) {
        this.sectionid = sectionid;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * Only 0 and 1 are documented for this field; any other value is passed through unchanged.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Both complete and donetime are epoch milliseconds as longs, so they can be compared
     * directly. For example, donetime 1000 against complete 500 gives a positive difference, which
     * means the work finished after the plan. Either field reads 0 if never set.
     */
    public long getComplete() {
        return complete;
    }

    public void setComplete(long complete) {
        this.complete = complete;
    }

    public long getDonetime() {
        return donetime;
    }

    public void setDonetime(long donetime) {
        this.donetime = donetime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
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

    public List<String> getWjm() {
        return wjm;
    }

    public void setWjm(List<String> wjm) {
        this.wjm = wjm;
    }

    public List<String> getYjm() {
        return yjm;
    }

    public void setYjm(List<String> yjm) {
        this.yjm = yjm;
    }
}
