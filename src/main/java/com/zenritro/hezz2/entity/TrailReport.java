/*
 * Quick report attached to a patrol track. It holds a title, text, position, creation time,
 * semicolon-joined image names and the reach and region it concerns. It is stored in T_TRAILREPORT
 * through the xUtils annotations and passed between components as a Parcelable. It links to its
 * track through recordId. Several fields have setters but no getters here: recordId, userId and
 * the reach and region fields. Their values leave the object only through the database mapping and
 * the Parcel.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 巡河轨迹上的随手报
 */
@Table(name = "T_TRAILREPORT")
public class TrailReport implements Parcelable {

    @Id
    @Column(column = "id")
    private int id; // 自增主键，saveBindingId 回填
    @Column(column = "recordId")
    private String recordId; // 所属轨迹记录 id
    @Column(column = "userId")
    private String userId;
    @Column(column = "title")
    private String title;
    @Column(column = "content")
    private String content;
    @Column(column = "lng")
    private double lng;
    @Column(column = "lat")
    private double lat;
    @Column(column = "createtime")
    private long createtime; // 毫秒
    @Column(column = "images")
    private String images; // 图片名，以 ";" 分隔
    @Column(column = "reachId")
    private String reachId;
    @Column(column = "reachName")
    private String reachName;
    @Column(column = "regionId")
    private long regionId;
    @Column(column = "regionName")
    private String regionName;

    public TrailReport() {
    }

    /**
     * Reads 0 until the report has been saved and the generated key written back into this field.
     */
    public int getId() {
        return id;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setReachId(String reachId) {
        this.reachId = reachId;
    }

    public void setReachName(String reachName) {
        this.reachName = reachName;
    }

    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that no file descriptors are among the written values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Thirteen values in a fixed order that TrailReport(Parcel) must mirror. regionId travels
        // as a long between two strings, so reading it with another type would misalign every
        // value after it.
        dest.writeInt(this.id);
        dest.writeString(this.recordId);
        dest.writeString(this.userId);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeDouble(this.lng);
        dest.writeDouble(this.lat);
        dest.writeLong(this.createtime);
        dest.writeString(this.images);
        dest.writeString(this.reachId);
        dest.writeString(this.reachName);
        dest.writeLong(this.regionId);
        dest.writeString(this.regionName);
    }

    protected TrailReport(Parcel in) {
        // Mirrors writeToParcel value for value; a new field must be added at the same position on
        // both sides.
        this.id = in.readInt();
        this.recordId = in.readString();
        this.userId = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.lng = in.readDouble();
        this.lat = in.readDouble();
        this.createtime = in.readLong();
        this.images = in.readString();
        this.reachId = in.readString();
        this.reachName = in.readString();
        this.regionId = in.readLong();
        this.regionName = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field by name to unparcel the type; newArray
     * supports creating typed arrays of it.
     */
    public static final Creator<TrailReport> CREATOR = new Creator<TrailReport>() {
        @Override
        public TrailReport createFromParcel(Parcel source) {
            return new TrailReport(source);
        }

        @Override
        public TrailReport[] newArray(int size) {
            return new TrailReport[size];
        }
    };
}
