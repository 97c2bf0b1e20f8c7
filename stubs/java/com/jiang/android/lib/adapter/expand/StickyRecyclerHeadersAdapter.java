/*
 * Stand-in for IndexRecyclerView (com.jiang.android), which no registry serves: own code written
 * from the app's callers, with only the members they use.
 */
package com.jiang.android.lib.adapter.expand;

import android.view.View;
import android.view.ViewGroup;

/**
 * An adapter whose rows fall in sections, each shown under a header.
 */
public interface StickyRecyclerHeadersAdapter {

    /** Rows with the same id share one header; a negative id means no header. */
    long getHeaderId(int position);

    View getHeaderView(int position, ViewGroup parent);
}
