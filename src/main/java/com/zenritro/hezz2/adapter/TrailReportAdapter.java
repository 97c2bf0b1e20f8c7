/*
 * Shows each patrol report as a row holding its content text and its creation time formatted as
 * yyyy-MM-dd HH:mm:ss. Count, item and item id (the position) all come from the list given to the
 * constructor.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.TrailReport;
import com.zenritro.hezz2.util.DateUtil;

import java.util.List;

public class TrailReportAdapter extends BaseAdapter {

    private Context context;
    private List<TrailReport> trailReportList; // 巡河上报集合

    public TrailReportAdapter(Context pContext, List<TrailReport> pList) {

        context = pContext;
        trailReportList = pList;

    }

    @Override
    public int getCount() {
        return trailReportList.size();
    }

    @Override
    public Object getItem(int position) {
        return trailReportList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mViewHolder;
        // A new row inflates the layout and finds both text views once, storing them in a holder
        // on the view tag; a recycled row takes the holder back from its tag.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_patrol_report, null);
            mViewHolder.mTitle = (TextView) convertView.findViewById(R.id.daily_content);
            mViewHolder.mTime = (TextView) convertView.findViewById(R.id.daily_time);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        TrailReport trailReport = trailReportList.get(position);

        // A null entry sets neither field, so a recycled row keeps the text of whatever it showed
        // before.
        if (trailReport != null) {
            mViewHolder.mTitle.setText(trailReport.getContent());
            mViewHolder.mTime.setText(DateUtil.formatDate(trailReport.getCreatetime(),"yyyy-MM-dd HH:mm:ss"));
        }
        return convertView;
    }

    class ViewHolder{
        TextView mTitle;
        TextView mTime;
    }
}
