/*
 * Places every adapter item in one horizontal LinearLayout inside a scroll view, with no
 * recycling: each data change removes all child views and builds them again. setAdapter moves the
 * observer from the old adapter to the new one and rebuilds at once. After that, every
 * notification from the adapter rebuilds the row through fill, which is the only place item views
 * are added.
 */
package com.zenritro.hezz2.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向滚动列表：按适配器的项自左向右排列，数据变化时重建
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout container;
    private ListAdapter adapter;

    /**
     * Both notifications trigger the same full rebuild, so an invalidated adapter is handled
     * exactly like a changed one.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    private void fill() {
        container.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView always receives a null convertView, so the adapter creates a fresh view for
            // every item on every rebuild.
            container.addView(adapter.getView(i, null, container));
        }
    }
}
