/*
 * Carries one meeting member (id, name and phone) so Android can pass it between components as a
 * Parcelable. The three fields are written by writeToParcel and read back by the protected Parcel
 * constructor in the same order. CREATOR connects the two when a Parcel is turned back into
 * objects.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会议成员
 */
public class MemberInfo implements Parcelable {

    private String memberid; // 用户id
    private String name;
    private String cellphone;

    /**
     * Needed alongside the Parcel constructor so that code can create an empty member and fill it
     * through the setters.
     */
    public MemberInfo() {
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is memberid, name, cellphone, and the Parcel constructor must read in
        // that same order; adding a field means inserting it at the same position in both places.
        dest.writeString(this.memberid);
        dest.writeString(this.name);
        dest.writeString(this.cellphone);
    }

    protected MemberInfo(Parcel in) {
        this.memberid = in.readString();
        this.name = in.readString();
        this.cellphone = in.readString();
    }

    /**
     * Android's parceling looks up this static field by name to rebuild single MemberInfo objects
     * and arrays of them.
     */
    public static final Creator<MemberInfo> CREATOR = new Creator<MemberInfo>() {
        @Override
        public MemberInfo createFromParcel(Parcel source) {
            return new MemberInfo(source);
        }

        @Override
        public MemberInfo[] newArray(int size) {
            return new MemberInfo[size];
        }
    };
}
