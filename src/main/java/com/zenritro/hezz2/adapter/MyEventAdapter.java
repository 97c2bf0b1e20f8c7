/*
 * Lists stored events with their report time, address, content and a thumbnail of the first photo
 * saved for each event. The adapter keeps its own list, filled from the given source in the
 * constructor and replaced as a whole by updateDataSource, so later changes to the caller's list
 * do not reach it. For each bound row, getView queries the PhotoInfo rows whose flag equals the
 * event id and loads the first one's JPEG from the camera save folder. With no photo it falls back
 * to a placeholder drawable.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class MyEventAdapter extends BaseAdapter {

    private Context context;
    private List<Event> eventList;
    /**
     * Keyed by list position. initData sets each position present at construction to false.
     */
    private SparseBooleanArray selectMap;//保存选中的事件

    public MyEventAdapter(Context context, List<Event> dataSource) {
        this.context = context;
        // The list is a new one filled from the source, so the caller can keep changing its own
        // list; a null source is treated as empty.
        eventList = new ArrayList<>(16);
        if (dataSource != null){
            eventList.addAll(dataSource);
        }
        selectMap = new SparseBooleanArray();
        initData();
    }


    private void initData(){
        for (int i = 0; i < eventList.size(); i++) {
            selectMap.put(i,false);
        }
    }

    @Override
    public int getCount() {
        return eventList.size();
    }

    @Override
    public Object getItem(int i) {
        return eventList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void updateDataSource(List<Event> events){
        // Clearing before adding means a null argument empties the list. notifyDataSetChanged then
        // redraws every row.
        eventList.clear();
        if (events != null){
            eventList.addAll(events);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_offline_upload, null);
            holder = new ViewHolder();
            holder.tvReportTime = (TextView) convertView.findViewById(R.id.report_time_tv);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.address_offline_tv);
            holder.tvContent = (TextView) convertView.findViewById(R.id.content_offline_tv);
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.photo_upload_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Event event = eventList.get(position);
        if (event != null){
            // createTime is formatted with a 24-hour pattern down to the second.
            holder.tvReportTime.setText(DateUtil.formatDate(event.getCreateTime(),"yyyy-MM-dd HH:mm:ss"));
            holder.tvAddress.setText(event.getAddress());
            holder.tvContent.setText(event.getContent());
        }

        // Photos are read from the database on every bind, matched by flag equal to the event id
        // and ordered by id so the first stored photo is the thumbnail. A null event is not looked
        // up and shows the placeholder.
        List<PhotoInfo> photoList = null;
        try {
            if (event != null) {
                photoList = ApplicationEx.getInstance().getDbUtils()
                        .findAll(Selector.from(PhotoInfo.class).where("flag", "=", event.getId()).orderBy("id"));
            }
        } catch (DbException e) {
            // A database failure is only logged. photoList stays null and the placeholder is
            // shown.
            e.printStackTrace();
        }
        if (photoList != null && photoList.size() > 0) {
            String filePath = Config.CameraSavePath + photoList.get(0).getPhotoName() + ".jpg";
            ImageLoader.getInstance().displayImage("file://" + filePath, holder.ivPhoto);
        } else {
            // The placeholder is also set when an event has no photos, so a recycled row never
            // keeps the previous event's image.
            holder.ivPhoto.setImageDrawable(holder.tvAddress.getResources().getDrawable(R.drawable.exportnul));
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tvReportTime;//上报时间
        ImageView ivPhoto;//照片
        TextView tvAddress;//地址
        TextView tvContent;//内容
        ImageView ivSelect;
        ImageView ivDelete;
    }
}
