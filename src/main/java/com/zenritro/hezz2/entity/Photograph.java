/*
 * Holds one snapshot report: region, reach, tag, description, uploader details and the photos
 * attached to it. It can be passed between Android components as a Parcelable. Photos are parceled
 * through PhotoInfo's own CREATOR, so each attached PhotoInfo, including its cached file name, is
 * carried along.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 随手拍
 */
public class Photograph implements Parcelable {

    private String id;
    private String regionId;
    private String regionName;
    private String reachId;
    private String reachName;
    private String tagId;
    private String tagName;
    private String description;
    private String uploadUser;
    private String uploadDate;
    private String userId;
    /**
     * Starts as an empty list, not null, so getImages() can be used at once to add photos.
     */
    private List<PhotoInfo> images = new ArrayList<PhotoInfo>();

    /**
     * Used when building a new report through the setters; the Parcel constructor replaces the
     * images list with the one read back.
     */
    public Photograph() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getReachId() {
        return reachId;
    }

    public void setReachId(String reachId) {
        this.reachId = reachId;
    }

    public void setReachName(String reachName) {
        this.reachName = reachName;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUploadUser(String uploadUser) {
        this.uploadUser = uploadUser;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the live list rather than a copy; there is no setter, so adding or removing photos
     * is done through this list.
     */
    public List<PhotoInfo> getImages() {
        return images;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.regionId);
        dest.writeString(this.regionName);
        dest.writeString(this.reachId);
        dest.writeString(this.reachName);
        dest.writeString(this.tagId);
        dest.writeString(this.tagName);
        dest.writeString(this.description);
        dest.writeString(this.uploadUser);
        dest.writeString(this.uploadDate);
        dest.writeString(this.userId);
        // Writes each PhotoInfo with its own writeToParcel, so changes to PhotoInfo's fields
        // change this report's parceled form as well.
        dest.writeTypedList(this.images);
    }

    /**
     * Reads the strings in the order they were written, then the images last, matching
     * writeToParcel.
     */
    protected Photograph(Parcel in) {
        this.id = in.readString();
        this.regionId = in.readString();
        this.regionName = in.readString();
        this.reachId = in.readString();
        this.reachName = in.readString();
        this.tagId = in.readString();
        this.tagName = in.readString();
        this.description = in.readString();
        this.uploadUser = in.readString();
        this.uploadDate = in.readString();
        this.userId = in.readString();
        // Replaces the list set at construction with a new list rebuilt through PhotoInfo.CREATOR.
        this.images = in.createTypedArrayList(PhotoInfo.CREATOR);
    }

    /**
     * Android finds this static field by name to rebuild reports and arrays of reports.
     */
    public static final Creator<Photograph> CREATOR = new Creator<Photograph>() {
        @Override
        public Photograph createFromParcel(Parcel source) {
            return new Photograph(source);
        }

        @Override
        public Photograph[] newArray(int size) {
            return new Photograph[size];
        }
    };
}
