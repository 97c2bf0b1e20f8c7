/*
 * Adapts a list of Event records into item_event_close rows showing creation time, address,
 * content and a photo. getView reuses a recycled row through the ViewHolder on its tag and fills
 * the texts from the item. It then sets the image in every case: either Universal Image Loader
 * loads it from Config.HOST_URL_IMAGE3 plus the item's showUrl, or the exportnul placeholder is
 * shown.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.util.DateUtil;

import java.util.List;

public class EventAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater minflater;
    /**
     * Held by reference; getCount and getView read it directly, so the caller's changes show after
     * a refresh.
     */
    private List<Event> eventList;

    public EventAdapter(Context context, List<Event> list) {
        mContext = context;
        eventList = list;
        minflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return eventList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.eventList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_event_close, null);
            holder = new ViewHolder();
            holder.tvReportTime = (TextView) convertView.findViewById(R.id.tv_reporttime);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_reportimg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Event item = eventList.get(position);
        if (item != null) {
            // Creation time goes through DateUtil with the pattern yyyy-MM-dd HH:mm:ss.
            holder.tvReportTime.setText(DateUtil.formatDate(item.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            holder.tvAddress.setText(item.getAddress());
            holder.tvContent.setText(item.getContent());
        }
        // Runs outside the null check above, so a null item shows the placeholder here.
        if(item != null && !TextUtils.isEmpty(item.getShowUrl())){
            // showUrl is appended to the host prefix with no separator added, so any separator
            // must already be part of one of the two strings. The loader fills the ImageView
            // asynchronously.
            ImageLoader.getInstance().displayImage(Config.HOST_URL_IMAGE3 + item.getShowUrl(), holder.ivPhoto);
        }else {
            // The placeholder is set explicitly because a recycled row's ImageView would otherwise
            // keep the previous event's photo.
            Drawable d = holder.tvAddress.getResources().getDrawable(R.drawable.exportnul);
            holder.ivPhoto.setImageDrawable(d);
        }


        return convertView;
    }

    /**
     * Child views of one row, found once at inflation.
     */
    static class ViewHolder {
        TextView tvReportTime;
        TextView tvAddress;
        TextView tvContent;
        ImageView ivPhoto;
    }
}
