/*
 * Serializable image record of a path and a name; two records are equal when their paths match
 * ignoring case.
 */
package com.yuyh.library.imgsel.bean;

import java.io.Serializable;

public class ImageIs implements Serializable {

	/** 文件路径*/
    public String path;

    /** 文件名*/
    public String name;

    public ImageIs(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public  ImageIs() {

    }

    @Override
    public boolean equals(Object o) {
        try {
        	ImageIs other = (ImageIs) o;
            return this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
