/*
 * Robolectric test of HorizontalListViewAdapter over two bitmaps of different sizes. A fresh row
 * for position 1 must show the second bitmap in iv_item. The same row handed back for position 0
 * must be returned unchanged with its image switched to the first bitmap. The count must equal the
 * list size.
 */
package com.zenritro.hezz2.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenritro.hezz2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The work tab's picture strip: each row inflates item_lv_horizontal and shows its bitmap. */
@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewAdapterTest {

    @Test
    public void rowShowsItsBitmapAndIsReused() {
        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        bitmaps.add(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        HorizontalListViewAdapter adapter = new HorizontalListViewAdapter(RuntimeEnvironment.getApplication(), bitmaps);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        android.view.View row = adapter.getView(1, null, parent);
        ImageView image = row.findViewById(R.id.iv_item);
        assertSame(bitmaps.get(1), ((BitmapDrawable) image.getDrawable()).getBitmap());

        // Passing the row back as convertView checks reuse; image still points into that row, so
        // its drawable shows whether the row was rebound.
        assertSame(row, adapter.getView(0, row, parent));
        assertSame(bitmaps.get(0), ((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals(2, adapter.getCount());
    }
}
