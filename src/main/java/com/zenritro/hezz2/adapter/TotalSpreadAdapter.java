/*
 * Fills one row per region entry with the region name, a total count and a completion rate,
 * recycling rows through a ViewHolder kept in the view tag. Count, item and item id (the position)
 * all come from the list given to the constructor, which also receives a separate int stored in
 * the field all.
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
import com.zenritro.hezz2.util.Strings;

import java.util.List;

public class TotalSpreadAdapter extends BaseAdapter {

    private Context mContext;
    private List<MicroRegionInfo> childrenList;
    private LayoutInflater mInflater;
    private int all;

    public TotalSpreadAdapter(Context pContext, List<MicroRegionInfo> pList, int pChiledAll) {

        mContext = pContext;
        childrenList = pList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        all = pChiledAll;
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

        // With no recycled row, the layout is inflated and its three text views are found once and
        // kept in the holder; a recycled row reuses the holder from its tag.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_micro_popupspread, null);

            mViewHolder.mArea = (TextView) convertView.findViewById(R.id.tv_city);
            mViewHolder.mCount = (TextView) convertView.findViewById(R.id.tv_allcount);
            mViewHolder.mPercent = (TextView) convertView.findViewById(R.id.tv_percent);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // The total is joined with an empty string so setText gets text instead of an int that
        // would be read as a resource id.
        MicroRegionInfo mRegionInfo = childrenList.get(position);

        // 区县
        mViewHolder.mArea.setText(mRegionInfo.getRegionname());
        // 总数
        mViewHolder.mCount.setText(mRegionInfo.getSum() + "");

        // 完成百分比
        if (Strings.isNullOrEmpty(mRegionInfo.getRate())) {
            // A null or empty rate string shows "0"; any other rate is shown exactly as returned,
            // with no formatting or percent sign added here.
            mViewHolder.mPercent.setText("0");
        } else {
            mViewHolder.mPercent.setText(mRegionInfo.getRate());
        }


        return convertView;
    }

    class ViewHolder {
        TextView mArea;
        TextView mCount;
        TextView mPercent;
    }
}
