/*
 * Represents a patrol event in two forms: a row in the local T_EVENT table through the xUtils
 * column annotations, and a Parcelable passed between Android components. Scalar fields map one to
 * one to columns. The image, audio, video and comment lists are marked transient, so the database
 * ignores them and they live only in memory and in parcels. Instances sort newest first by
 * createTime. writeToParcel and the Parcel constructor must list the same fields in the same
 * order.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.List;

/**
 * 事件；本地上报未提交的事件存于 T_EVENT，图片等列表不入库。
 */
@Table(name = "T_EVENT")
public class Event implements Parcelable, Comparable<Event> {

    /**
     * The string id is the primary key and the database does not generate it, so it must be
     * assigned before an event row is saved.
     */
    @Id
    @NoAutoIncrement
    @Column(column = "id")
    private String id;
    @Column(column = "serialNo")
    private String serialNo; // 事件编号
    @Column(column = "typeId")
    private String typeId; // 事件类型id
    @Column(column = "content")
    private String content;
    @Column(column = "address")
    private String address;
    /**
     * Coordinates are primitive doubles, so an event with no location set keeps 0.0 for both
     * rather than null.
     */
    @Column(column = "longitude")
    private double longitude;
    @Column(column = "latitude")
    private double latitude;
    /**
     * Drives compareTo, so this value alone decides an event's position when a list of events is
     * sorted.
     */
    @Column(column = "createTime")
    private long createTime; // 上报时间，毫秒
    @Column(column = "adminRegionID")
    private String adminRegionID;
    @Column(column = "reachID")
    private String reachID;
    @Column(column = "reachName")
    private String reachName;
    @Column(column = "worklogid")
    private String worklogid;
    @Column(column = "patrolid")
    private String patrolid;
    @Column(column = "componentid")
    private String componentid;
    @Column(column = "isAnonymity")
    private boolean isAnonymity; // 匿名上报
    @Column(column = "isExposure")
    private boolean isExposure; // 曝光
    @Column(column = "userId")
    private String userId;
    @Column(column = "reportUser")
    private String reportUser;
    @Column(column = "reportUserId")
    private String reportUserId;
    @Column(column = "type")
    private int type; // 0 本地未上报，1 网络，2 已上报
    @Column(column = "status")
    private String status;
    @Column(column = "eventLevel")
    private String eventLevel;
    /**
     * The initializer applies only to events built with the no-argument constructor; the Parcel
     * constructor overwrites it with whatever string was parcelled, which may be null.
     */
    @Column(column = "istrue")
    private String istrue = "2"; // "1" 属实，"2" 未确定，其余不属实
    @Column(column = "eventresource")
    private String eventresource;
    @Column(column = "eventversion")
    private String eventversion;
    @Column(column = "lastUser")
    private String lastUser;
    @Column(column = "showUrl")
    private String showUrl;
    @Column(column = "simpleflag")
    private int simpleflag;
    /**
     * Transient: the database neither writes nor restores this list, so an event loaded from
     * T_EVENT has no report images until something sets them, though parcels do carry the list.
     */
    @Transient
    private List<String> reportImages;
    @Transient
    private List<String> dealImages;
    @Transient
    private List<String> audios;
    @Transient
    private List<String> videos;
    /**
     * Comments are EventComment objects, so they are parcelled with writeTypedList and read back
     * through EventComment.CREATOR rather than as strings.
     */
    @Transient
    private List<EventComment> comments;

    public Event() {
    }

    /**
     * 按上报时间倒序，新的在前。
     */
    @Override
    public int compareTo(Event another) {
        // The arguments are swapped so later times come first. With this.createTime 200 and
        // another.createTime 100, Long.compare(100, 200) gives -1 and this event sorts ahead.
        // Equal times give 0, and Long.compare avoids the overflow that subtracting two longs
        // could cause.
        return Long.compare(another.createTime, createTime);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getAdminRegionID() {
        return adminRegionID;
    }

    public void setAdminRegionID(String adminRegionID) {
        this.adminRegionID = adminRegionID;
    }

    public String getReachID() {
        return reachID;
    }

    public void setReachID(String reachID) {
        this.reachID = reachID;
    }

    public String getReachName() {
        return reachName;
    }

    public void setReachName(String reachName) {
        this.reachName = reachName;
    }

    public String getWorklogid() {
        return worklogid;
    }

    public void setWorklogid(String worklogid) {
        this.worklogid = worklogid;
    }

    public String getPatrolid() {
        return patrolid;
    }

    public void setPatrolid(String patrolid) {
        this.patrolid = patrolid;
    }

    public String getComponentid() {
        return componentid;
    }

    public void setComponentid(String componentid) {
        this.componentid = componentid;
    }

    public boolean isAnonymity() {
        return isAnonymity;
    }

    public void setIsAnonymity(boolean isAnonymity) {
        this.isAnonymity = isAnonymity;
    }

    public boolean isExposure() {
        return isExposure;
    }

    public void setIsExposure(boolean isExposure) {
        this.isExposure = isExposure;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getReportUser() {
        return reportUser;
    }

    public void setReportUser(String reportUser) {
        this.reportUser = reportUser;
    }

    public String getReportUserId() {
        return reportUserId;
    }

    public void setReportUserId(String reportUserId) {
        this.reportUserId = reportUserId;
    }

    public int getType() {
        return type;
    }

    /**
     * The value is stored as given, with no range check against the 0, 1 and 2 listed on the
     * field.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEventLevel() {
        return eventLevel;
    }

    public void setEventLevel(String eventLevel) {
        this.eventLevel = eventLevel;
    }

    public String getIstrue() {
        return istrue;
    }

    public void setIstrue(String istrue) {
        this.istrue = istrue;
    }

    public void setEventresource(String eventresource) {
        this.eventresource = eventresource;
    }

    public void setEventversion(String eventversion) {
        this.eventversion = eventversion;
    }

    public void setLastUser(String lastUser) {
        this.lastUser = lastUser;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public void setShowUrl(String showUrl) {
        this.showUrl = showUrl;
    }

    public void setSimpleflag(int simpleflag) {
        this.simpleflag = simpleflag;
    }

    public List<String> getReportImages() {
        return reportImages;
    }

    public void setReportImages(List<String> reportImages) {
        this.reportImages = reportImages;
    }

    public List<String> getDealImages() {
        return dealImages;
    }

    public void setDealImages(List<String> dealImages) {
        this.dealImages = dealImages;
    }

    public List<String> getAudios() {
        return audios;
    }

    public void setAudios(List<String> audios) {
        this.audios = audios;
    }

    public List<String> getVideos() {
        return videos;
    }

    public void setVideos(List<String> videos) {
        this.videos = videos;
    }

    public List<EventComment> getComments() {
        return comments;
    }

    public void setComments(List<EventComment> comments) {
        this.comments = comments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout. Each value must be read back by the Parcel constructor
        // at the same position and with the matching type, so a new field has to be added at the
        // same place in both methods.
        dest.writeString(this.id);
        dest.writeString(this.serialNo);
        dest.writeString(this.typeId);
        dest.writeString(this.content);
        dest.writeString(this.address);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeLong(this.createTime);
        dest.writeString(this.adminRegionID);
        dest.writeString(this.reachID);
        dest.writeString(this.reachName);
        dest.writeString(this.worklogid);
        dest.writeString(this.patrolid);
        dest.writeString(this.componentid);
        // Each flag is written as one byte, 1 for true and 0 for false; the reader turns any
        // non-zero byte back into true.
        dest.writeByte(this.isAnonymity ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isExposure ? (byte) 1 : (byte) 0);
        dest.writeString(this.userId);
        dest.writeString(this.reportUser);
        dest.writeString(this.reportUserId);
        dest.writeInt(this.type);
        dest.writeString(this.status);
        dest.writeString(this.eventLevel);
        dest.writeString(this.istrue);
        dest.writeString(this.eventresource);
        dest.writeString(this.eventversion);
        dest.writeString(this.lastUser);
        dest.writeString(this.showUrl);
        dest.writeInt(this.simpleflag);
        // A null list is written as a length of -1 and reads back as null, while an empty list
        // reads back as an empty ArrayList, so null and empty stay distinct across the parcel.
        dest.writeStringList(this.reportImages);
        dest.writeStringList(this.dealImages);
        dest.writeStringList(this.audios);
        dest.writeStringList(this.videos);
        // Each comment is written through its own writeToParcel, and a null comment list
        // round-trips as null, just like the string lists.
        dest.writeTypedList(this.comments);
    }

    /**
     * Rebuilds an event written by writeToParcel, reading each value at the position and with the
     * type it was written; mixing up two neighbouring string reads would silently swap those
     * fields rather than fail.
     */
    protected Event(Parcel in) {
        this.id = in.readString();
        this.serialNo = in.readString();
        this.typeId = in.readString();
        this.content = in.readString();
        this.address = in.readString();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.createTime = in.readLong();
        this.adminRegionID = in.readString();
        this.reachID = in.readString();
        this.reachName = in.readString();
        this.worklogid = in.readString();
        this.patrolid = in.readString();
        this.componentid = in.readString();
        this.isAnonymity = in.readByte() != 0;
        this.isExposure = in.readByte() != 0;
        this.userId = in.readString();
        this.reportUser = in.readString();
        this.reportUserId = in.readString();
        this.type = in.readInt();
        this.status = in.readString();
        this.eventLevel = in.readString();
        this.istrue = in.readString();
        this.eventresource = in.readString();
        this.eventversion = in.readString();
        this.lastUser = in.readString();
        this.showUrl = in.readString();
        this.simpleflag = in.readInt();
        this.reportImages = in.createStringArrayList();
        this.dealImages = in.createStringArrayList();
        this.audios = in.createStringArrayList();
        this.videos = in.createStringArrayList();
        // The element creator must be EventComment.CREATOR, so each comment is rebuilt by
        // EventComment's own Parcel constructor.
        this.comments = in.createTypedArrayList(EventComment.CREATOR);
    }

    /**
     * Android finds this static field by the name CREATOR when it unparcels events, including
     * events held in lists or arrays.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
