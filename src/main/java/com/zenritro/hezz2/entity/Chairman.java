/*
 * Holds a river chief's name and reach name as read-only fields. With no setters and no
 * constructor arguments, only reflection, as JSON parsers use, can fill them.
 */
package com.zenritro.hezz2.entity;

/**
 * 河长及其负责的河段
 */
public class Chairman {

    private String name;
    private String reachname;

    public String getName() {
        return name;
    }

    public String getReachname() {
        return reachname;
    }
}
