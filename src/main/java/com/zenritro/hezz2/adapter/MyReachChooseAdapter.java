/*
 * Fills a drop-down of reaches, where each row shows the reach name and the name of the region it
 * belongs to. The list is used by reference, and rows are recycled through a ViewHolder kept in
 * the view tag.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Reach;

import java.util.List;

/**
 * Function:我的河流界面中选中河流的下拉列表
 */
public class MyReachChooseAdapter extends BaseAdapter {

    private Context context;
    private List<Reach> reachList;

    public MyReachChooseAdapter(Context context, List<Reach> list) {
        this.context = context;
        reachList = list;
    }

    @Override
    public int getCount() {
        return reachList.size();
    }

    @Override
    public Object getItem(int i) {
        return reachList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Views are found once for each inflated row and taken from the tag after that.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_myreach_choose, null);
            holder.tvReach = (TextView) convertView.findViewById(R.id.tv_reach);
            holder.tvRegion = (TextView) convertView.findViewById(R.id.tv_region);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Reach reach = reachList.get(position);
        // A null entry binds nothing.
        if (reach != null) {
            holder.tvReach.setText(reach.getReachName());
            holder.tvRegion.setText(reach.getRegionName());
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tvReach;//河流
        TextView tvRegion;//所属片区
    }
}
