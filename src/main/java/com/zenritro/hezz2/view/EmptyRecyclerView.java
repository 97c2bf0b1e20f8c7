/*
 * Adds no behaviour to RecyclerView: all three constructors forward straight to the superclass, so
 * the view can be created in code or inflated from layout XML with or without a style.
 */
package com.zenritro.hezz2.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 河道资源列表所用的 RecyclerView
 */
public class EmptyRecyclerView extends RecyclerView {

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
