/*
 * Stand-in for PictureSelector (com.luck.picture.lib), which no registry serves: own code written
 * from the app's callers, with only the members they use.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }
}
