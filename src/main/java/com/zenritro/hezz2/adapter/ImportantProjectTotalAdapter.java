/*
 * Shows one row per MicroRegionInfo in a statistics list, with the region's name, its sum and its
 * rate. getView inflates item_micro_popupspread for a new row and caches the three TextViews in a
 * ViewHolder set as the row's tag. It then sets them from the item at that position, and shows "0"
 * when the rate is missing.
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

/**
 * @描述 重点工程巡查详情适配器
 * 页面：重点工程各员下级人员上报统计
 */

public class ImportantProjectTotalAdapter extends BaseAdapter {

    private Context mContext;
    private List<MicroRegionInfo> childrenList;
    private LayoutInflater mInflater;
    private int all =0;

    public ImportantProjectTotalAdapter(Context mContext, List<MicroRegionInfo> childrenList,int all) {
        this.mContext = mContext;
        this.childrenList = childrenList;
        // The inflater is fetched once from the system service and reused for every new row.
        this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this. all = all;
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

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the root's layout_ attributes become no layout params.
            convertView = mInflater.inflate(R.layout.item_micro_popupspread, null);
            viewHolder.mArea = (TextView) convertView.findViewById(R.id.tv_city);           //名称
            viewHolder.mCount = (TextView) convertView.findViewById(R.id.tv_allcount);
            viewHolder.mPercent = (TextView) convertView.findViewById(R.id.tv_percent);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        // The item is read on every bind, whether the row is new or reused, so a reused row never
        // keeps the previous region's values.
        MicroRegionInfo bean = childrenList.get(position);
        viewHolder.mArea.setText(bean.getRegionname());
        // Appending "" turns the sum into a String, so setText receives text; a bare int would be
        // read as a resource id.
        viewHolder.mCount.setText(bean.getSum()+"");
        // A null rate and an empty rate both fall back to the text "0", and no percent sign is
        // added here.
        if(Strings.isNullOrEmpty(bean.getRate())){
            viewHolder.mPercent.setText("0");
        }else{
            viewHolder.mPercent.setText(bean.getRate());
        }
        return convertView;
    }

    class ViewHolder {
        TextView mArea;
        TextView mCount;
        TextView mPercent;

    }

}
