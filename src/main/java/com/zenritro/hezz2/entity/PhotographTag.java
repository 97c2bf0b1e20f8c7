/*
 * Holds one snapshot tag as an id and a display name.
 */
package com.zenritro.hezz2.entity;

/**
 * 随手拍标签
 */
public class PhotographTag {

    private String id;
    private String name;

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
}
