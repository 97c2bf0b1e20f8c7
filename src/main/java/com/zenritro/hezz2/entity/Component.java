/*
 * Describes one tagged component with its type, name, level, region, reach, coordinates and image.
 * It is Serializable so a whole component can be handed between components of the app. flag is not
 * a property of the component itself; it only marks whether the component is selected while
 * linking components, yet it is still serialized along with the rest.
 */
package com.zenritro.hezz2.entity;

import java.io.Serializable;

/**
 * 标注的部件（排口、断面、视频点等）
 */
public class Component implements Serializable {

    private String id;
    /**
     * Held as text rather than a number, so matching it against TagType ids is a string
     * comparison.
     */
    private String type; // 部件小类 id，见 TagType
    private String name;
    private int level; // 1省 2市 3区 4镇 5村
    private String regionId;
    private String regionName;
    private String reachId;
    private String reachName;
    /**
     * reachLevel belongs to the reach and level to the component; the two are set independently
     * and may differ.
     */
    private int reachLevel;
    /**
     * Both coordinates default to 0.0 when never set.
     */
    private double longitude;
    private double latitude;
    /**
     * Kept exactly as given; nothing here says whether it is absolute or relative.
     */
    private String imgUrl;
    private boolean flag; // 是否已选中（关联部件）

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getReachId() {
        return reachId;
    }

    public void setReachId(String reachId) {
        this.reachId = reachId;
    }

    public String getReachName() {
        return reachName;
    }

    public void setReachName(String reachName) {
        this.reachName = reachName;
    }

    public int getReachLevel() {
        return reachLevel;
    }

    public void setReachLevel(int reachLevel) {
        this.reachLevel = reachLevel;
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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
