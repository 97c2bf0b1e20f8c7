/*
 * Carries a project summary made of an id, a name, a class name, a reach name and two double
 * amounts, and implements Parcelable so Android can pass it between components. writeToParcel and
 * the protected Parcel constructor must handle the six fields in the same order and with the same
 * types. CREATOR is the entry point Android uses to rebuild instances from a Parcel.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一河一档 区县 实体类
 */

public class ProjectForCounty implements Parcelable {

    /**
     * Strings are printed in quotes and the two doubles bare, so an unset instance shows
     * name='null' and investment=0.0.
     */
    @Override
    public String toString() {
        return "ProjectForCounty{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", className='" + className + '\'' +
                ", reachName='" + reachName + '\'' +
                ", totalinvestmen=" + totalinvestment +
                ", investment=" + investment +
                '}';
    }

    private String id;
    private String name;
    private String className;
    private String reachName;
    /**
     * Primitive doubles, so an unset amount reads as 0.0 rather than null and cannot be told apart
     * from a real zero.
     */
    private double totalinvestment;
    private double investment;

    /**
     * Leaves the four strings null and both amounts 0.0.
     */
    public ProjectForCounty() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getReachName() {
        return reachName;
    }

    public void setReachName(String reachName) {
        this.reachName = reachName;
    }

    public double getTotalinvestment() {
        return totalinvestment;
    }

    public void setTotalinvestment(double totalinvestment) {
        this.totalinvestment = totalinvestment;
    }

    public double getInvestment() {
        return investment;
    }

    public void setInvestment(double investment) {
        this.investment = investment;
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order is the wire format: four strings, then two doubles, read back in the same
        // order by the Parcel constructor below. Reordering one side without the other shifts
        // every later value.
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(className);
        parcel.writeString(reachName);
        parcel.writeDouble(totalinvestment);
        parcel.writeDouble(investment);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a null string written there
     * comes back as null.
     */
    protected ProjectForCounty(Parcel in) {
        id = in.readString();
        name = in.readString();
        className = in.readString();
        reachName = in.readString();
        totalinvestment = in.readDouble();
        investment = in.readDouble();
    }

    /**
     * Android finds this public static field by name when unmarshalling, so it must keep the name
     * CREATOR.
     */
    public static final Parcelable.Creator<ProjectForCounty> CREATOR = new Parcelable.Creator<ProjectForCounty>() {
        @Override
        public ProjectForCounty createFromParcel(Parcel in) {
            return new ProjectForCounty(in);
        }

        @Override
        public ProjectForCounty[] newArray(int size) {
            // Returns an array of nulls of the requested length, which are filled later through
            // createFromParcel.
            return new ProjectForCounty[size];
        }
    };
}
