/*
 * A GridView that measures its height against a very large AT_MOST limit, so it grows to show all
 * of its rows instead of scrolling them.
 */
package com.zenritro.hezz2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不可以滚动的GridView
 */
public class ImageGridView extends GridView {

    public ImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The top two bits of Integer.MAX_VALUE >> 2 are zero, so getSize returns the value
        // unchanged. The resulting spec is the largest AT_MOST size, and the grid reports its full
        // content height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(Integer.MAX_VALUE >> 2), MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
