/*
 * Holds one patrol log in three forms: a T_DAILY row through the xUtils annotations, an in-memory
 * object with its related lists, and a Parcel for passing between components. Only the annotated
 * columns reach the row, and the Transient lists are filled and stored elsewhere. Check items
 * bridge the forms: toCheckitemList rebuilds the list from the checkitems JSON, and toJson writes
 * the list back. The row stores only that string, so toJson must run before saving whenever the
 * list has changed. The parcel carries both the string and the list.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.zenritro.hezz2.util.DataHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡河日志，本地草稿存于 T_DAILY。
 * 列表字段不入库：排口、照片、事件、轨迹各有自己的表，检查项以 checkitems 的 JSON 保存。
 */
@Table(name = "T_DAILY")
public class Daily implements Parcelable {

    /**
     * The caller supplies this key; it is never generated, so each log needs a unique id before it
     * is saved.
     */
    @Id
    @NoAutoIncrement
    @Column(column = "id")
    private String id;
    @Column(column = "userId")
    private String userId;
    @Column(column = "title")
    private String title;
    @Column(column = "content")
    private String content;
    @Column(column = "logDate")
    private String logDate; // 日志日期，如 2017年05月27日
    /**
     * The only time kept as a number. logDate, startTime and endTime are text in their own
     * formats, so ordering logs by time is simplest on this field.
     */
    @Column(column = "createDate")
    private long createDate; // 创建时间，毫秒
    @Column(column = "imgStr")
    private String imgStr;
    @Column(column = "delayFlag")
    private int delayFlag; // 1 为补录
    @Column(column = "commentFlag")
    private int commentFlag; // 1 为有批注
    /**
     * The Java names reachid and reachname differ from their column names reachsId and reachName,
     * so hand-written SQL on T_DAILY must use the column names.
     */
    @Column(column = "reachsId")
    private String reachid; // 河段id
    @Column(column = "reachName")
    private String reachname;
    @Column(column = "reachlength")
    private double reachlength;
    @Column(column = "beginpoint")
    private String beginpoint;
    @Column(column = "endpoint")
    private String endpoint;
    @Column(column = "weather")
    private String weather;
    @Column(column = "checkitems")
    private String checkitems; // 检查项 JSON，与 checkitemList 互转
    /**
     * Distance is metres in a double and duration is milliseconds in an int. An int holds up to
     * 2147483647 ms, about 24.8 days.
     */
    @Column(column = "distancetotal")
    private double distancetotal; // 巡河里程，米
    @Column(column = "durationtotal")
    private int durationtotal; // 巡河时长，毫秒
    @Column(column = "startTime")
    private String startTime; // yyyy-MM-dd HH:mm:ss
    @Column(column = "endTime")
    private String endTime;
    /**
     * patrolstate is a text label while state and type are numeric codes. The three are
     * independent fields, so a caller that changes one must set the others itself.
     */
    @Column(column = "patrolstate")
    private String patrolstate; // 巡河中、未上传、已上传
    @Column(column = "state")
    private int state; // 2 为已提交
    @Column(column = "type")
    private int type; // 1 本地草稿，2 已提交待上传附件
    @Column(column = "audioUrl")
    private String audioUrl;
    @Column(column = "videoUrl")
    private String videoUrl;
    /**
     * Stored as a string flag and only writable here; no getter exposes it.
     */
    @Column(column = "isSupervisor")
    private String isSupervisor; // "Y" 为督查日志
    /**
     * The xUtils table mapping skips Transient fields. After a row is loaded, images, reachs and
     * comments are therefore null, and the other lists are empty until code fills them.
     */
    @Transient
    private List<String> images; // 图片名
    @Transient
    private List<String> reachs; // 河段名
    @Transient
    private List<DailyComment> comments;
    /**
     * Starts as an empty list so code can add to it without a null check. toCheckitemList refills
     * this same object instead of replacing it.
     */
    @Transient
    private ArrayList<Checkitem> checkitemList = new ArrayList<Checkitem>();
    @Transient
    private ArrayList<Outfall> outfalls = new ArrayList<Outfall>();
    @Transient
    private ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
    /**
     * reachEvents and dailyEvents hold the same Event type but separate sets: events already on
     * the reach, and events this log reported. Adding an event to the wrong list mixes the two.
     */
    @Transient
    private ArrayList<Event> reachEvents = new ArrayList<Event>(); // 河段上的事件
    @Transient
    private ArrayList<Event> dailyEvents = new ArrayList<Event>(); // 本日志上报的事件
    @Transient
    private ArrayList<TrailRecord> trailRecords = new ArrayList<TrailRecord>();

    /**
     * A no-argument constructor for reflection-based creation, such as when a row is read from
     * T_DAILY. The lists keep their initial values.
     */
    public Daily() {
    }

    /**
     * 由 checkitems 的 JSON 重建 checkitemList，沿用同一个列表对象。
     */
    public void toCheckitemList() {
        // The list is cleared first, so it mirrors the JSON exactly. An empty or null checkitems
        // string, or one that DataHelper turns into null, leaves the list empty rather than
        // keeping stale items. Because the object is reused, any code holding a reference sees the
        // new contents.
        checkitemList.clear();
        if (!TextUtils.isEmpty(checkitems)) {
            ArrayList<Checkitem> list = DataHelper.jsonToCheckitems(checkitems);
            if (list != null) {
                checkitemList.addAll(list);
            }
        }
    }

    /**
     * 把 checkitemList 写回 checkitems，保存或上传前调用。
     */
    public void toJson() {
        // Overwrites checkitems even when the list is empty, so whatever DataHelper makes of an
        // empty list replaces the earlier JSON.
        checkitems = DataHelper.checkitemsToJson(checkitemList);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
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

    public String getLogDate() {
        return logDate;
    }

    public void setLogDate(String logDate) {
        this.logDate = logDate;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getImgStr() {
        return imgStr;
    }

    public void setImgStr(String imgStr) {
        this.imgStr = imgStr;
    }

    public int getDelayFlag() {
        return delayFlag;
    }

    public void setDelayFlag(int delayFlag) {
        this.delayFlag = delayFlag;
    }

    public int getCommentFlag() {
        return commentFlag;
    }

    public void setCommentFlag(int commentFlag) {
        this.commentFlag = commentFlag;
    }

    public String getReachid() {
        return reachid;
    }

    public void setReachid(String reachid) {
        this.reachid = reachid;
    }

    public String getReachname() {
        return reachname;
    }

    public void setReachname(String reachname) {
        this.reachname = reachname;
    }

    public double getReachlength() {
        return reachlength;
    }

    public void setReachlength(double reachlength) {
        this.reachlength = reachlength;
    }

    public String getBeginpoint() {
        return beginpoint;
    }

    public void setBeginpoint(String beginpoint) {
        this.beginpoint = beginpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getCheckitems() {
        return checkitems;
    }

    public void setCheckitems(String checkitems) {
        this.checkitems = checkitems;
    }

    public double getDistancetotal() {
        return distancetotal;
    }

    public void setDistancetotal(double distancetotal) {
        this.distancetotal = distancetotal;
    }

    public int getDurationtotal() {
        return durationtotal;
    }

    public void setDurationtotal(int durationtotal) {
        this.durationtotal = durationtotal;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getPatrolstate() {
        return patrolstate;
    }

    public void setPatrolstate(String patrolstate) {
        this.patrolstate = patrolstate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    /**
     * videoUrl has no setter, so only the Parcel constructor or the column mapping gives it a
     * value.
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<String> getReachs() {
        return reachs;
    }

    public void setReachs(List<String> reachs) {
        this.reachs = reachs;
    }

    public List<DailyComment> getComments() {
        return comments;
    }

    public void setComments(List<DailyComment> comments) {
        this.comments = comments;
    }

    /**
     * Returns the live list, not a copy. Edits made through it change this log at once but reach
     * the checkitems column only after toJson.
     */
    public ArrayList<Checkitem> getCheckitemList() {
        return checkitemList;
    }

    /**
     * These getters return the live lists and there are no setters, so callers fill and edit the
     * lists in place.
     */
    public ArrayList<Outfall> getOutfalls() {
        return outfalls;
    }

    public ArrayList<PhotoInfo> getPhotos() {
        return photos;
    }

    public ArrayList<Event> getReachEvents() {
        return reachEvents;
    }

    public ArrayList<Event> getDailyEvents() {
        return dailyEvents;
    }

    public ArrayList<TrailRecord> getTrailRecords() {
        return trailRecords;
    }

    public void setIsSupervisor(String isSupervisor) {
        this.isSupervisor = isSupervisor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the column fields first, then the two string lists, then the typed lists. The Parcel
     * constructor reads in this exact order, so a new field must go at the same position on both
     * sides, or every later field shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.userId);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.logDate);
        dest.writeLong(this.createDate);
        dest.writeString(this.imgStr);
        dest.writeInt(this.delayFlag);
        dest.writeInt(this.commentFlag);
        dest.writeString(this.reachid);
        dest.writeString(this.reachname);
        dest.writeDouble(this.reachlength);
        dest.writeString(this.beginpoint);
        dest.writeString(this.endpoint);
        dest.writeString(this.weather);
        dest.writeString(this.checkitems);
        dest.writeDouble(this.distancetotal);
        dest.writeInt(this.durationtotal);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.patrolstate);
        dest.writeInt(this.state);
        dest.writeInt(this.type);
        dest.writeString(this.audioUrl);
        dest.writeString(this.videoUrl);
        dest.writeString(this.isSupervisor);
        dest.writeStringList(this.images);
        dest.writeStringList(this.reachs);
        // writeTypedList relies on each element type being Parcelable. A null list is written as a
        // marker and is read back as null.
        dest.writeTypedList(this.comments);
        dest.writeTypedList(this.checkitemList);
        dest.writeTypedList(this.outfalls);
        dest.writeTypedList(this.photos);
        dest.writeTypedList(this.reachEvents);
        dest.writeTypedList(this.dailyEvents);
        dest.writeTypedList(this.trailRecords);
    }

    /**
     * Mirrors writeToParcel step for step, so both methods must change together.
     */
    protected Daily(Parcel in) {
        this.id = in.readString();
        this.userId = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.logDate = in.readString();
        this.createDate = in.readLong();
        this.imgStr = in.readString();
        this.delayFlag = in.readInt();
        this.commentFlag = in.readInt();
        this.reachid = in.readString();
        this.reachname = in.readString();
        this.reachlength = in.readDouble();
        this.beginpoint = in.readString();
        this.endpoint = in.readString();
        this.weather = in.readString();
        this.checkitems = in.readString();
        this.distancetotal = in.readDouble();
        this.durationtotal = in.readInt();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.patrolstate = in.readString();
        this.state = in.readInt();
        this.type = in.readInt();
        this.audioUrl = in.readString();
        this.videoUrl = in.readString();
        this.isSupervisor = in.readString();
        // images, reachs and comments start out null and come back null if they were never set.
        // The lists that start out empty are replaced here by new lists holding the parcelled
        // items.
        this.images = in.createStringArrayList();
        this.reachs = in.createStringArrayList();
        this.comments = in.createTypedArrayList(DailyComment.CREATOR);
        // The rebuilt Daily gets a new checkitemList filled straight from the parcel. The
        // checkitems string read above is not parsed again, so list and string match only if
        // toJson ran before writing.
        this.checkitemList = in.createTypedArrayList(Checkitem.CREATOR);
        this.outfalls = in.createTypedArrayList(Outfall.CREATOR);
        this.photos = in.createTypedArrayList(PhotoInfo.CREATOR);
        this.reachEvents = in.createTypedArrayList(Event.CREATOR);
        this.dailyEvents = in.createTypedArrayList(Event.CREATOR);
        this.trailRecords = in.createTypedArrayList(TrailRecord.CREATOR);
    }

    /**
     * Android looks up this static CREATOR by name to rebuild a Daily. The nested DailyComment,
     * Checkitem, Outfall, PhotoInfo, Event and TrailRecord lists are rebuilt through their own
     * CREATORs.
     */
    public static final Creator<Daily> CREATOR = new Creator<Daily>() {
        @Override
        public Daily createFromParcel(Parcel source) {
            return new Daily(source);
        }

        @Override
        public Daily[] newArray(int size) {
            return new Daily[size];
        }
    };
}
