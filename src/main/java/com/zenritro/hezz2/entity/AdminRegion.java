/*
 * Maps one administrative region to a row of T_ADMINREGION through the xUtils annotations, and to
 * a tree node through the tree annotations: id is the node id, parentCode the parent link and
 * areaName the label. Only some fields have accessors. fullName and status have none, so they are
 * reached only through the column mapping. areaCode and parentCode can be set here but are not
 * read back.
 */
package com.zenritro.hezz2.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.zhy.tree.bean.TreeNodeId;
import com.zhy.tree.bean.TreeNodeLabel;
import com.zhy.tree.bean.TreeNodePid;

/**
 * 行政区划，同步后存于 t_adminregion。
 * 列名与 SyncLocationDataTaskForFirst/ForDataManage 拼出的 replace into 语句一致。
 */
@Table(name = "T_ADMINREGION")
public class AdminRegion {

    /**
     * The caller supplies this key; it is never generated. NoAutoIncrement stops xUtils from
     * treating the column as auto-increment, so every saved region needs its own id.
     */
    @Id
    @NoAutoIncrement
    @TreeNodeId
    @Column(column = "id")
    private String id;
    @Column(column = "areaCode")
    private String areaCode; // 行政区划代码
    @TreeNodeLabel
    @Column(column = "areaName")
    private String areaName;
    /**
     * The tree treats this value as the parent id and matches it against other nodes' id fields.
     * It must therefore hold a value used as some node's id for the region to nest under it.
     */
    @TreeNodePid
    @Column(column = "parentCode")
    private String parentCode; // 上级行政区划代码
    @Column(column = "grade")
    private int grade; // 1省 2市 3区县 4乡镇 5村
    @Column(column = "fullName")
    private String fullName;
    /**
     * Centre coordinates are kept as text, so callers parse them and must handle null or
     * non-numeric values.
     */
    @Column(column = "longitude")
    private String longitude; // 中心点经度
    @Column(column = "latitude")
    private String latitude; // 中心点纬度
    @Column(column = "status")
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }
}
