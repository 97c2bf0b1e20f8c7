/*
 * Shows a list of Reach objects as rows in a ListView, each row holding the reach name, its length
 * with a kilometre suffix and an emptied state field. Rows are recycled through a ViewHolder kept
 * in a keyed view tag. A private helper starts TrailMapService with a fresh record id after
 * setting the service's static isRiverTag flag.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.service.TrailMapService;
import com.zenritro.hezz2.util.ToolUtil;

import java.util.List;

/**
 * 河流选择adapter
 */

public class RiverChooseAdapter extends BaseAdapter {
    private Context context;
    private List<Reach> reachList;

    public RiverChooseAdapter(Context context, List<Reach> reachList) {
        this.context = context;
        this.reachList = reachList;
    }

    @Override
    public int getCount() {
        // The constructor keeps the caller's list reference, so reachList must not be null and
        // later edits to that list are seen here.
        return reachList.size();
    }

    @Override
    public Object getItem(int position) {
        return reachList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent means the layout params of the item's root view are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_riverchoose, null);
            viewHolder.tvReach = (TextView) convertView.findViewById(R.id.tv_reach);
            viewHolder.tvLength = (TextView) convertView.findViewById(R.id.tv_length);
            viewHolder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
            // The holder is stored under the R.id.tag_view key, and the recycled branch below must
            // read it back with the same key.
            convertView.setTag(R.id.tag_view, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.tag_view);
        }
        Reach reach = reachList.get(position);
        // A null entry skips binding, so a recycled row keeps the texts of whatever it showed
        // before.
        if (reach != null) {
            viewHolder.tvReach.setText(reach.getReachName());
            viewHolder.tvState.setText("");
            // The length is joined with the kilometre suffix, so a length of 3.5 shows as "3.5公里".
            viewHolder.tvLength.setText(reach.getLength() + "公里");
        }

        return convertView;
    }

    /**
     * Each call makes a new UUID for trail_record_id, and the static flag is set before
     * startService so it is in place when the service receives the intent.
     */
    private void startTrail() {
        Intent trail = new Intent(context, TrailMapService.class);
        String id = ToolUtil.getUUID();
        trail.putExtra("riverTag", "riverTag");
        trail.putExtra("trail_record_id", id);
        TrailMapService.isRiverTag = true;
        context.startService(trail);
    }

    static class ViewHolder {
        Button btTag;
        Button btSee;
        TextView tvReach;
        TextView tvState;
        TextView tvLength;
    }
}
