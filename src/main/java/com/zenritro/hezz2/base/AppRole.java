/*
 * Enumerates role codes; each constant stores a string that getName returns, mostly the constant's
 * name followed by a semicolon.
 */
package com.zenritro.hezz2.base;

public enum AppRole {
    ZHZ("ZHZ;"),
    HZB("HZB;"),
    LXBM("LXBM;"),
    GLHZ("GLHZ;"),
    LZHZ("LZHZ;"),
    HZ("HZ;"),
    HZZL("HZZL;"),
    LLY("LLY;"),
    GZRY("GZRY;"),
    LD("LD;"),
    HDBJY("HDBJY;"),
    XHY("XHY"),
    RDDB("RDDB;"),
    WGY("WGY;"),
    ZNRY("ZNRY;");

    private String name;

    AppRole(String name) {
        this.name = name;
    }

    /**
     * Returns the stored code string rather than the enum constant's own name, so any trailing
     * semicolon is included.
     */
    public String getName() {
        return name;
    }
}
