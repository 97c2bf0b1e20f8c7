/*
 * Describes one node of the patrol check-item tree and carries it through a Parcel. writeToParcel
 * and the Parcel constructor handle id, name, remark, checked and children in the same order.
 * Children go through CREATOR recursively, so one parcel rebuilds the whole subtree. The order
 * must stay identical on both sides, or every later field is read into the wrong place.
 */
package com.zenritro.hezz2.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 巡河检查项，树形组织，children 为下一级
 */
public class Checkitem implements Parcelable {

    private String id;
    private String name;
    private String remark; // 有内容时作为选项文字或文本框内容
    private int checked; // 0未勾选，1已勾选
    /**
     * Stays null for a node built with the default constructor. A null list is written as a marker
     * and comes back null from the parcel, so code that walks the tree must check each node's
     * children.
     */
    private ArrayList<Checkitem> children;

    public Checkitem() {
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public ArrayList<Checkitem> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<Checkitem> children) {
        this.children = children;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.remark);
        dest.writeInt(this.checked);
        dest.writeTypedList(this.children);
    }

    protected Checkitem(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.remark = in.readString();
        this.checked = in.readInt();
        // Each child is rebuilt through the same CREATOR, which recurses once for every level of
        // the tree.
        this.children = in.createTypedArrayList(Checkitem.CREATOR);
    }

    /**
     * Android looks up this static CREATOR by name when it rebuilds a Checkitem from a Parcel,
     * including nested children.
     */
    public static final Creator<Checkitem> CREATOR = new Creator<Checkitem>() {
        @Override
        public Checkitem createFromParcel(Parcel source) {
            return new Checkitem(source);
        }

        @Override
        public Checkitem[] newArray(int size) {
            return new Checkitem[size];
        }
    };
}
