/*
 * Stand-in for PictureSelector (com.luck.picture.lib), which no registry serves: own code written
 * from the app's callers, with only the members they use.
 */
package com.luck.picture.lib.permissions;

/**
 * The answer for one runtime permission.
 */
public class Permission {
    /**
     * The library's Permission also carries the permission name and a rationale flag; this stub
     * keeps only whether it was granted.
     */
    public final boolean granted;

    public Permission(boolean granted) {
        this.granted = granted;
    }
}
