/*
 * Holds one step of an event's handling as seven strings, moves between Android components as a
 * Parcelable, and orders itself by finaltime when sorted. The CREATOR reads the fields back in the
 * same order writeToParcel writes them, filling a fresh instance made with the implicit no-arg
 * constructor.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class EventTache implements Parcelable, Comparable<EventTache> {

    private String recID;
    private String status;
    private String content;
    private String finaltime;
    private String handlerdept;
    private String handler;
    private String begintime;

    /**
     * Writes all seven strings in declaration order; the CREATOR must read them back in this same
     * order, since the parcel carries no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.recID);
        dest.writeString(this.status);
        dest.writeString(this.content);
        dest.writeString(this.finaltime);
        dest.writeString(this.handlerdept);
        dest.writeString(this.handler);
        dest.writeString(this.begintime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds an instance straight from the stream without a Parcel constructor; it can assign
     * the private fields because it is nested inside the class.
     */
    public static final Creator<EventTache> CREATOR = new Creator<EventTache>() {
        @Override
        public EventTache createFromParcel(Parcel source) {
            EventTache blogContent = new EventTache();
            blogContent.recID = source.readString();
            blogContent.status = source.readString();
            blogContent.content = source.readString();
            blogContent.finaltime = source.readString();
            blogContent.handlerdept = source.readString();
            blogContent.handler = source.readString();
            blogContent.begintime = source.readString();

            return blogContent;
        }

        @Override
        public EventTache[] newArray(int size) {
            return new EventTache[size];
        }
    };


    public String getRecID() {
        return recID;
    }

    public void setRecID(String recID) {
        this.recID = recID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFinaltime() {
        return finaltime;
    }

    public void setFinaltime(String finaltime) {
        this.finaltime = finaltime;
    }

    public String getHandlerdept() {
        return handlerdept;
    }

    public void setHandlerdept(String handlerdept) {
        this.handlerdept = handlerdept;
    }

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    /**
     * Sorts by finaltime in descending string order: for "b" and "a", "b".compareTo("a") is
     * positive and negated to negative, so "b" comes first. The null check on the other object
     * runs first and returns 1 whatever this finaltime is, and a null finaltime here otherwise
     * returns -1, so null times tend to sort to the front. Strings compare character by character,
     * so this order matches time order only when all times share one fixed-width format.
     */
    @Override
    public int compareTo(EventTache another) {
        if (another.finaltime == null) {
            return 1;
        } else if (finaltime == null) {
            return -1;
        } else {
            return -finaltime.compareTo(another.finaltime);
        }
    }


}
