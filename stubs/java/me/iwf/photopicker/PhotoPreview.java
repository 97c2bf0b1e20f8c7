/*
 * Stand-in for PhotoPicker (me.iwf.photopicker), which no registry serves: own code written from
 * the app's callers, with only the members they use.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Full-screen paging through photos. With action 1 the photos can be deleted: the activity then
 * gets, for {@link #REQUEST_CODE}, the photos left under {@link PhotoPicker#KEY_SELECTED_PHOTOS}.
 */
public class PhotoPreview {
    public static final int REQUEST_CODE = 666;

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {
        private ArrayList<String> mPhotos = new ArrayList<>();
        private int mAction, mCurrentItem;

        /** Local paths or URLs. */
        public PhotoPreviewBuilder setPhotos(ArrayList<String> photos) {
            mPhotos = photos;
            return this;
        }

        public PhotoPreviewBuilder setAction(int action) {
            mAction = action;
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int currentItem) {
            mCurrentItem = currentItem;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, PhotoPagerActivity.class)
                    .putStringArrayListExtra(PhotoPagerActivity.EXTRA_PHOTOS, mPhotos)
                    .putExtra(PhotoPagerActivity.EXTRA_ACTION, mAction)
                    .putExtra(PhotoPagerActivity.EXTRA_CURRENT_ITEM, mCurrentItem);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
