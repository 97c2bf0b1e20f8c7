/*
 * Feeds a list of administrative regions to a list view, one text row per region showing its area
 * name. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.AdminRegion;

import java.util.List;

public class AdminRegionAdapter extends BaseAdapter {
    private List<AdminRegion> mlist;
    private Context mContext;

    private LayoutInflater minflater;

    public AdminRegionAdapter(Context context, List<AdminRegion> list){
        mContext = context;
        // Only the reference is stored, so later changes to the caller's list appear after
        // notifyDataSetChanged.
        mlist = list;
        minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // 对viewholder进行初始化
            holder = new ViewHolder();
            // 引入布局
            convertView = minflater.inflate(R.layout.item_textview, null);
            holder.tvRegion = (TextView) convertView.findViewById(R.id.regionname);
            // 为View设置标签
            convertView.setTag(holder);
        } else {
            // 取出ViewHolder对象
            holder = (ViewHolder) convertView.getTag();
        }

        AdminRegion region = mlist.get(position);
        // A null region leaves the row untouched, so a recycled view keeps the text of an earlier
        // region.
        if (region != null) {
            if (region.getAreaName() != null && !region.getAreaName().equals("")) {
                holder.tvRegion.setText(region.getAreaName());
            } else {
                // A null or empty area name shows "()" instead of a blank row.
                holder.tvRegion.setText("()");
            }
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tvRegion;
    }
}
