/*
 * Lists patrol track records as rows of start time, end time, report time and a status icon, with
 * times formatted through DateUtil using the pattern yyyy-MM-dd HH:mm:ss. An end time of 0 marks a
 * record still in progress. The status icon is chosen from that state and the isUpdate flag, and
 * the end-time text just written is read back to decide which icon applies.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.TrailRecord;
import com.zenritro.hezz2.util.DateUtil;

import java.util.List;

public class TrailRecordAdapter extends BaseAdapter {
    private List<TrailRecord> trailRecordList;
    private Context mContext;
    private LayoutInflater mInflater;

    public TrailRecordAdapter(Context pContext, List<TrailRecord> pList){
        mContext = pContext;
        trailRecordList = pList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public int getCount() {
        return trailRecordList.size();
    }

    @Override
    public Object getItem(int position) {
        return trailRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_trailrecord, null);
            mViewHolder.tvStarttime = (TextView) convertView.findViewById(R.id.tv_starttime);
            mViewHolder.tvEndtime = (TextView) convertView.findViewById(R.id.tv_endtime);
            mViewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            mViewHolder.tvReporttime = (TextView) convertView.findViewById(R.id.tv_reporttime);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        TrailRecord trailRecord = trailRecordList.get(position);
        // A null entry sets no field, so a recycled row keeps whatever its previous binding
        // showed.
        if (trailRecord != null) {
            mViewHolder.tvStarttime.setText(DateUtil.formatDate(trailRecord.getStartTime(),"yyyy-MM-dd HH:mm:ss"));
            // End time 0 shows the in-progress label instead of a date and sets the recording
            // icon.
            if (trailRecord.getEndTime() == 0){
                mViewHolder.tvEndtime.setText("正在巡河中");
                mViewHolder.tvStatus.setBackgroundResource(R.drawable.recording);
            }else{
                mViewHolder.tvEndtime.setText(DateUtil.formatDate(trailRecord.getEndTime(),"yyyy-MM-dd HH:mm:ss"));
            }
            // An uploaded record shows its update time and the report_yes icon, which replaces the
            // recording icon even when the end time is 0.
            if (trailRecord.isUpdate()){
                mViewHolder.tvReporttime.setText(DateUtil.formatDate(trailRecord.getUpdateTime(),"yyyy-MM-dd HH:mm:ss"));
                mViewHolder.tvStatus.setBackgroundResource(R.drawable.report_yes);
            }else {
                // The end-time text set above is compared with the in-progress label so that a
                // running, not yet uploaded record keeps its recording icon instead of getting
                // report_no; the report time always shows "----" here.
                if(!mViewHolder.tvEndtime.getText().toString().equals("正在巡河中")) {
                    mViewHolder.tvStatus.setBackgroundResource(R.drawable.report_no);
                }
                mViewHolder.tvReporttime.setText("----");
            }
        }
        return convertView;
    }

    class ViewHolder{
        TextView tvStarttime;
        TextView tvEndtime;
        TextView tvStatus;
        TextView tvReporttime;

    }
}
