/*
 * Stand-in for IndexRecyclerView (com.jiang.android), which no registry serves: own code written
 * from the app's callers, with only the members they use.
 */
package com.jiang.android.indexrecyclerview.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.jiang.android.indexrecyclerview.adapter.ContactAdapter;

/**
 * The contact list: a RecyclerView that shuts an open row when the list starts to scroll.
 */
public class TouchableRecyclerView extends RecyclerView {

    public TouchableRecyclerView(Context context) {
        super(context);
    }

    public TouchableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING && getAdapter() instanceof ContactAdapter) {
            ((ContactAdapter) getAdapter()).closeOpenedSwipeItemLayoutWithAnim();
        }
    }
}
