/*
 * Lists a chairman's reaches from the third one on, one name per row, because the first two are
 * shown elsewhere in the row. Every position is shifted by SHOWN_IN_ROW before it reads the list.
 * Rows are bare TextViews built in code, with no layout file.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.entity.DirectoryChairman;

import java.util.List;

/**
 * 通讯录中河长的其余河段（前两个已在行内显示），每行一个河段名
 */
public class ReachIdsAdapter extends BaseAdapter {

    /**
     * Number of leading reaches skipped; count, getItem and getView all use it as the offset.
     */
    private static final int SHOWN_IN_ROW = 2;

    private Context mContext;
    private List<DirectoryChairman.DirectoryChairmanBean.ReachIdsBean> mReachIds;

    public ReachIdsAdapter(Context context, List<DirectoryChairman.DirectoryChairmanBean.ReachIdsBean> reachIds) {
        mContext = context;
        mReachIds = reachIds;
    }

    @Override
    public int getCount() {
        // Example: 5 reaches give 3 rows showing items 2, 3 and 4, while 0, 1 or 2 reaches give no
        // rows, and max stops a negative count.
        return mReachIds == null ? 0 : Math.max(0, mReachIds.size() - SHOWN_IN_ROW);
    }

    @Override
    public Object getItem(int position) {
        return mReachIds.get(position + SHOWN_IN_ROW);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is always one this method built, so the cast holds; padding and text
        // size are set only when the view is first built.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            // Converts 6 dp to pixels for the screen density, so the spacing looks the same on
            // every device.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                    mContext.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        // Same offset as getItem: row 0 shows the third reach.
        textView.setText(mReachIds.get(position + SHOWN_IN_ROW).getName());
        return textView;
    }
}
