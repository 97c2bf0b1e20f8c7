/*
 * Feeds a list view with child chairman rows from the chairmanchild layout, filling name, region
 * and total from each ChairmanItem. View lookups happen once per inflated row and are cached in a
 * Holder kept in the view's tag, so scrolling reuses them instead of searching the layout again.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.ChairmanItem;

import java.util.List;

/**
 * “查看管辖河湖”下子河长的adapter
 */
public class ChildChairmanAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater minflater;
    private List<ChairmanItem> mlist;

    public ChildChairmanAdapter(Context context, List<ChairmanItem> list) {
        super();
        this.mContext = context;
        // The list is kept by reference; changes made by the caller appear only after
        // notifyDataSetChanged.
        this.mlist = list;
        this.minflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move when entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup arg2) {
        Holder holder = null;
        // A new row inflates chairmanchild with no parent and caches its views; a recycled row
        // takes the Holder back from its tag.
        if (contentView == null) {
            holder = new Holder();
            contentView = minflater.inflate(R.layout.chairmanchild, null);
            holder.mText = (TextView) contentView
                    .findViewById(R.id.river_chiefname_tv);
            holder.mTotal = (TextView) contentView
                    .findViewById(R.id.daily_count_tv);
            holder.mAddress = (TextView) contentView
                    .findViewById(R.id.river_chief_address_tv);
            holder.mDetails = (ImageView) contentView
                    .findViewById(R.id.details_iv);
            contentView.setTag(holder);
        } else {
            holder = (Holder) contentView.getTag();
        }
        if (mlist != null) {
            ChairmanItem item = mlist.get(position);
            // Null entries leave the recycled row's previous text in place.
            if (item != null) {
                holder.mText.setText(item.getName());
                // Concatenating with "" turns whatever getRegionname returns into text; a null
                // value becomes the text "null".
                holder.mAddress.setText(item.getRegionname() + "");
                holder.mTotal.setText(item.getTotal());
            }
        }
        return contentView;
    }

    /**
     * Per-row cache of view references, stored as the row's tag.
     */
    class Holder {
        TextView mText;
        ImageView mAvar;
        TextView mAddress;
        TextView mTotal;
        ImageView mDetails;

    }
}
