/*
 * Stand-in for IndexRecyclerView (com.jiang.android), which no registry serves: own code written
 * from the app's callers, with only the members they use.
 */
package com.jiang.android.lib.adapter.expand;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.LongSparseArray;
import android.view.View;

/**
 * Draws a header above the first row of each section, and keeps the current section's header
 * pinned to the top of the list until the next one pushes it away.
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
    private final StickyRecyclerHeadersAdapter mAdapter;
    private final LongSparseArray<View> mHeaders = new LongSparseArray<>();

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        mAdapter = adapter;
    }

    /** Drops the cached header views, so they are made again from the adapter. */
    public void invalidateHeaders() {
        mHeaders.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsSection(position)) {
            outRect.top = header(position, parent).getMeasuredHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || mAdapter.getHeaderId(position) < 0
                    || (i > 0 && !startsSection(position))) {
                continue;
            }
            View header = header(position, parent);
            int height = header.getMeasuredHeight();
            int top = (int) (child.getTop() + child.getTranslationY()) - height;
            if (i == 0) {
                top = Math.max(top, 0);
                // The next section's header pushes the pinned one up.
                for (int j = 1; j < parent.getChildCount(); j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION && startsSection(nextPosition)) {
                        int nextTop = next.getTop() - header(nextPosition, parent).getMeasuredHeight();
                        top = Math.min(top, nextTop - height);
                        break;
                    }
                }
            }
            c.save();
            c.translate(parent.getPaddingLeft(), top);
            header.draw(c);
            c.restore();
        }
    }

    private boolean startsSection(int position) {
        long id = mAdapter.getHeaderId(position);
        return id >= 0 && (position == 0 || id != mAdapter.getHeaderId(position - 1));
    }

    private View header(int position, RecyclerView parent) {
        long id = mAdapter.getHeaderId(position);
        View header = mHeaders.get(id);
        if (header == null) {
            header = mAdapter.getHeaderView(position, parent);
            mHeaders.put(id, header);
        }
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (header.getWidth() != width || header.isLayoutRequested()) {
            int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        return header;
    }
}
