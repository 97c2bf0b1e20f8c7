/*
 * Describes one photo attachment. xUtils stores it in T_PHOTOINFO, and it passes between Android
 * components as a Parcelable. create() makes a new local photo with a fresh UUID key.
 * getPhotoName() settles a stable file name once and keeps it. The id fields link the photo to an
 * event, a work log, a patrol or a component. The Bitmap is kept only in memory, and photoName is
 * parceled but never stored in the table.
 */
package com.zenritro.hezz2.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.zenritro.hezz2.util.ToolUtil;

/**
 * 照片附件，存于 T_PHOTOINFO，列与 AudioInfo、VideoInfo 相同。
 */
@Table(name = "T_PHOTOINFO")
public class PhotoInfo implements Parcelable {

    @Id
    @NoAutoIncrement
    @Column(column = "id")
    private String id;
    @Column(column = "name")
    private String accessoryname; // 附件名称
    @Column(column = "longitude")
    private String longitude;
    @Column(column = "latitude")
    private String latitude;
    @Column(column = "time")
    private String createtime; // 拍摄时间
    @Column(column = "url")
    private String accessoryurl; // 本地路径或服务器相对路径
    @Column(column = "flag")
    private String flag; // 所属事件 id
    @Column(column = "worklogid")
    private String worklogid; // 工作日志id
    @Column(column = "patrolid")
    private String patrolid; // 巡查id
    @Column(column = "componentid")
    private String componentid; // 部件id
    @Column(column = "eventid")
    private String eventid; // 事件id
    @Column(column = "type")
    private int type; // 0本地，1网络，2待上传
    @Transient
    private Bitmap image; // 拍照得到的图片，不随 Parcel 传递
    @Transient
    private String photoName; // 照片文件名（不含后缀）

    /**
     * Leaves id null and type 0; use create() when a new local photo needs a key.
     */
    public PhotoInfo() {
    }

    /**
     * 新建一张本地照片，主键为新的 UUID。
     */
    public static PhotoInfo create() {
        PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.setId(ToolUtil.getUUID());
        photoInfo.setType(0);
        return photoInfo;
    }

    /**
     * 照片在缓存目录中的文件名，不含后缀：有主键时用主键，否则首次取用时生成，之后不变。
     */
    public String getPhotoName() {
        // photoName is computed once and cached, so later changes to id do not rename a photo that
        // has already been named.
        if (photoName == null) {
            // Uses the id when it is set, so the file name matches the row key. Otherwise a fresh
            // UUID is used, which then stays fixed for this object.
            photoName = TextUtils.isEmpty(id) ? ToolUtil.getUUID() : id;
        }
        return photoName;
    }

    /**
     * For example, an id of "abc" gives "abc.jpg".
     */
    public String getPhotoNameWithSuffix() {
        return getPhotoName() + ".jpg";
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

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getAccessoryurl() {
        return accessoryurl;
    }

    public void setAccessoryurl(String accessoryurl) {
        this.accessoryurl = accessoryurl;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The Bitmap is neither saved to the database nor written to the Parcel, so a photo rebuilt
     * from either source has a null image.
     */
    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the persisted columns first, then type, then photoName; the Parcel constructor
        // must read them in this same order.
        dest.writeString(this.id);
        dest.writeString(this.accessoryname);
        dest.writeString(this.longitude);
        dest.writeString(this.latitude);
        dest.writeString(this.createtime);
        dest.writeString(this.accessoryurl);
        dest.writeString(this.flag);
        dest.writeString(this.worklogid);
        dest.writeString(this.patrolid);
        dest.writeString(this.componentid);
        dest.writeString(this.eventid);
        dest.writeInt(this.type);
        // photoName goes into the Parcel even though it is not a table column. A photo passed to
        // another component keeps the same file name, including one made from a random UUID.
        dest.writeString(this.photoName);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. The image stays null
     * because it is never parceled.
     */
    protected PhotoInfo(Parcel in) {
        this.id = in.readString();
        this.accessoryname = in.readString();
        this.longitude = in.readString();
        this.latitude = in.readString();
        this.createtime = in.readString();
        this.accessoryurl = in.readString();
        this.flag = in.readString();
        this.worklogid = in.readString();
        this.patrolid = in.readString();
        this.componentid = in.readString();
        this.eventid = in.readString();
        this.type = in.readInt();
        this.photoName = in.readString();
    }

    /**
     * Android finds this static field by name. Photograph also passes it to createTypedArrayList
     * to rebuild its images.
     */
    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel source) {
            return new PhotoInfo(source);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };
}
