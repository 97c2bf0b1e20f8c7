/*
 * Describes one video attachment. It is mapped to table T_VIDEOINFO through xUtils annotations and
 * passed between Android components as a Parcelable. The create() factory gives a new instance an
 * id from ToolUtil.getUUID() and type TYPE_LOCAL. The Parcel constructor and writeToParcel must
 * keep the same field order, because Parcel data carries no field names.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.zenritro.hezz2.util.ToolUtil;

@Table(name = "T_VIDEOINFO")
public class VideoInfo implements Parcelable {

    /**
     * These are the values for type. Of them, only TYPE_LOCAL is applied in this class, by
     * create().
     */
    public static final int TYPE_LOCAL = 0;
    public static final int TTYPE_NET = 1;
    public static final int TYPE_UPLOAD = 2;

    @Id
    @Column(column = "id")
    @NoAutoIncrement
    private String id;
    /**
     * Some column names differ from their field names (name, url, filetype). Renaming such a field
     * leaves the table unchanged, while editing a column string changes the schema.
     */
    @Column(column = "name")
    private String accessoryname;
    @Column(column = "longitude")
    private String longitude;
    @Column(column = "latitude")
    private String latitude;
    /**
     * Stored as a long with no unit given in this class.
     */
    @Column(column = "time")
    private long time;
    @Column(column = "url")
    private String accessoryurl;
    @Column(column = "flag")
    private String flag;
    @Column(column = "worklogid")
    private String worklogid;
    @Column(column = "patrolid")
    private String patrolid;
    @Column(column = "componentid")
    private String componentid;
    @Column(column = "eventid")
    private String eventid;
    @Column(column = "type")
    private int type;//视频类型，0本地，1网络
    @Column(column = "filetype")
    private int accessorytyppe;//视频文件类型

    public VideoInfo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: four strings, the long time,
     * six more strings, then the two ints. Any change on one side must be mirrored on the other,
     * or every later field is read from the wrong position.
     */
    protected VideoInfo(Parcel in) {
        id = in.readString();
        accessoryname = in.readString();
        longitude = in.readString();
        latitude = in.readString();
        time = in.readLong();
        accessoryurl = in.readString();
        flag = in.readString();
        worklogid = in.readString();
        patrolid = in.readString();
        componentid = in.readString();
        eventid = in.readString();
        type = in.readInt();
        accessorytyppe = in.readInt();
    }

    /**
     * Write order must match the Parcel constructor above; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(accessoryname);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeLong(time);
        dest.writeString(accessoryurl);
        dest.writeString(flag);
        dest.writeString(worklogid);
        dest.writeString(patrolid);
        dest.writeString(componentid);
        dest.writeString(eventid);
        dest.writeInt(type);
        dest.writeInt(accessorytyppe);
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static CREATOR that Android uses to rebuild single instances and arrays from a Parcel;
     * newArray returns an array of nulls of the given size.
     */
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    /**
     * Sets only id and type; every other field stays null or 0 until its setter runs.
     */
    public static VideoInfo create() {
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setId(ToolUtil.getUUID());
        videoInfo.setType(TYPE_LOCAL);
        return videoInfo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccessoryname() {
        return accessoryname;
    }

    public void setAccessoryname(String accessoryname) {
        this.accessoryname = accessoryname;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAccessoryurl() {
        return accessoryurl;
    }

    public void setAccessoryurl(String accessoryurl) {
        this.accessoryurl = accessoryurl;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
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

    public String getEventid() {
        return eventid;
    }

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAccessorytyppe() {
        return accessorytyppe;
    }

    public void setAccessorytyppe(int accessorytyppe) {
        this.accessorytyppe = accessorytyppe;
    }
}
