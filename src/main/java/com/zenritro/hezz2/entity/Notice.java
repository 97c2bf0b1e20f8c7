/*
 * Holds one notice with its title, content, publish time and status fields, and lets Android pass
 * it between components as a Parcelable. writeToParcel and the protected Parcel constructor must
 * stay in the same order field by field. CREATOR is what Android uses to rebuild the object.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通知公告
 */
public class Notice implements Parcelable {

    private String id;
    private String title;
    private String content;
    private long createTime; // 发布时间，毫秒
    private String source;
    private String status;
    private String userid;
    private String hot;

    /**
     * Lets code build a notice through the setters; the Parcel constructor is used only through
     * CREATOR.
     */
    public Notice() {
    }

    public void setId(String id) {
        this.id = id;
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

    /**
     * Reads 0 if never set, because the field is a primitive long.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.content);
        // The one long sits between the strings; the reader calls readLong at the same position,
        // and a mismatch would shift every later field.
        dest.writeLong(this.createTime);
        dest.writeString(this.source);
        dest.writeString(this.status);
        dest.writeString(this.userid);
        dest.writeString(this.hot);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them: id, title, content,
     * createTime, source, status, userid, hot.
     */
    protected Notice(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.createTime = in.readLong();
        this.source = in.readString();
        this.status = in.readString();
        this.userid = in.readString();
        this.hot = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild notices and arrays of notices.
     */
    public static final Creator<Notice> CREATOR = new Creator<Notice>() {
        @Override
        public Notice createFromParcel(Parcel source) {
            return new Notice(source);
        }

        @Override
        public Notice[] newArray(int size) {
            return new Notice[size];
        }
    };
}
