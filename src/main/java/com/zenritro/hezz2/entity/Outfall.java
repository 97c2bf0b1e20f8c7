/*
 * Stores one outfall check as a row of table T_OUTFALL through xUtils database annotations, and
 * also passes it between Android components as a Parcelable. Only the @Column fields are saved;
 * the check items are kept there as the JSON string checkitems, while checkitemList is the parsed
 * working copy. toCheckitemList turns the JSON into the list and toJson writes the list back, so
 * call toJson after editing the list and before saving, or the stored JSON will not reflect the
 * edits.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.zenritro.hezz2.util.DataHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@Table(name = "T_OUTFALL")
public class Outfall implements Parcelable {

    @Column(column = "id")
    @Id
    private String id;

    @Column(column = "worklogid")
    private String worklogid;

    @Column(column = "outfallid")
    private String outfallid;//排口编号

    @Column(column = "outfallname")
    private String outfallname;//排口名称

    @Column(column = "content")
    private String content;

    @Column(column = "checkitems")
    private String checkitems;

    @Column(column = "ischeck")
    private int ischeck;//0未检查；1表示已检查

    @Transient
    private ArrayList<Checkitem> checkitemList;
    @Transient
    private HashMap<String, Checkitem> checkitemMap;

    @Transient
    private String dischargemode;
    @Transient
    private String intorivermode;
    @Transient
    private String discription;//描述
    @Transient
    private Date createtime;
    @Transient
    private String urls;

    /**
     * Rebuilds checkitemList from the checkitems JSON: creates the list once with capacity 8,
     * clears it, then adds the parsed items. Clearing first means an empty or null JSON leaves an
     * empty list instead of stale items, and the same list object is kept, so references held
     * elsewhere see the new contents.
     */
    public void toCheckitemList() {
        if (checkitemList == null) {
            checkitemList = new ArrayList<Checkitem>(8);
        }
        checkitemList.clear();
        if (!TextUtils.isEmpty(checkitems)) {
            checkitemList.addAll(DataHelper.jsonToCheckitems(checkitems));
        }
    }

    /**
     * Serialises the current checkitemList into checkitems; if the list was never created, an
     * empty list of capacity 8 is made first, so checkitems is rebuilt from an empty list rather
     * than kept as it was.
     */
    public void toJson() {
        if (checkitemList == null) {
            checkitemList = new ArrayList<Checkitem>(8);
        }
        checkitems = DataHelper.checkitemsToJson(checkitemList);
    }

    public Outfall() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWorklogid() {
        return worklogid;
    }

    public void setWorklogid(String worklogid) {
        this.worklogid = worklogid;
    }

    public String getOutfallid() {
        return outfallid;
    }

    public void setOutfallid(String outfallid) {
        this.outfallid = outfallid;
    }

    public String getOutfallname() {
        return outfallname;
    }

    public void setOutfallname(String outfallname) {
        this.outfallname = outfallname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public String getCheckitems() {
        return checkitems;
    }

    /**
     * Parses the JSON into checkitemList only when the list does not exist yet; once a list
     * exists, a new JSON string replaces checkitems but leaves the list as it was, so call
     * toCheckitemList to bring the two back in line.
     */
    public void setCheckitems(String checkitems) {
        // json-------list
        this.checkitems = checkitems;
        if (checkitems != null && checkitemList == null) {
            setCheckitemList(DataHelper.jsonToCheckitems(checkitems));
        }
    }

    public String getUrls() {
        return urls;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }

    public int getIscheck() {
        return ischeck;
    }

    public void setIscheck(int ischeck) {
        this.ischeck = ischeck;
    }

    public ArrayList<Checkitem> getCheckitemList() {
        return checkitemList;
    }

    /**
     * A null argument is ignored and the previous list kept; a non-null list is stored as the same
     * object, not a copy.
     */
    public void setCheckitemList(ArrayList<Checkitem> checkitemList) {
        if (checkitemList != null) {
            this.checkitemList = checkitemList;
        }
    }

    public String getDischargemode() {
        return dischargemode;
    }

    public void setDischargemode(String dischargemode) {
        this.dischargemode = dischargemode;
    }

    public String getIntorivermode() {
        return intorivermode;
    }

    public void setIntorivermode(String intorivermode) {
        this.intorivermode = intorivermode;
    }

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public HashMap<String, Checkitem> getCheckitemMap() {
        return checkitemMap;
    }

    public void setCheckitemMap(HashMap<String, Checkitem> checkitemMap) {
        this.checkitemMap = checkitemMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes thirteen values in a fixed order that the Parcel constructor mirrors; checkitemMap is
     * not written, so it comes back null after a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.worklogid);
        dest.writeString(this.outfallid);
        dest.writeString(this.outfallname);
        dest.writeString(this.content);
        dest.writeString(this.checkitems);
        dest.writeInt(this.ischeck);
        // writeTypedList records the list size, or a null marker, followed by each Checkitem,
        // which must therefore be Parcelable.
        dest.writeTypedList(this.checkitemList);
        dest.writeString(this.dischargemode);
        dest.writeString(this.intorivermode);
        dest.writeString(this.discription);
        // The Date is sent as epoch milliseconds, with -1 written for null; a Date of exactly -1
        // ms would therefore come back as null.
        dest.writeLong(this.createtime != null ? this.createtime.getTime() : -1);
        dest.writeString(this.urls);
    }

    protected Outfall(Parcel in) {
        this.id = in.readString();
        this.worklogid = in.readString();
        this.outfallid = in.readString();
        this.outfallname = in.readString();
        this.content = in.readString();
        this.checkitems = in.readString();
        this.ischeck = in.readInt();
        // createTypedArrayList returns null when null was written, otherwise a new ArrayList
        // rebuilt through Checkitem.CREATOR.
        this.checkitemList = in.createTypedArrayList(Checkitem.CREATOR);
        this.dischargemode = in.readString();
        this.intorivermode = in.readString();
        this.discription = in.readString();
        long tmpCreatetime = in.readLong();
        // Reverses the -1 encoding: -1 gives null, while any other value, such as 0, gives new
        // Date(0).
        this.createtime = tmpCreatetime == -1 ? null : new Date(tmpCreatetime);
        this.urls = in.readString();
    }

    public static final Creator<Outfall> CREATOR = new Creator<Outfall>() {
        @Override
        public Outfall createFromParcel(Parcel source) {
            return new Outfall(source);
        }

        @Override
        public Outfall[] newArray(int size) {
            return new Outfall[size];
        }
    };
}
