/*
 * Data holder for a folder of ImageIs entries with a cover image; two folders are equal when their
 * paths match ignoring case.
 */
package com.yuyh.library.imgsel.bean;

import java.util.List;

public class FolderIs {

    public boolean isAll = false;

    public String path;

    public String name;

    public ImageIs cover;

    public List<ImageIs> images;

    public FolderIs() {
    }

    public FolderIs(boolean isAll) {
        this.isAll = isAll;
    }

    @Override
    public boolean equals(Object o) {
        try {
            FolderIs other = (FolderIs) o;
            return this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
