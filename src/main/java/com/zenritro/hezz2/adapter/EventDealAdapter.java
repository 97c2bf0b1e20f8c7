/*
 * Lists per-region event statistics from StatisticChairmanPerformance records, one item_event_deal
 * row each, with columns for total, handled and unhandled events. The total is not read from the
 * record. getView computes it as the sum of the handled and unhandled counts.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.StatisticChairmanPerformance;

import java.util.List;

public class EventDealAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference and read on every getCount and getView call.
     */
    private List<StatisticChairmanPerformance> childrenList;

    public EventDealAdapter(Context context, List<StatisticChairmanPerformance> childrenList) {
        mContext = context;
        this.childrenList = childrenList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return childrenList.size();
    }

    @Override
    public Object getItem(int position) {
        return childrenList.get(position);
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
            convertView = mInflater.inflate(R.layout.item_event_deal, null);
            holder.tv_riverName = (TextView) convertView.findViewById(R.id.tv_riverName);
            holder.tv_eventAll = (TextView) convertView.findViewById(R.id.tv_eventAll);
            holder.tv_eventHasDeal = (TextView) convertView.findViewById(R.id.tv_eventHasDeal);
            holder.tv_eventNoDeal = (TextView) convertView.findViewById(R.id.tv_eventNoDeal);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Entries are used without a null check, so every element of childrenList must be
        // non-null.
        StatisticChairmanPerformance item = childrenList.get(position);
        // The column whose id is tv_riverName shows the record's region name.
        holder.tv_riverName.setText(item.getRegionName());
        // The total is derived: 7 handled and 3 unhandled show as 10. String.valueOf turns each
        // number into text, since setText with an int would be read as a resource id.
        holder.tv_eventAll.setText(String.valueOf(item.getDisposeEventCount() + item.getUnDisposeEventCount()));
        holder.tv_eventHasDeal.setText(String.valueOf(item.getDisposeEventCount()));
        holder.tv_eventNoDeal.setText(String.valueOf(item.getUnDisposeEventCount()));

        return convertView;
    }

    /**
     * Not static, so each holder keeps a hidden reference to its adapter.
     */
    class ViewHolder {
        TextView tv_riverName;
        TextView tv_eventAll;
        TextView tv_eventHasDeal;
        TextView tv_eventNoDeal;
        TextView tv_eventDelete;   // 删除的事件
    }
}
