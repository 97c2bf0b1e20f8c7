/*
 * Holds a reach name, chairman names as one string and two int levels, and implements Parcelable
 * so Android can copy it between components. writeToParcel and the protected Parcel constructor
 * must agree on field order and types, and CREATOR rebuilds instances from that flattened form.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一河一档 区县 实体类
 */

public class ReachQuality implements Parcelable {

    @Override
    public String toString() {
        // Quotes the two strings but not the ints, so an empty instance prints reachName='null'
        // and reachLevel=0.
        return "ReachQuality{" +
                "reachName='" + reachName + '\'' +
                ", chairmanNames='" + chairmanNames + '\'' +
                ", reachLevel=" + reachLevel +
                ", qualityLevel=" + qualityLevel +
                '}';
    }

    private String reachName;
    /**
     * A single String, not a list, so several names, if present, are whatever single text the
     * setter received.
     */
    private String chairmanNames;
    /**
     * Primitive ints default to 0, so an unset level cannot be told apart from a level of 0.
     */
    private int reachLevel;
    private int qualityLevel;

    public ReachQuality() {
    }

    public String getReachName() {
        return reachName;
    }

    public void setReachName(String reachName) {
        this.reachName = reachName;
    }

    public String getChairmanNames() {
        return chairmanNames;
    }

    public void setChairmanNames(String chairmanNames) {
        this.chairmanNames = chairmanNames;
    }

    public int getReachLevel() {
        return reachLevel;
    }

    public void setReachLevel(int reachLevel) {
        this.reachLevel = reachLevel;
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    public void setQualityLevel(int qualityLevel) {
        this.qualityLevel = qualityLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Two strings, then two ints. The Parcel constructor reads them back in this same order,
        // so any change here must be mirrored there.
        parcel.writeString(reachName);
        parcel.writeString(chairmanNames);
        parcel.writeInt(reachLevel);
        parcel.writeInt(qualityLevel);
    }

    /**
     * A null reachName or chairmanNames written by writeString is read back as null.
     */
    protected ReachQuality(Parcel in) {
        reachName = in.readString();
        chairmanNames = in.readString();
        reachLevel = in.readInt();
        qualityLevel = in.readInt();
    }

    /**
     * Must stay public, static and named CREATOR for Android's Parcel unmarshalling to find it.
     */
    public static final Parcelable.Creator<ReachQuality> CREATOR = new Parcelable.Creator<ReachQuality>() {
        @Override
        public ReachQuality createFromParcel(Parcel in) {
            return new ReachQuality(in);
        }

        @Override
        public ReachQuality[] newArray(int size) {
            // The array's elements start as null.
            return new ReachQuality[size];
        }
    };
}
