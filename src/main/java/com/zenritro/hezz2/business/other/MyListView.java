/*
 * ListView that grows to the height of all its rows and never scrolls itself.
 */
package com.zenritro.hezz2.business.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在列表行内的 ListView：按全部内容高度展开，不自身滚动
 */
public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A huge AT_MOST height lets every row be measured. The shift right by 2 keeps the size
        // clear of the two mode bits a MeasureSpec keeps in its top bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
