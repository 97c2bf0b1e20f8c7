/*
 * Binds Event entities to rows showing content, address, formatted creation time and status text.
 * The adapter keeps the caller's list and reads it on every call, using the position as the item
 * id.
 */
package com.zenritro.hezz2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.util.DateUtil;

import java.util.List;

/**
 * PatroLEventList Adapter
 */
public class ProtralEventAdapter extends BaseAdapter {
    private Context mContext;
    private List<Event> eventList;
    private LayoutInflater minflater;
    public ProtralEventAdapter(Context context, List<Event> list) {
        this.mContext = context;
        this.eventList = list;
        // The inflater is fetched once and reused for every row.
        minflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return eventList.size();
    }

    @Override
    public Object getItem(int position) {
        return eventList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and change when the list changes.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated once; recycled rows take their cached holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = minflater.inflate(R.layout.item_event, null);
            holder.mContent=(TextView)convertView.findViewById(R.id.event_content);
            holder.mPlace=(TextView)convertView.findViewById(R.id.event_place);
            holder.mDate=(TextView)convertView.findViewById(R.id.event_date);
            holder.mStatus=(TextView)convertView.findViewById(R.id.event_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Event event = eventList.get(position);
        // A null event leaves the row showing its previous values.
        if (event != null) {
            holder.mContent.setText(event.getContent());
            // createTime goes straight to DateUtil and is shown in yyyy-MM-dd HH:mm:ss form.
            holder.mDate.setText(DateUtil.formatDate(event.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            holder.mPlace.setText(event.getAddress());
            holder.mStatus.setText(event.getStatus());
        }
        return convertView;
    }

    class ViewHolder {
        TextView mContent;
        TextView mPlace;
        TextView mDate;
        TextView mStatus;
    }
}
