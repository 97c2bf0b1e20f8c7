/*
 * One popup list used for two kinds of item, reaches or photo tags, choosing the text per item by
 * its runtime type. Rows are plain TextViews built once and then reused. getItem hands back the
 * raw object, so the caller casts it to whichever type it supplied.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.entity.PhotographTag;
import com.zenritro.hezz2.entity.Reach;

import java.util.List;

/**
 * 随手拍弹出选择列表：河段（显示河段名）或标签（显示标签名）
 */
public class SelectPhotographItemAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Wildcard list, so the same adapter can take a List of Reach or a List of PhotographTag
     * without a common supertype.
     */
    private List<?> mItems;

    public SelectPhotographItemAdapter(Context context, List<?> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            // 12 dp padding with 16 sp text, larger than the reach-list rows, gives a bigger touch
            // target in the popup.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    mContext.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        Object item = mItems.get(position);
        // Checked in order: Reach shows its reach name and PhotographTag its name.
        if (item instanceof Reach) {
            textView.setText(((Reach) item).getReachName());
        } else if (item instanceof PhotographTag) {
            textView.setText(((PhotographTag) item).getName());
        } else {
            // Any other type falls back to toString, and a null entry shows an empty row.
            textView.setText(item == null ? "" : item.toString());
        }
        return textView;
    }
}
