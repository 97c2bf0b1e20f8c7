/*
 * Holds one instruction left on an event: the author's id and name, the time, the text, the
 * department and tacheId, all as strings. It is Parcelable so it can travel inside an Event's
 * comment list. Event writes that list with writeTypedList and reads it back with this class's
 * CREATOR.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 事件批示
 */
public class EventComment implements Parcelable {

    private String userId;
    private String username;
    private String time; // 批示时间
    private String content;
    private String dept;
    private String tacheId;

    public EventComment() {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public void setTacheId(String tacheId) {
        this.tacheId = tacheId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these six strings back in this same order. If one side
        // gains or loses a field, every later value in the parcel is read from the wrong position,
        // including later comments in an Event's list.
        dest.writeString(this.userId);
        dest.writeString(this.username);
        dest.writeString(this.time);
        dest.writeString(this.content);
        dest.writeString(this.dept);
        dest.writeString(this.tacheId);
    }

    protected EventComment(Parcel in) {
        this.userId = in.readString();
        this.username = in.readString();
        this.time = in.readString();
        this.content = in.readString();
        this.dept = in.readString();
        this.tacheId = in.readString();
    }

    public static final Creator<EventComment> CREATOR = new Creator<EventComment>() {
        @Override
        public EventComment createFromParcel(Parcel source) {
            return new EventComment(source);
        }

        @Override
        public EventComment[] newArray(int size) {
            return new EventComment[size];
        }
    };
}
