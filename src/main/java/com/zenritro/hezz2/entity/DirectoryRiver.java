/*
 * Represents one reach in the river and lake directory by its name and region name, and implements
 * Parcelable so a reach can be passed between Android components.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 河湖名录中的一条河段
 */
public class DirectoryRiver implements Parcelable {

    private String name;
    private String regionName;

    public DirectoryRiver() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // name is written before regionName, and the Parcel constructor reads them in that order;
        // swapping either side would put the region into name.
        dest.writeString(this.name);
        dest.writeString(this.regionName);
    }

    protected DirectoryRiver(Parcel in) {
        this.name = in.readString();
        this.regionName = in.readString();
    }

    public static final Creator<DirectoryRiver> CREATOR = new Creator<DirectoryRiver>() {
        @Override
        public DirectoryRiver createFromParcel(Parcel source) {
            return new DirectoryRiver(source);
        }

        @Override
        public DirectoryRiver[] newArray(int size) {
            return new DirectoryRiver[size];
        }
    };
}
