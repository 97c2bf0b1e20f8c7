/*
 * Represents one event type in a tree: pId links each type to its parent. Types are stored in the
 * T_EVENTTYPE table, with id as a primary key that the caller sets.
 */
package com.zenritro.hezz2.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

/**
 * 事件类型，同步后存于 t_eventtype（只存 id、pId、name）
 */
@Table(name = "T_EVENTTYPE")
public class EventType {

    @Id
    @NoAutoIncrement
    @Column(column = "id")
    private String id;
    @Column(column = "pId")
    private String pId; // 父类型 id，顶层为 "0"
    @Column(column = "name")
    private String name;
    /**
     * Marked transient, so it is never saved and reads back false for rows loaded from the table;
     * whatever builds the tree must set it after loading.
     */
    @Transient
    private boolean parent; // 是否有子类型

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isParent() {
        return parent;
    }

    public void setParent(boolean parent) {
        this.parent = parent;
    }
}
