/*
 * Stand-in for PhotoPicker (me.iwf.photopicker), which no registry serves: own code written from
 * the app's callers, with only the members they use.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.luck.picture.lib.PictureSelectorActivity;

import java.util.ArrayList;

/**
 * Multi-photo picker. It opens the PictureSelector stand-in's gallery on images; the result
 * Intent holds the chosen paths, the ones already selected included, under
 * {@link #KEY_SELECTED_PHOTOS}.
 */
public class PhotoPicker {
    public static final String KEY_SELECTED_PHOTOS = PictureSelectorActivity.EXTRA_RESULT_PATHS;

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private final Bundle mOptions = new Bundle();

        public PhotoPickerBuilder setPhotoCount(int count) {
            mOptions.putInt(PictureSelectorActivity.EXTRA_MAX, count);
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean show) {
            mOptions.putBoolean(PictureSelectorActivity.EXTRA_SHOW_CAMERA, show);
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean show) {
            mOptions.putBoolean(PictureSelectorActivity.EXTRA_SHOW_GIF, show);
            return this;
        }

        public PhotoPickerBuilder setSelected(ArrayList<String> selected) {
            mOptions.putStringArrayList(PictureSelectorActivity.EXTRA_SELECTED, selected);
            return this;
        }

        /** Whether a long press on a photo shows it full size. */
        public PhotoPickerBuilder setPreviewEnabled(boolean enable) {
            mOptions.putBoolean(PictureSelectorActivity.EXTRA_PREVIEW_IMAGE, enable);
            return this;
        }

        public void start(Activity activity, int requestCode) {
            // The options go to PictureSelectorActivity under its own extras, whereas
            // PhotoPicker's builder starts the library's own picker activity.
            activity.startActivityForResult(new Intent(activity, PictureSelectorActivity.class).putExtras(mOptions), requestCode);
        }
    }
}
