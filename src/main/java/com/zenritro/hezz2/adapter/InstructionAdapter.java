/*
 * Lists text-message instruction records, one row per Event, with address, time, content and a
 * thumbnail. getView inflates R.layout.item for a new row and caches its views in a ViewHolder on
 * the row's tag. It then fills them from the event at that position. The flag given at
 * construction decides whether the thumbnail comes from the event's report images or its deal
 * images. When the chosen list is empty, the exportnul drawable is shown instead.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 短信指令记录适配器
 */

public class InstructionAdapter extends BaseAdapter {

    private Context mContext;
    private List<Event> mEventList;
    private LayoutInflater mInflater;
    /**
     * Fixed for the adapter's lifetime: 0 picks report images, and any other value picks deal
     * images.
     */
    private int Tag;

    public InstructionAdapter(Context mContext, List<Event> mEventlist, int flag) {
        this.mContext = mContext;
        this.mEventList = mEventlist;
        this.Tag = flag;
        // The inflater is taken from the system service once and reused for every new row.
        this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mEventList.size();
    }

    @Override
    public Object getItem(int i) {
        return mEventList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the root's layout_ attributes give no layout params.
            convertView = mInflater.inflate(R.layout.item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvAddress = (TextView) convertView
                    .findViewById(R.id.address_tv);
            viewHolder.tvTime = (TextView) convertView
                    .findViewById(R.id.time_tv);
            viewHolder.tvContent = (TextView) convertView
                    .findViewById(R.id.abstract_tv);
            viewHolder.ivPhoto = (ImageView) convertView.findViewById(R.id.instruction_iv);
            viewHolder.ivMore = (ImageView) convertView.findViewById(R.id.more_iv);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        Event event = mEventList.get(position);
        if (event != null) {
            viewHolder.tvAddress.setText(event.getAddress());
            // The 24-hour pattern shows an afternoon time such as 2:05 pm as 14:05:00.
            viewHolder.tvTime.setText(DateUtil.formatDate(event.getCreateTime(),
                    "yyyy-MM-dd HH:mm:ss"));
            viewHolder.tvContent.setText(event.getContent());
            // Local copy of the chosen image list; only its first entry is used.
            List<String> pictureNames = new ArrayList<>(8);
            // Example: with a flag of 1 and deal images [x, y], the row loads
            // Config.HOST_URL_IMAGE3 + "x" and ignores the report images.
            if (Tag == 0) {
                if (event.getReportImages().size() > 0) {
                    pictureNames.addAll(event.getReportImages());
                    // The name is joined to the host with no separator.
                    ImageLoader.getInstance().displayImage(Config.HOST_URL_IMAGE3 + pictureNames.get(0), viewHolder.ivPhoto);
                } else {
                    // 默认图
                    viewHolder.ivPhoto.setImageDrawable(viewHolder.tvAddress.getResources().getDrawable(R.drawable.exportnul));
                }
            } else {
                // Same rule as the branch above, but on deal images. With a non-zero flag, an
                // event that has report images but no deal images still shows the placeholder.
                if (event.getDealImages().size() > 0) {
                    pictureNames.addAll(event.getDealImages());
                    ImageLoader.getInstance().displayImage(Config.HOST_URL_IMAGE3 + pictureNames.get(0), viewHolder.ivPhoto);
                } else {
                    // 默认图
                    viewHolder.ivPhoto.setImageDrawable(viewHolder.tvAddress.getResources().getDrawable(R.drawable.exportnul));
                }
            }

        }
        return convertView;
    }

    /**
     * Static holder with the row's views, so a reused row skips the lookups.
     */
    static class ViewHolder {
        TextView tvAddress;
        TextView tvTime;
        TextView tvContent;
        ImageView ivPhoto, ivMore;
    }
}
