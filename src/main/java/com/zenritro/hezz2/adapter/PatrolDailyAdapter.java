/*
 * Renders Daily patrol logs as rows showing a title, start and end times, total distance, duration
 * and three state images. Times that Strings.isNullOrEmptyOrZero rejects are shown as a fixed
 * placeholder. Distance goes through ToolUtil.changeToKm and duration through
 * ToolUtil.changeToHours. Two separate state fields drive the row: getState decides how the
 * duration text is set, while getPatrolstate picks between the uploaded and to-upload drawable
 * sets. Rows are recycled through a ViewHolder held in the tag.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.ToolUtil;

import java.util.List;

public class PatrolDailyAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater minflater;
    private List<Daily> mlist;


    public PatrolDailyAdapter(Context mContext, List<Daily> mlist) {
        this.mContext = mContext;
        this.mlist = mlist;
        minflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder hodler;
        if (convertView == null) {
            hodler = new ViewHolder();
            convertView = minflater.inflate(R.layout.item_patrol_selfdaily, null);
            hodler.titleTv = (TextView) convertView.findViewById(R.id.daily_title_tv);
            hodler.startTimeTv = (TextView) convertView.findViewById(R.id.start_time_content);
            hodler.stopTimeTv = (TextView) convertView.findViewById(R.id.stop_time_content);
            hodler.distanceTv = (TextView) convertView.findViewById(R.id.patrol_distance_tv);
            hodler.durationTv = (TextView) convertView.findViewById(R.id.duration_time_tv);
            hodler.timeLineIv = (ImageView) convertView.findViewById(R.id.daily_time_line_iv);
            hodler.uploadStateIv = (ImageView) convertView.findViewById(R.id.upload_state_iv);
            hodler.uploadIv = (ImageView) convertView.findViewById(R.id.upload_iv);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHolder) convertView.getTag();
        }
        Daily daily = mlist.get(position);
        // The title line is the log date, one space, then the title. Through string concatenation,
        // a null part appears as the text null.
        hodler.titleTv.setText(daily.getLogDate() + " " + daily.getTitle());
        // Start and end times are checked separately, so one can show the placeholder while the
        // other shows its value.
        if (Strings.isNullOrEmptyOrZero(daily.getStartTime())) {
            hodler.startTimeTv.setText("未知");
        } else {
            hodler.startTimeTv.setText(daily.getStartTime());
        }
        if (Strings.isNullOrEmptyOrZero(daily.getEndTime())) {
            hodler.stopTimeTv.setText("未知");
        } else {
            hodler.stopTimeTv.setText(daily.getEndTime());
        }
        hodler.distanceTv.setText("共:" + ToolUtil.changeToKm(daily.getDistancetotal()));
        // When getState equals the fixed state string compared here, the duration text is written
        // only if either time is missing, and then it is the placeholder. For every other state
        // the duration comes from changeToHours on getDurationtotal.
        if ("未上传".equals(daily.getState())) {
            if (Strings.isNullOrEmptyOrZero(daily.getStartTime())||Strings.isNullOrEmptyOrZero(daily.getEndTime())) {
                hodler.durationTv.setText("用时:未知");
            }
        } else {
            hodler.durationTv.setText("用时:" + ToolUtil.changeToHours(daily.getDurationtotal()));
        }
        // equals is called on getPatrolstate itself, so that value must not be null. A match
        // selects the uploaded drawables, and any other value selects the to-upload set, so both
        // branches overwrite all three images of a recycled row.
        if (daily.getPatrolstate().equals("已上传")) {
            hodler.timeLineIv.setImageResource(R.drawable.uploaded_time);
            hodler.uploadStateIv.setImageResource(R.drawable.uploaded_icon);
            hodler.uploadIv.setImageResource(R.drawable.rizhi);
        } else {
            hodler.timeLineIv.setImageResource(R.drawable.to_upload_time);
            hodler.uploadStateIv.setImageResource(R.drawable.to_upload_icon);
            hodler.uploadIv.setImageResource(R.drawable.upload);
        }
        return convertView;
    }

    class ViewHolder {
        TextView titleTv;
        TextView startTimeTv;
        TextView stopTimeTv;
        TextView distanceTv;
        TextView durationTv;
        ImageView uploadStateIv;
        ImageView timeLineIv;
        ImageView uploadIv;
    }
}
