/*
 * Changes only the layout, so the dialog layout must still provide vp_photo and tv_photo_index;
 * reading the list and paging are inherited.
 */
package com.zenritro.hezz2.business.common;

import com.zenritro.hezz2.R;

/**
 * ShowPhotoActivity in a dialog over the patrol map or patrol form; the entries come as full
 * uris ("file://" or the image host).
 */
public class ShowDialogPhotoActivity extends ShowPhotoActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_show_photo;
    }
}
