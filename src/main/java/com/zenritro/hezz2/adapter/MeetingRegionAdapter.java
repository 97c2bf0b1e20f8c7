/*
 * Shows administrative regions for a basin meeting as a cascading list, one row per AdminRegion
 * with its area name. Rows with a grade below 5 show a button; tapping it passes the region id and
 * the holder's lvChild to onRegionChildrenListener, which opens the next level. Rows at grade 5 or
 * above hide that button. The listener is set through a setter after construction.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.AdminRegion;

import java.util.List;

/**
 * 流域会办-行政区级联Adapter
 */
public class MeetingRegionAdapter extends BaseAdapter {
    private List<AdminRegion> mData;
    private Context mContext;
    private boolean showFlag;
    /**
     * Has to be set before a visible child button is tapped, since onClick calls it with no null
     * check.
     */
    private onRegionChildrenListener onChildrenListener;

    public MeetingRegionAdapter(Context mContext, List<AdminRegion> mData) {
        this.mData = mData;
        this.mContext = mContext;
    }

    public void setOnRegionChildrenListener(onRegionChildrenListener onChildrenListener) {
        // A non-null listener also sets showFlag to true.
        this.showFlag = onChildrenListener != null;
        this.onChildrenListener = onChildrenListener;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the root's layout_ attributes give no layout params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_meeting_region, null);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.rlChild = (RelativeLayout) convertView.findViewById(R.id.rl_nextreach);
            // Attached once per new row; the region id is read from the tag at click time, so a
            // reused row reports the region it now shows.
            viewHolder.rlChild.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The holder captured here belongs to this row, so the ListView passed on is
                    // the one in the same row as the tapped button.
                    onChildrenListener.openRegionChildren(v.getTag().toString(), viewHolder.lvChild);
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AdminRegion region = mData.get(position);
        viewHolder.tvName.setText(region.getAreaName());
        // Example: a grade 3 region shows the button tagged with its id, and a grade 5 region
        // hides it.
        if (region.getGrade() < 5) {//如果行政区级别低于村级，则显示下一级行政区选项
            viewHolder.rlChild.setVisibility(View.VISIBLE);
            viewHolder.rlChild.setTag(region.getId());
        } else {
            // INVISIBLE keeps the button's space so names stay aligned. An invisible view gets no
            // clicks, so a tag left over from an earlier region is not read.
            viewHolder.rlChild.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        RelativeLayout rlChild;
        /**
         * Passed to the listener on each tap of rlChild.
         */
        ListView lvChild;
    }

    public interface onRegionChildrenListener {
        void openRegionChildren(String parentId, ListView lv);
    }
}
