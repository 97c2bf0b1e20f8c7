/*
 * Lists reported events for key projects, one row per Event, with report time, address, content
 * and a thumbnail. getView inflates item_exposure for each new row and keeps its four views in a
 * ViewHolder on the row's tag. It then fills them from the event at that position. The thumbnail
 * is the first report image, loaded through ImageLoader from Config.HOST_URL_IMAGE3, or the
 * exportnul drawable when the event has no report images.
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
 * @描述 重点工程上报事件列表
 */

public class ImportantProjectContentAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Backing list held by reference: the count and the rows are read from it directly, so changes
     * to it show only after notifyDataSetChanged.
     */
    private List<Event> eventList;
    // 定义布局对象
    private LayoutInflater minflater;

    public ImportantProjectContentAdapter(Context context, List<Event> list) {
        this.mContext = context;
        this.eventList = list;
        // 初始化
        // 要在父类中调用getSystemService(),传入Context.LAYOUT_INFLATER_SERVICE
        // 返回一个Object，转换(A)成LayoutInflater对象
        this.minflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // With a null parent, the layout_ attributes on the item's root are not turned into
            // layout params; the list supplies default ones.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_exposure, null);
            viewHolder = new ViewHolder();
            viewHolder.tvReportTime = (TextView) convertView.findViewById(R.id.tv_reporttime);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_reportimg);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 根据位置得到对应的数据
        Event event = eventList.get(position);
        if (event != null) {
            // The creation time uses a 24-hour pattern, so an afternoon time such as 2:05 pm is
            // shown as 14:05:00.
            viewHolder.tvReportTime.setText(DateUtil.formatDate(event.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            viewHolder.tvAddress.setText(event.getAddress());
            viewHolder.tvContent.setText(event.getContent());
            // The images are copied into a local list, but only index 0 is read.
            List<String> pictureNames = new ArrayList<>(8);
            if (event.getReportImages().size() > 0) {
                pictureNames.addAll(event.getReportImages());
                // The file name is appended to the host with no separator between them.
                ImageLoader.getInstance().displayImage(Config.HOST_URL_IMAGE3 + pictureNames.get(0), viewHolder.ivPhoto);
            } else { //没有图	
                // An event without images gets the placeholder. The address TextView is used here
                // only to reach Resources.
                viewHolder.ivPhoto.setImageDrawable(viewHolder.tvAddress.getResources().getDrawable(R.drawable.exportnul));
            }
        }
        return convertView;
    }

    /**
     * Static holder with the four row views, so a reused row skips the lookups.
     */
    static class ViewHolder {
        TextView tvReportTime;
        TextView tvAddress;
        TextView tvContent;
        ImageView ivPhoto;
    }
}
