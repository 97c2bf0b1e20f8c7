package com.zenritro.hezz2.business.common;

import android.content.Intent;

import com.zenritro.hezz2.base.ImageCache;

import java.util.List;

/**
 * The photo viewer for a saved patrol report: "imagepager_data" holds the report's image ids,
 * cached as jpg files on the device, and "imagepager_index" the one to open at.
 */
public class ImageViewActivity extends ShowPhotoActivity {

    @Override
    protected int readPhotos(Intent intent, List<String> uris) {
        List<String> ids = intent.getStringArrayListExtra("imagepager_data");
        if (ids != null) {
            // No check that the file exists; a missing one shows the stub through the loader's
            // fail image.
            for (String id : ids) uris.add("file://" + ImageCache.convertIDtoFilePath(id));
        }
        // An index out of range is ignored by the parent, which then opens at 0.
        return intent.getIntExtra("imagepager_index", 0);
    }
}
