/*
 * Stores one recorded patrol track: start and end coordinates and times, line length, distance,
 * duration, an update flag and time, and links to a user, a server record, a reach and a work log.
 * Each field except the point list maps to a column of T_TRAILRECORD through xUtils annotations;
 * the point list lives only in memory and in parcels. Parcelable support lets records pass between
 * Android components: writeToParcel and the private Parcel constructor must handle fields in
 * exactly the same order, and CREATOR is the entry point the platform uses to rebuild instances.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.ArrayList;
import java.util.List;

@Table(name = "T_TRAILRECORD")
public class TrailRecord implements Parcelable {

    /**
     * Primary key with no auto-increment, so the id must be assigned before saving; two records
     * with the same id address the same row.
     */
    @Id
    @NoAutoIncrement
    @Column(column = "id")
    private String id;
    @Column(column = "reachid")
    private String reachid;
    @Column(column = "startLng")
    private double startLng;
    @Column(column = "startLat")
    private double startLat;
    @Column(column = "startTime")
    private long startTime;
    @Column(column = "endLng")
    private double endLng;
    @Column(column = "endLat")
    private double endLat;
    @Column(column = "endTime")
    private long endTime;
    @Column(column = "lineLength")
    private double lineLength;
    @Column(column = "isUpdate")
    private boolean isUpdate;
    @Column(column = "updateTime")
    private long updateTime;
    @Column(column = "userId")
    private String userId;
    @Column(column = "serverId")
    private String serverId;
    @Column(column = "workLogId")
    private String workLogId;//对应inspectLog_.id
    @Column(column = "beginPoint")
    private String beginPoint;
    @Column(column = "endPoint")
    private String endPoint;
    @Column(column = "distance")
    private double distance;
    @Column(column = "duration")
    private int duration;
    @Transient
    private List<TrailPoint> points;

    public String getReachid() {
        return reachid;
    }

    public void setReachid(String reachid) {
        this.reachid = reachid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getStartLng() {
        return startLng;
    }

    public void setStartLng(double startLng) {
        this.startLng = startLng;
    }

    public double getStartLat() {
        return startLat;
    }

    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public double getEndLng() {
        return endLng;
    }

    public void setEndLng(double endLng) {
        this.endLng = endLng;
    }

    public double getEndLat() {
        return endLat;
    }

    public void setEndLat(double endLat) {
        this.endLat = endLat;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public double getLineLength() {
        return lineLength;
    }

    public void setLineLength(double lineLength) {
        this.lineLength = lineLength;
    }

    /**
     * The getter is isUpdate() but the setter is setIsUpdate(), so bean introspection sees them as
     * two properties, update and isUpdate.
     */
    public boolean isUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getWorkLogId() {
        return workLogId;
    }

    public void setWorkLogId(String workLogId) {
        this.workLogId = workLogId;
    }

    public String getBeginPoint() {
        return beginPoint;
    }

    public void setBeginPoint(String beginPoint) {
        this.beginPoint = beginPoint;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Returns the internal list itself, or null if none was set, so changes made by the caller
     * change this record's points.
     */
    public List<TrailPoint> getPoints() {
        return points;
    }

    /**
     * Copies the elements into a list owned by this record, creating it on first use, so later
     * edits to the argument do not reach the record. A null argument makes addAll throw a
     * NullPointerException after any old points have already been cleared.
     */
    public void setPoints(List<TrailPoint> list) {
        if(points==null){
            points = new ArrayList<>();
        }
        points.clear();
        points.addAll(list);
    }

    /**
     * 0 signals that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel format: the Parcel constructor reads the same order, so
        // adding or moving a field means changing both together, or every later value is read from
        // the wrong bytes.
        dest.writeString(this.id);
        dest.writeDouble(this.startLng);
        dest.writeDouble(this.startLat);
        dest.writeLong(this.startTime);
        dest.writeDouble(this.endLng);
        dest.writeDouble(this.endLat);
        dest.writeLong(this.endTime);
        dest.writeDouble(this.lineLength);
        // The flag is written as byte 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte(this.isUpdate ? (byte) 1 : (byte) 0);
        dest.writeLong(this.updateTime);
        dest.writeString(this.userId);
        dest.writeString(this.serverId);
        dest.writeString(this.beginPoint);
        dest.writeString(this.endPoint);
        dest.writeString(this.workLogId);
        dest.writeDouble(this.distance);
        dest.writeInt(this.duration);
        // Each TrailPoint writes itself through its own Parcelable code; a null list is written as
        // a marker that createTypedArrayList turns back into null.
        dest.writeTypedList(this.points);
        // reachid comes last, after the point list, and the constructor reads it in that same
        // final place.
        dest.writeString(this.reachid);
    }

    public TrailRecord() {
    }

    /**
     * Private, so parcels are turned into records only through CREATOR; each read must match
     * writeToParcel one for one.
     */
    private TrailRecord(Parcel in) {
        this.id = in.readString();
        this.startLng = in.readDouble();
        this.startLat = in.readDouble();
        this.startTime = in.readLong();
        this.endLng = in.readDouble();
        this.endLat = in.readDouble();
        this.endTime = in.readLong();
        this.lineLength = in.readDouble();
        this.isUpdate = in.readByte() != 0;
        this.updateTime = in.readLong();
        this.userId = in.readString();
        this.serverId = in.readString();
        this.beginPoint = in.readString();
        this.endPoint = in.readString();
        this.workLogId = in.readString();
        this.distance = in.readDouble();
        this.duration = in.readInt();
        // Builds a new ArrayList of points with TrailPoint.CREATOR, which setPoints can later
        // clear and refill.
        this.points = in.createTypedArrayList(TrailPoint.CREATOR);
        this.reachid = in.readString();
    }

    /**
     * The platform finds this static CREATOR field by name when unparcelling; newArray supplies
     * typed arrays of the requested size.
     */
    public static final Creator<TrailRecord> CREATOR = new Creator<TrailRecord>() {
        @Override
        public TrailRecord createFromParcel(Parcel source) {
            return new TrailRecord(source);
        }

        @Override
        public TrailRecord[] newArray(int size) {
            return new TrailRecord[size];
        }
    };
}
