/*
 * Fills one row per region entry with the region name, a total count, the getYjm() count and a
 * percentage text, recycling rows through a ViewHolder kept in the view tag. getCount, getItem and
 * getItemId all read the list given to the constructor, and the item id is simply the position.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.MicroRegionInfo;

import java.util.List;

public class TotalScheduleAdapter extends BaseAdapter {

    private Context mContext;
    private List<MicroRegionInfo> childrenList;
    private LayoutInflater mInflater;

    public TotalScheduleAdapter(Context pContext, List<MicroRegionInfo> pList) {

        mContext = pContext;
        childrenList = pList;
        // The inflater is looked up once here and reused for every new row.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return childrenList.size();
    }

    @Override
    public Object getItem(int position) {
        return childrenList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mViewHolder;

        // A null convertView means no row is available to recycle, so the layout is inflated and
        // its four text views are found and kept in the holder; otherwise the holder saved in the
        // tag is reused without any lookups.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_micro_popupschedule, null);

            mViewHolder.mArea = (TextView) convertView.findViewById(R.id.tv_city);
            mViewHolder.mOldCount = (TextView) convertView.findViewById(R.id.tv_oldcount);
            mViewHolder.mNewCount = (TextView) convertView.findViewById(R.id.tv_newcount);
            mViewHolder.mPercent = (TextView) convertView.findViewById(R.id.tv_percent);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // The counts below are joined with an empty string so that setText receives text; a bare
        // int would select the overload that treats the number as a string resource id.
        MicroRegionInfo mRegionInfo = childrenList.get(position);

        // 区县
        mViewHolder.mArea.setText(mRegionInfo.getRegionname());
        // 需进驻总数
        mViewHolder.mOldCount.setText(mRegionInfo.getSum() + "");

        // 已进驻数
        mViewHolder.mNewCount.setText(mRegionInfo.getYjm() + "");

        // 进驻百分比
        if (mRegionInfo.getYjm() != 0) {
            // Progress text is shown only when the getYjm() count is non-zero; with zero, a
            // literal "0" is shown whatever getProgress would return, so sum 12 with getYjm() 0
            // displays "0".
            mViewHolder.mPercent.setText(mRegionInfo.getProgress());
        } else {
            mViewHolder.mPercent.setText("0");
        }


        return convertView;
    }

    class ViewHolder {
        TextView mArea;
        TextView mOldCount;
        TextView mNewCount;
        TextView mPercent;
    }
}
