/*
 * Carries one archived evaluation record: scores from several categories, the evaluated person's
 * id, name and level, and region ids from province down to village. Values arrive through setters,
 * can be printed with toString, and travel between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must visit the twenty fields in the same order and with
 * the same read and write types, because a Parcel holds no field names. The CREATOR field is what
 * the platform uses to rebuild an instance from that stream.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description 综合评估（电子巡河）_归档
 */

public class Electronic implements Parcelable {

    //id
    private String id;


    //加分项得分
    private int additionitemscore;


    //评估时间
    private String assesstime;


    //河长id
    private String chairmanid;


    //河长级别
    private int chairmanlevel;


    //河长姓名
    private String chairmanname;


    //省区划id
    private String provinceid;


    //市区划id
    private String cityid;


    //乡镇/街道区划id
    private String townid;


    //区县区划id
    private String countyid;


    //村(微网格)区划id
    private String villageid;


    /**
     * These three fields are plain strings with no format check; they take positions 12 to 14 in
     * the parcel stream, after villageid and before eventisposescore.
     */
    private String createtime;
    private String uploadcode;
    private String uploadtime;

    //事件得分
    private int eventisposescore;
    //巡河记录得分
    private int patrolriverrecordscore;
    //巡河标准信息得分
    private int patrolstandardinformationscore;
    //特色情况得分
    private int specialscore;
    //综合总分
    private int totalscore;

    //有效巡河里程评分
    private String validpatrolrivertrackscore;

    /**
     * Builds a debug string of all twenty fields in declaration order; string fields are wrapped
     * in single quotes, so a null string prints as 'null', while int fields print bare.
     */
    @Override
    public String toString() {
        return "Electronic{" +
                "id='" + id + '\'' +
                ", additionitemscore=" + additionitemscore +
                ", assesstime='" + assesstime + '\'' +
                ", chairmanid='" + chairmanid + '\'' +
                ", chairmanlevel=" + chairmanlevel +
                ", chairmanname='" + chairmanname + '\'' +
                ", provinceid='" + provinceid + '\'' +
                ", cityid='" + cityid + '\'' +
                ", townid='" + townid + '\'' +
                ", countyid='" + countyid + '\'' +
                ", villageid='" + villageid + '\'' +
                ", createtime='" + createtime + '\'' +
                ", uploadcode='" + uploadcode + '\'' +
                ", uploadtime='" + uploadtime + '\'' +
                ", eventisposescore=" + eventisposescore +
                ", patrolriverrecordscore=" + patrolriverrecordscore +
                ", patrolstandardinformationscore=" + patrolstandardinformationscore +
                ", specialscore=" + specialscore +
                ", totalscore=" + totalscore +
                ", validpatrolrivertrackscore='" + validpatrolrivertrackscore + '\'' +
                '}';
    }

    /**
     * The accessors below only read or assign a field; none validates, trims or derives a value,
     * so a field left unset stays null for strings or 0 for ints.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getAdditionitemscore() {
        return additionitemscore;
    }

    public void setAdditionitemscore(int additionitemscore) {
        this.additionitemscore = additionitemscore;
    }

    public String getAssesstime() {
        return assesstime;
    }

    public void setAssesstime(String assesstime) {
        this.assesstime = assesstime;
    }

    public String getChairmanid() {
        return chairmanid;
    }

    public void setChairmanid(String chairmanid) {
        this.chairmanid = chairmanid;
    }

    public int getChairmanlevel() {
        return chairmanlevel;
    }

    public void setChairmanlevel(int chairmanlevel) {
        this.chairmanlevel = chairmanlevel;
    }

    public String getChairmanname() {
        return chairmanname;
    }

    public void setChairmanname(String chairmanname) {
        this.chairmanname = chairmanname;
    }

    public String getProvinceid() {
        return provinceid;
    }

    public void setProvinceid(String provinceid) {
        this.provinceid = provinceid;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String getTownid() {
        return townid;
    }

    public void setTownid(String townid) {
        this.townid = townid;
    }

    public String getCountyid() {
        return countyid;
    }

    public void setCountyid(String countyid) {
        this.countyid = countyid;
    }

    public String getVillageid() {
        return villageid;
    }

    public void setVillageid(String villageid) {
        this.villageid = villageid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getUploadcode() {
        return uploadcode;
    }

    public void setUploadcode(String uploadcode) {
        this.uploadcode = uploadcode;
    }

    public String getUploadtime() {
        return uploadtime;
    }

    public void setUploadtime(String uploadtime) {
        this.uploadtime = uploadtime;
    }

    public int getEventisposescore() {
        return eventisposescore;
    }

    public void setEventisposescore(int eventisposescore) {
        this.eventisposescore = eventisposescore;
    }

    public int getPatrolriverrecordscore() {
        return patrolriverrecordscore;
    }

    public void setPatrolriverrecordscore(int patrolriverrecordscore) {
        this.patrolriverrecordscore = patrolriverrecordscore;
    }

    public int getPatrolstandardinformationscore() {
        return patrolstandardinformationscore;
    }

    public void setPatrolstandardinformationscore(int patrolstandardinformationscore) {
        this.patrolstandardinformationscore = patrolstandardinformationscore;
    }

    public int getSpecialscore() {
        return specialscore;
    }

    public void setSpecialscore(int specialscore) {
        this.specialscore = specialscore;
    }

    public int getTotalscore() {
        return totalscore;
    }

    /**
     * totalscore is stored as passed in; nothing in this class sums the category scores into it,
     * so a caller that changes one category score must also set the total if the two are to agree.
     */
    public void setTotalscore(int totalscore) {
        this.totalscore = totalscore;
    }

    public String getValidpatrolrivertrackscore() {
        return validpatrolrivertrackscore;
    }

    /**
     * This score is held as a String, unlike the int scores, so it is parcelled with writeString
     * and readString and no numeric parsing happens in this class.
     */
    public void setValidpatrolrivertrackscore(String validpatrolrivertrackscore) {
        this.validpatrolrivertrackscore = validpatrolrivertrackscore;
    }

    /**
     * Returns 0 because no field holds a file descriptor, the only special content flag Parcelable
     * defines.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in declaration order, using writeInt for the seven int fields and writeString
     * for the thirteen strings; flags are ignored. Adding, removing or reordering a line here
     * needs the same change in Electronic(Parcel), otherwise every later field is read from the
     * wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.additionitemscore);
        dest.writeString(this.assesstime);
        dest.writeString(this.chairmanid);
        // chairmanlevel sits as an int between two strings, at the fifth position; the reader must
        // call readInt at that same position.
        dest.writeInt(this.chairmanlevel);
        dest.writeString(this.chairmanname);
        dest.writeString(this.provinceid);
        dest.writeString(this.cityid);
        dest.writeString(this.townid);
        dest.writeString(this.countyid);
        dest.writeString(this.villageid);
        dest.writeString(this.createtime);
        dest.writeString(this.uploadcode);
        dest.writeString(this.uploadtime);
        dest.writeInt(this.eventisposescore);
        dest.writeInt(this.patrolriverrecordscore);
        dest.writeInt(this.patrolstandardinformationscore);
        dest.writeInt(this.specialscore);
        dest.writeInt(this.totalscore);
        // Last slot, a string; the reader's final call is readString to match.
        dest.writeString(this.validpatrolrivertrackscore);
    }

    /**
     * No-arg constructor for callers that fill the object through setters; all fields start null
     * or 0.
     */
    public Electronic() {
    }

    /**
     * Rebuilds an instance by reading back the stream produced by writeToParcel in exactly the
     * same order, with a readString or readInt call matching each write. Being protected, it is
     * reached from outside the package and subclasses only through CREATOR.
     */
    protected Electronic(Parcel in) {
        this.id = in.readString();
        this.additionitemscore = in.readInt();
        this.assesstime = in.readString();
        this.chairmanid = in.readString();
        this.chairmanlevel = in.readInt();
        this.chairmanname = in.readString();
        this.provinceid = in.readString();
        this.cityid = in.readString();
        this.townid = in.readString();
        this.countyid = in.readString();
        this.villageid = in.readString();
        this.createtime = in.readString();
        this.uploadcode = in.readString();
        this.uploadtime = in.readString();
        this.eventisposescore = in.readInt();
        this.patrolriverrecordscore = in.readInt();
        this.patrolstandardinformationscore = in.readInt();
        this.specialscore = in.readInt();
        this.totalscore = in.readInt();
        this.validpatrolrivertrackscore = in.readString();
    }

    /**
     * The static field named CREATOR is the hook the Parcel machinery looks up to rebuild
     * Electronic objects and arrays of them.
     */
    public static final Parcelable.Creator<Electronic> CREATOR = new Parcelable.Creator<Electronic>() {
        @Override
        public Electronic createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which consumes exactly the twenty values one
            // instance wrote.
            return new Electronic(source);
        }

        @Override
        public Electronic[] newArray(int size) {
            // Only allocates an array of nulls of the given size; the caller fills the elements.
            return new Electronic[size];
        }
    };
}
