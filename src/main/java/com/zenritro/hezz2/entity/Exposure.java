/*
 * Represents one public report on the exposure board. It covers the report itself (time, text,
 * images, address), its closing (time, result, images), and its status, evaluation and
 * satisfaction. It implements Parcelable so an entry can be handed to another Android component
 * intact. writeToParcel and the Parcel constructor share one fixed field order, with times as
 * longs, lists as string lists and everything else as strings.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 曝光台（公众举报）条目
 */
public class Exposure implements Parcelable {

    private String recID;
    private String serialNo;
    private long reportTime; // 举报时间，毫秒
    private String content;
    /**
     * May be null; the parcel keeps a null list null and an empty list empty.
     */
    private List<String> reportImages;
    private String reportAddress;
    /**
     * Being a primitive, closeTime cannot be null, so an entry built with the no-argument
     * constructor and never given a close time reads as not closed.
     */
    private long closeTime; // 结案时间，毫秒，0 表示未结案
    private String closeResult;
    private List<String> closeImages;
    private String status;
    private String evaluation;
    private String satisfaction;

    public Exposure() {
    }

    public void setRecID(String recID) {
        this.recID = recID;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public long getReportTime() {
        return reportTime;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getReportImages() {
        return reportImages;
    }

    public void setReportImages(List<String> reportImages) {
        this.reportImages = reportImages;
    }

    public String getReportAddress() {
        return reportAddress;
    }

    public void setReportAddress(String reportAddress) {
        this.reportAddress = reportAddress;
    }

    public long getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public String getCloseResult() {
        return closeResult;
    }

    public void setCloseResult(String closeResult) {
        this.closeResult = closeResult;
    }

    public List<String> getCloseImages() {
        return closeImages;
    }

    public void setCloseImages(List<String> closeImages) {
        this.closeImages = closeImages;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public String getSatisfaction() {
        return satisfaction;
    }

    public void setSatisfaction(String satisfaction) {
        this.satisfaction = satisfaction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads this exact sequence: recID, serialNo, reportTime, content,
        // reportImages, reportAddress, closeTime, closeResult, closeImages, status, evaluation,
        // satisfaction. A long and a string take different shapes in the parcel, so one misplaced
        // writeLong would corrupt every value after it.
        dest.writeString(this.recID);
        dest.writeString(this.serialNo);
        dest.writeLong(this.reportTime);
        dest.writeString(this.content);
        dest.writeStringList(this.reportImages);
        dest.writeString(this.reportAddress);
        dest.writeLong(this.closeTime);
        dest.writeString(this.closeResult);
        dest.writeStringList(this.closeImages);
        dest.writeString(this.status);
        dest.writeString(this.evaluation);
        dest.writeString(this.satisfaction);
    }

    /**
     * Rebuilds an entry from writeToParcel's output; createStringArrayList builds a new list each
     * time, so the rebuilt entry never shares list objects with the one that was written.
     */
    protected Exposure(Parcel in) {
        this.recID = in.readString();
        this.serialNo = in.readString();
        this.reportTime = in.readLong();
        this.content = in.readString();
        this.reportImages = in.createStringArrayList();
        this.reportAddress = in.readString();
        this.closeTime = in.readLong();
        this.closeResult = in.readString();
        this.closeImages = in.createStringArrayList();
        this.status = in.readString();
        this.evaluation = in.readString();
        this.satisfaction = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Exposure entries, and arrays
     * of them, from a parcel.
     */
    public static final Creator<Exposure> CREATOR = new Creator<Exposure>() {
        @Override
        public Exposure createFromParcel(Parcel source) {
            return new Exposure(source);
        }

        @Override
        public Exposure[] newArray(int size) {
            return new Exposure[size];
        }
    };
}
