/*
 * Stand-in for PictureSelector (com.luck.picture.lib), which no registry serves: own code written
 * from the app's callers, with only the members they use.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;

/**
 * The options of one gallery or camera request; forResult starts it.
 */
public class PictureSelectionModel {
    private final Activity mActivity;
    private final Intent mIntent;

    PictureSelectionModel(Activity activity, int mimeType, boolean cameraOnly) {
        mActivity = activity;
        mIntent = new Intent(activity, PictureSelectorActivity.class)
                .putExtra(PictureSelectorActivity.EXTRA_MIME, mimeType)
                .putExtra(PictureSelectorActivity.EXTRA_CAMERA_ONLY, cameraOnly);
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_MAX, maxSelectNum);
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_MIN, minSelectNum);
        return this;
    }

    public PictureSelectionModel imageSpanCount(int spanCount) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_SPAN, spanCount);
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_SINGLE, mode == PictureConfig.SINGLE);
        return this;
    }

    /** Whether a long press on an image in the gallery shows it full size. */
    public PictureSelectionModel previewImage(boolean enable) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_PREVIEW_IMAGE, enable);
        return this;
    }

    /** Whether a long press on a video in the gallery plays it. */
    public PictureSelectionModel previewVideo(boolean enable) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_PREVIEW_VIDEO, enable);
        return this;
    }

    /** Whether the gallery starts with a cell that opens the camera. */
    public PictureSelectionModel isCamera(boolean enable) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_SHOW_CAMERA, enable);
        return this;
    }

    /** The gallery lists only videos up to this many seconds long. */
    public PictureSelectionModel videoMaxSecond(int seconds) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_VIDEO_MAX_SECOND, seconds);
        return this;
    }

    /** The camera stops recording after this many seconds. */
    public PictureSelectionModel recordVideoSecond(int seconds) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_RECORD_SECOND, seconds);
        return this;
    }

    public void forResult(int requestCode) {
        mActivity.startActivityForResult(mIntent, requestCode);
    }
}
