/*
 * onCreate asks readPhotos, which subclasses may override, for the full uri list and start index,
 * and only then attaches a pager. Each page is a fresh ImageView that ImageLoader fills from the
 * uri, and that closes the screen when tapped. The "n/total" label follows page changes.
 * getLayoutId lets a subclass swap the layout, provided it keeps the same view ids.
 */
package com.zenritro.hezz2.business.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseActivity;
import com.zenritro.hezz2.base.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen photo viewer: pages through the "data" list from the "__flag__" index and shows
 * "n/total". With a "localphone" extra the entries are paths on the device, without it names on
 * the image host; an entry that already has a scheme is loaded as it is. A tap closes the screen.
 */
public class ShowPhotoActivity extends BaseActivity {

    private ViewPager vpPhoto;
    private TextView tvIndex;
    /**
     * Filled once before the adapter is attached and never changed after, so the page count stays
     * fixed.
     */
    private final List<String> uris = new ArrayList<>();
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Failed and empty uris show ic_stub, EXIF rotation is applied, and RGB_565 uses 2 bytes
        // per pixel instead of 4 for large photos.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_stub)
                .showImageOnFail(R.drawable.ic_stub).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Must run before setAdapter, so the pager sees the final count on its first layout.
        int start = readPhotos(getIntent(), uris);
        vpPhoto = (ViewPager) findViewById(R.id.vp_photo);
        tvIndex = (TextView) findViewById(R.id.tv_photo_index);
        vpPhoto.setAdapter(new PhotoAdapter());
        vpPhoto.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Only a start inside the list moves the pager, without animation; 0 or an index out of
        // range opens at the first page.
        if (start > 0 && start < uris.size()) vpPhoto.setCurrentItem(start, false);
        // Sets the label for the page opened at, including page 0, for which no page change is
        // reported.
        showIndex(vpPhoto.getCurrentItem());
    }

    /**
     * Overridden by ShowDialogPhotoActivity.
     */
    protected int getLayoutId() {
        return R.layout.activity_show_photo;
    }

    /** Fills uris with what ImageLoader loads and returns the index to open at. */
    protected int readPhotos(Intent intent, List<String> uris) {
        List<String> data = intent.getStringArrayListExtra("data");
        if (data != null) {
            // Only the presence of "localphone" matters, not its value.
            boolean local = intent.hasExtra("localphone");
            for (String s : data) {
                if (s.contains("://")) uris.add(s);
                else if (local) uris.add("file://" + s);
                else uris.add(Config.HOST_URL_IMAGE + (s.startsWith("/") ? "" : "/") + s);
            }
        }
        return intent.getIntExtra("__flag__", 0);
    }

    private void showIndex(int position) {
        // Position 0 of 3 shows "1/3"; an empty list shows "0/0".
        tvIndex.setText(uris.isEmpty() ? "0/0" : (position + 1) + "/" + uris.size());
    }

    private class PhotoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return uris.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned for each page is the ImageView itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view for every page; destroyItem removes it, so only the pages the pager keeps
            // stay in memory.
            ImageView iv = new ImageView(ShowPhotoActivity.this);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
            container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Loads in the background and sets the image when ready, using the stub options from
            // onCreate.
            ImageLoader.getInstance().displayImage(uris.get(position), iv, options);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
