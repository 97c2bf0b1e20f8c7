/*
 * Stand-in for PictureSelector (com.luck.picture.lib), which no registry serves: own code written
 * from the app's callers, with only the members they use.
 */
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** Selection mode: one item, returned as soon as it is tapped. */
    public static final int SINGLE = 1;
}
