/*
 * Shows one row per reach with its name, region and a written or not-written state, reusing row
 * views through a holder. The state comes from checking each reach's id against a separate id
 * list. The outcome is also put on the row view under tag_flag, so whoever handles a row tap can
 * read it from the view alone.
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
 * 督查巡河的河段选择列表；已上报过日志的河段标记"已写"，并在行的 tag_flag 上记为 true
 */
public class ReachChooseSuperviseAdapter extends BaseAdapter {

    private Context context;
    private List<Reach> reachList;
    /**
     * Ids of reaches that already have a log; may be null, in which case every row shows as not
     * written.
     */
    private List<String> reachIds;

    public ReachChooseSuperviseAdapter(Context context, List<Reach> reachList, List<String> reachIds) {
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
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the row's root layout parameters from the XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reachchoose, null);
            holder = new ViewHolder();
            holder.tvReach = (TextView) convertView.findViewById(R.id.tv_reach);
            holder.tvRegion = (TextView) convertView.findViewById(R.id.tv_region);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
            // The holder is stored under a key rather than with plain setTag, which leaves room
            // for the tag_flag value on the same view.
            convertView.setTag(R.id.tag_view, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_view);
        }
        Reach reach = reachList.get(position);
        // A null reach or null id list gives false. For example, with reachIds ["a","b"], a reach
        // with id "b" is written and one with id "c" is not.
        boolean written = reach != null && reachIds != null && reachIds.contains(reach.getId());
        holder.tvState.setText(written ? R.string.worklog_reach_state_yes : R.string.worklog_reach_state_no);
        // Set on every bind, because a recycled view still carries the flag of the row it last
        // showed.
        convertView.setTag(R.id.tag_flag, written);
        holder.tvReach.setText(reach == null ? "" : reach.getReachName());
        holder.tvRegion.setText(reach == null ? "" : reach.getRegionName());
        return convertView;
    }

    static class ViewHolder {
        TextView tvReach;
        TextView tvRegion;
        TextView tvState;
    }
}
