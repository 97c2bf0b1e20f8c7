/*
 * Adapts a list of online patrol users to list rows showing name, job, reach, start time and
 * distance. It keeps the caller's list reference rather than a copy, so the owner changes that
 * list and calls notifyDataSetChanged to refresh the rows. Rows are recycled through a ViewHolder
 * stored in each row view's tag.
 */
package com.zenritro.hezz2.business.rfonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.util.DateUtil;

import java.util.List;

/**
 * 巡河河长列表适配器
 */
public class ChiefOnlineAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater mInflater;
    private List<OnlineUser> mData;

    public ChiefOnlineAdapter(Context context, List<OnlineUser> mData) {
        this.context = context;
        this.mData = mData;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are list positions, so they shift when items are inserted or removed.
        return position;
    }

    /**
     * Caches the five text views of one row so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView nameTv;
        TextView dutyTv;
        TextView reachTv;
        TextView timeTv;
        TextView distanceTv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            // Inflated with no parent, so the row root's layout attributes are not resolved
            // against the ListView.
            convertView = mInflater.inflate(R.layout.item_chief_online, null);
            vh.nameTv =(TextView) convertView.findViewById(R.id.name_tv);
            vh.dutyTv =(TextView) convertView.findViewById(R.id.duty_tv);
            vh.reachTv =(TextView) convertView.findViewById(R.id.reach_tv);
            vh.timeTv =(TextView) convertView.findViewById(R.id.time_tv);
            vh.distanceTv =(TextView) convertView.findViewById(R.id.distance_tv);

            // Colors are set only when a row is first inflated; recycled rows keep them, and no
            // color depends on position.
            vh.nameTv.setTextColor(context.getResources().getColor(R.color.text_eleven));
            vh.dutyTv.setTextColor(context.getResources().getColor(R.color.text_eleven));
            vh.reachTv.setTextColor(context.getResources().getColor(R.color.text_eleven));
            vh.timeTv.setTextColor(context.getResources().getColor(R.color.text_eleven));
            vh.distanceTv.setTextColor(context.getResources().getColor(R.color.text_eleven));

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Each bind overwrites all five texts, including the distance in both of its branches, so
        // nothing from a recycled row's earlier position is left behind.
        OnlineUser onlineUser = mData.get(position);

        vh.nameTv.setText(onlineUser.getUserName());
        vh.dutyTv.setText(onlineUser.getUserJob());
        vh.reachTv.setText(onlineUser.getPatrolReachName());

        // The pattern gives the date with Chinese year, month and day markers followed by a
        // 24-hour hour and minute.
        String time = DateUtil.formatDate(onlineUser.getStartTime(), "yyyy年MM月dd日 HH:mm");

        vh.timeTv.setText(time);

        // patrolDistance is a string that must parse as a float. A missing, empty or non-numeric
        // value leaves the distance blank. The cast truncates, so "1234.8" shows as "1234米".
        try {
            float distble = Float.valueOf(onlineUser.getPatrolDistance());
            vh.distanceTv.setText(((int) distble) + "米");
        } catch (NumberFormatException | NullPointerException e) {
            vh.distanceTv.setText("");
        }
        return convertView;
    }


}
