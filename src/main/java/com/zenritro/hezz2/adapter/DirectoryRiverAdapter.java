/*
 * Shows a list of DirectoryRiver entries as item_myreach_choose rows, each displaying the entry's
 * name, with ViewHolder caching the two text views on the row's tag so that recycled rows skip
 * findViewById.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.DirectoryRiver;

import java.util.List;

public class DirectoryRiverAdapter extends BaseAdapter {
    private Context context;
    private List<DirectoryRiver> mDataList;

    public DirectoryRiverAdapter(Context context, List<DirectoryRiver> mDataList) {
        this.context = context;
        this.mDataList = mDataList;
    }

    @Override
    public int getCount() {
        // Reads the list passed to the constructor directly, so the caller's later changes count
        // after a refresh.
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_myreach_choose, null);
            holder.tvReach = (TextView) convertView.findViewById(R.id.tv_reach);
            holder.tvRegion = (TextView) convertView.findViewById(R.id.tv_region);
            // Hidden once at inflation and never shown again, so the region text set on each bind
            // stays invisible.
            holder.tvRegion.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry skips the text updates, leaving a recycled row with its previous texts.
        DirectoryRiver item = mDataList.get(position);
        if (item != null) {
            holder.tvReach.setText(item.getName());
            holder.tvRegion.setText(item.getRegionName());
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tvReach;
        TextView tvRegion;
    }
}
