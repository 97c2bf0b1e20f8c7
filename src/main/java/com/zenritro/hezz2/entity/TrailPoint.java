/*
 * One collected track point, mapped by the xUtils DbUtils annotations to T_TRAILPOINT and passed
 * between Android components as a Parcelable. Points belong to a track through recordId and keep
 * their collection order through the auto-increment id. The public no-arg constructor lets the ORM
 * build rows reflectively. The protected Parcel constructor and CREATOR rebuild a point from a
 * Parcel written by writeToParcel, so the two must stay in step.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 轨迹点，存于 t_trailpoint
 */
@Table(name = "T_TRAILPOINT")
public class TrailPoint implements Parcelable {

    @Id
    @Column(column = "id")
    private int id; // 自增主键，即采集顺序
    @Column(column = "recordId")
    private String recordId; // 所属轨迹记录 id
    @Column(column = "userId")
    private String userId;
    @Column(column = "lng")
    private double lng;
    @Column(column = "lat")
    private double lat;
    @Column(column = "collectTime")
    private long collectTime; // 采集时间，毫秒
    @Column(column = "bearing")
    private float bearing; // 方向角

    public TrailPoint() {
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that no file descriptors are among the written values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel stores no field names, only values in sequence, so this order must match the
        // reads in TrailPoint(Parcel) exactly. Adding or reordering a field on one side only would
        // shift every later value.
        dest.writeInt(this.id);
        dest.writeString(this.recordId);
        dest.writeString(this.userId);
        dest.writeDouble(this.lng);
        dest.writeDouble(this.lat);
        dest.writeLong(this.collectTime);
        dest.writeFloat(this.bearing);
    }

    protected TrailPoint(Parcel in) {
        // Reads in the same order writeToParcel wrote: int id, two strings, two doubles, a long,
        // then a float.
        this.id = in.readInt();
        this.recordId = in.readString();
        this.userId = in.readString();
        this.lng = in.readDouble();
        this.lat = in.readDouble();
        this.collectTime = in.readLong();
        this.bearing = in.readFloat();
    }

    /**
     * Android looks up this public static CREATOR field by name to unparcel the type; newArray
     * supports creating typed arrays of it.
     */
    public static final Creator<TrailPoint> CREATOR = new Creator<TrailPoint>() {
        @Override
        public TrailPoint createFromParcel(Parcel source) {
            return new TrailPoint(source);
        }

        @Override
        public TrailPoint[] newArray(int size) {
            return new TrailPoint[size];
        }
    };
}
