/*
 * Shows the candidate reaches with name and region, and marks each as chosen or not by checking
 * whether its id appears in the reachIds list. Besides the label, the chosen state is written onto
 * the row view as a Boolean tag under R.id.tag_flag, so whatever holds the row view can read it
 * back. The holder is stored under a separate tag key, R.id.tag_view, so the two tags do not
 * overwrite each other.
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

public class ReachChooseAdapter extends BaseAdapter {

    private Context context;
    private List<String> reachIds;              //   所选河道Id列表
    private List<Reach> reachList;             //   待选河道列表

    /**
     * Both lists are kept by reference, so editing reachIds changes the labels and flags produced
     * by the next bind.
     */
    public ReachChooseAdapter(Context context, List<Reach> reachList, List<String> reachIds) {
        this.context = context;
        this.reachList = reachList;
        this.reachIds = reachIds;
    }

    @Override
    public int getCount() {
        return reachList.size();
    }

    @Override
    public Object getItem(int position) {
        return reachList.get(position);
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
            View view = LayoutInflater.from(context).inflate(R.layout.item_reachchoose, null);
            holder.tvReach = (TextView) view.findViewById(R.id.tv_reach);
            holder.tvRegion = (TextView) view.findViewById(R.id.tv_region);
            holder.tvState = (TextView) view.findViewById(R.id.tv_state);
            view.setTag(R.id.tag_view, holder);
            convertView = view;
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_view);
        }
        Reach reach = reachList.get(position);
        if (reach != null) {
            // With a null reachIds, neither the state text nor the flag tag is set, so a reused
            // row keeps its previous values.
            if (reachIds != null) {
                if (reachIds.contains(reach.getId())) {
                    holder.tvState.setText(R.string.worklog_reach_state_yes);
                    convertView.setTag(R.id.tag_flag, true);
                } else {
                    holder.tvState.setText(R.string.worklog_reach_state_no);
                    convertView.setTag(R.id.tag_flag, false);
                }
            }
            holder.tvReach.setText(reach.getReachName());
            holder.tvRegion.setText(reach.getRegionName());
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tvReach;
        TextView tvRegion;
        TextView tvState;
    }
}
