/*
 * Pairs a person's id with a name, both plain strings set through setters.
 */
package com.zenritro.hezz2.entity;

/**
 * 可派单/委办的人员
 */
public class EventPeople {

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
