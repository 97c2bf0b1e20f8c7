/*
 * A ListView that measures its height against a very large AT_MOST limit, so it takes the height
 * of all its items instead of scrolling them.
 */
package com.zenritro.hezz2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不需要滚动的ListView
 */
public class ListViewNoScroll extends ListView {

    public ListViewNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewNoScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ListViewNoScroll(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 already fits the MeasureSpec size bits, so getSize leaves it
        // unchanged. With AT_MOST, ListView measures every item and reports their total height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(Integer.MAX_VALUE>>2), MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
