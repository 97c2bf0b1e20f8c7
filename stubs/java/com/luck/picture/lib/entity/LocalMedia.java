/*
 * Stand-in for PictureSelector (com.luck.picture.lib), which no registry serves: own code written
 * from the app's callers, with only the members they use.
 */
package com.luck.picture.lib.entity;

import java.io.Serializable;

/**
 * A picked or captured image or video file.
 */
public class LocalMedia implements Serializable {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    /** The file's absolute path. */
    public String getPath() {
        return path;
    }
}
