/*
 * Holds one annotation on a daily log: who wrote it, its text, its times and any reply, all kept
 * as strings. It implements Parcelable so it can be passed between Android components.
 * writeToParcel writes the eight fields in one fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 日志批注
 */
public class DailyComment implements Parcelable {

    private String id;
    private String chairman; // 批注人id
    private String chairmanName; // 批注人
    private String content;
    private String commentTime;
    private String createdate;
    private String result; // 回复
    private String resultTime;

    public DailyComment() {
    }

    /**
     * v1 的批注列表用这个名字取批注人，与 getChairmanName 是同一个值。
     */
    public String getChairManName() {
        // Returns the same chairmanName field as getChairmanName, so a value set through
        // setChairmanName or read from a parcel shows up in both getters.
        return chairmanName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setChairman(String chairman) {
        this.chairman = chairman;
    }

    public String getChairmanName() {
        return chairmanName;
    }

    public void setChairmanName(String chairmanName) {
        this.chairmanName = chairmanName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setResultTime(String resultTime) {
        this.resultTime = resultTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout. The Parcel constructor must read id, chairman,
        // chairmanName, content, commentTime, createdate, result and resultTime in exactly this
        // sequence, or each field would receive its neighbour's value.
        dest.writeString(this.id);
        dest.writeString(this.chairman);
        dest.writeString(this.chairmanName);
        dest.writeString(this.content);
        dest.writeString(this.commentTime);
        dest.writeString(this.createdate);
        dest.writeString(this.result);
        dest.writeString(this.resultTime);
    }

    /**
     * Rebuilds an annotation from a parcel written by writeToParcel; a null string written there
     * reads back as null, so unset fields survive the round trip unchanged.
     */
    protected DailyComment(Parcel in) {
        this.id = in.readString();
        this.chairman = in.readString();
        this.chairmanName = in.readString();
        this.content = in.readString();
        this.commentTime = in.readString();
        this.createdate = in.readString();
        this.result = in.readString();
        this.resultTime = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild single annotations, and arrays
     * of them, from a parcel.
     */
    public static final Creator<DailyComment> CREATOR = new Creator<DailyComment>() {
        @Override
        public DailyComment createFromParcel(Parcel source) {
            return new DailyComment(source);
        }

        @Override
        public DailyComment[] newArray(int size) {
            return new DailyComment[size];
        }
    };
}
