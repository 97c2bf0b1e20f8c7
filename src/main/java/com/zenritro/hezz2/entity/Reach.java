/*
 * Describes one river reach. It is stored by xUtils in T_REACH, passed between Android components
 * as a Parcelable, and sortable by level and name. The @Transient fields, such as regionCode, wkt
 * and patrol counts, are not stored in the table but still go through the Parcel. writeToParcel
 * and the Parcel constructor must therefore list all thirty fields in the same order.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

/**
 * 河段。同步后存于 t_reach，列名与 SyncLocationDataTaskForFirst/ForDataManage 的
 * replace into 语句一致；geometry 空间列由 ApplicationEx 建表后另加。
 * 新旧接口的字段名不同：name 与 reachName、grade 与 reachLevel 各指同一个值。
 */
@Table(name = "T_REACH")
public class Reach implements Parcelable, Comparable<Reach> {

    @Id
    @NoAutoIncrement
    @Column(column = "id")
    private String id;
    @Column(column = "name")
    private String reachName; // 河段名称
    @Column(column = "reachCode")
    private String reachCode;
    @Column(column = "reachLevel")
    private int reachLevel; // 1省 2市 3区县 4乡镇 5村
    /**
     * Kept with the row and parceled; this class does nothing else with it.
     */
    @Column(column = "recVer")
    private long recVer;
    @Column(column = "chairman")
    private String chairman;
    @Column(column = "regionId")
    private String regionId; // 所在行政区划代码
    /**
     * Not stored in the table, so a reach loaded from the database has 0 here even though the
     * Parcel carries it.
     */
    @Transient
    private long regionCode; // 所在行政区划代码（v1 接口，数值）
    @Column(column = "regionName")
    private String regionName;
    @Column(column = "provinceId")
    private String provinceId;
    @Column(column = "cityId")
    private String cityId;
    @Column(column = "cityName")
    private String cityName;
    @Column(column = "countyId")
    private String countyId;
    @Column(column = "countyName")
    private String countyName;
    @Column(column = "townId")
    private String townId;
    @Column(column = "townName")
    private String townName;
    @Column(column = "villageId")
    private String villageId;
    @Column(column = "villageName")
    private String villageName;
    @Column(column = "startPoint")
    private String startPoint; // 起点
    @Column(column = "endPoint")
    private String endPoint; // 终点
    @Column(column = "length")
    private double length; // 长度，公里
    @Column(column = "parentCode")
    private String parentCode;
    @Column(column = "parents")
    private String parents;
    @Column(column = "linePoints")
    private String linePoints; // 河段线的坐标串
    /**
     * The fields from here down are not stored in the table, so they are empty or zero after a
     * database load but survive a Parcel round trip.
     */
    @Transient
    private String basinName;
    @Transient
    private String riverID;
    @Transient
    private String wkt;
    @Transient
    private String chairmanName;
    @Transient
    private int patrolMarkNum; // 应巡次数
    @Transient
    private int patroledNum; // 已巡次数

    /**
     * Needed for building a reach through the setters; the Parcel constructor is used only through
     * CREATOR.
     */
    public Reach() {
    }

    /**
     * Reads and writes the same field as getReachName/setReachName, so either pair can be used.
     */
    public String getName() {
        return reachName;
    }

    public void setName(String name) {
        this.reachName = name;
    }

    /**
     * Reads and writes reachLevel, the same value as setReachLevel.
     */
    public int getGrade() {
        return reachLevel;
    }

    public void setGrade(int grade) {
        this.reachLevel = grade;
    }

    /**
     * 按级别从高到低（省级在前）排序，同级按名称。
     */
    @Override
    public int compareTo(Reach another) {
        // A lower level number sorts first. For example, level 1 against level 3 gives a negative
        // result, so the province-level reach comes first. Integer.compare avoids subtraction
        // overflow.
        int order = Integer.compare(reachLevel, another.reachLevel);
        // When levels are equal, names decide; a null name is compared as the text "null" instead
        // of throwing.
        return order != 0 ? order : String.valueOf(reachName).compareTo(String.valueOf(another.reachName));
    }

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

    public void setReachLevel(int reachLevel) {
        this.reachLevel = reachLevel;
    }

    public void setRecVer(long recVer) {
        this.recVer = recVer;
    }

    public void setChairman(String chairman) {
        this.chairman = chairman;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public long getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(long regionCode) {
        this.regionCode = regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCountyId(String countyId) {
        this.countyId = countyId;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public void setParents(String parents) {
        this.parents = parents;
    }

    public String getLinePoints() {
        return linePoints;
    }

    public void setLinePoints(String linePoints) {
        this.linePoints = linePoints;
    }

    public void setBasinName(String basinName) {
        this.basinName = basinName;
    }

    public void setRiverID(String riverID) {
        this.riverID = riverID;
    }

    public void setWkt(String wkt) {
        this.wkt = wkt;
    }

    public String getChairmanName() {
        return chairmanName;
    }

    public void setChairmanName(String chairmanName) {
        this.chairmanName = chairmanName;
    }

    public int getPatrolMarkNum() {
        return patrolMarkNum;
    }

    public void setPatrolMarkNum(int patrolMarkNum) {
        this.patrolMarkNum = patrolMarkNum;
    }

    public int getPatroledNum() {
        return patroledNum;
    }

    public void setPatroledNum(int patroledNum) {
        this.patroledNum = patroledNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly: ints, longs and doubles sit
        // between the strings, so a misplaced read would shift every field after it.
        dest.writeString(this.id);
        dest.writeString(this.reachName);
        dest.writeString(this.reachCode);
        dest.writeInt(this.reachLevel);
        dest.writeLong(this.recVer);
        dest.writeString(this.chairman);
        dest.writeString(this.regionId);
        // regionCode is written even though it is not stored in the table, so a parceled reach
        // keeps the numeric code.
        dest.writeLong(this.regionCode);
        dest.writeString(this.regionName);
        dest.writeString(this.provinceId);
        dest.writeString(this.cityId);
        dest.writeString(this.cityName);
        dest.writeString(this.countyId);
        dest.writeString(this.countyName);
        dest.writeString(this.townId);
        dest.writeString(this.townName);
        dest.writeString(this.villageId);
        dest.writeString(this.villageName);
        dest.writeString(this.startPoint);
        dest.writeString(this.endPoint);
        // length is written as a double at this position and read back with readDouble at the same
        // place.
        dest.writeDouble(this.length);
        dest.writeString(this.parentCode);
        dest.writeString(this.parents);
        dest.writeString(this.linePoints);
        dest.writeString(this.basinName);
        dest.writeString(this.riverID);
        dest.writeString(this.wkt);
        dest.writeString(this.chairmanName);
        dest.writeInt(this.patrolMarkNum);
        dest.writeInt(this.patroledNum);
    }

    /**
     * Reads every field back in the order writeToParcel wrote them, including the ones not stored
     * in the table.
     */
    protected Reach(Parcel in) {
        this.id = in.readString();
        this.reachName = in.readString();
        this.reachCode = in.readString();
        this.reachLevel = in.readInt();
        this.recVer = in.readLong();
        this.chairman = in.readString();
        this.regionId = in.readString();
        this.regionCode = in.readLong();
        this.regionName = in.readString();
        this.provinceId = in.readString();
        this.cityId = in.readString();
        this.cityName = in.readString();
        this.countyId = in.readString();
        this.countyName = in.readString();
        this.townId = in.readString();
        this.townName = in.readString();
        this.villageId = in.readString();
        this.villageName = in.readString();
        this.startPoint = in.readString();
        this.endPoint = in.readString();
        this.length = in.readDouble();
        this.parentCode = in.readString();
        this.parents = in.readString();
        this.linePoints = in.readString();
        this.basinName = in.readString();
        this.riverID = in.readString();
        this.wkt = in.readString();
        this.chairmanName = in.readString();
        this.patrolMarkNum = in.readInt();
        this.patroledNum = in.readInt();
    }

    /**
     * Android finds this static field by name to rebuild reaches and arrays of reaches.
     */
    public static final Creator<Reach> CREATOR = new Creator<Reach>() {
        @Override
        public Reach createFromParcel(Parcel source) {
            return new Reach(source);
        }

        @Override
        public Reach[] newArray(int size) {
            return new Reach[size];
        }
    };
}
