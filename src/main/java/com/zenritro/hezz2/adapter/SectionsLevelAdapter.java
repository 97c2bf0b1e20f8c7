/*
 * Lists sections ranked by position, showing a 1-based rank, the section name and a water-quality
 * icon picked from the section's nowquality value. Count and item lookup come from
 * BaseDataAdapter, which gets the same list; this class keeps its own reference for getView. Rows
 * are recycled through a ViewHolder in the view tag.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Section;
import com.zenritro.hezz2.util.Strings;

import java.util.List;

/**
 * 各河段水质等级
 */
public class SectionsLevelAdapter extends BaseDataAdapter<Section> {

    /**
     * This holds the same list object passed to the superclass, so both read identical data.
     */
    private List<Section> mSectionList;

    public SectionsLevelAdapter(Context context, List<Section> sectionList) {
        super(context, sectionList);
        mSectionList = sectionList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_water_quality, null);
            viewHolder.mTvRanking = (TextView) convertView.findViewById(R.id.tv_ranking);
            viewHolder.mTvPoint = (TextView) convertView.findViewById(R.id.tv_point);
            viewHolder.mIvLevel = (ImageView) convertView.findViewById(R.id.iv_level);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Section section = mSectionList.get(position);
        // The addition runs before the string join, so position 4 shows "5" and not "41".
        viewHolder.mTvRanking.setText(position + 1 + "");
        // A null or empty name shows "无" instead of a blank cell.
        if (Strings.isNullOrEmpty(section.getName())) {
            viewHolder.mTvPoint.setText("无");
        } else {
            viewHolder.mTvPoint.setText(section.getName());
        }
        // Values 0 to 7 each have their own icon, and 8 reuses the icon of 0. Any other value
        // leaves the icon from the recycled row in place.
        switch (section.getNowquality()) {

            case 0:
                viewHolder.mIvLevel.setImageResource(R.drawable.ic_water_quality0s);
                break;
            case 1:
                viewHolder.mIvLevel.setImageResource(R.drawable.ic_water_quality1s);
                break;
            case 2:
                viewHolder.mIvLevel.setImageResource(R.drawable.ic_water_quality2s);
                break;
            case 3:
                viewHolder.mIvLevel.setImageResource(R.drawable.ic_water_quality3s);
                break;
            case 4:
                viewHolder.mIvLevel.setImageResource(R.drawable.ic_water_quality4s);
                break;
            case 5:
                viewHolder.mIvLevel.setImageResource(R.drawable.ic_water_quality5s);
                break;
            case 6:
                viewHolder.mIvLevel.setImageResource(R.drawable.ic_water_quality6s);
                break;
            case 7:
                viewHolder.mIvLevel.setImageResource(R.drawable.ic_water_quality7s);
                break;
            case 8:
                viewHolder.mIvLevel.setImageResource(R.drawable.ic_water_quality0s);
                break;
            default:
                break;
        }

        return convertView;
    }

    class ViewHolder {
        TextView mTvRanking;

        TextView mTvPoint;

        ImageView mIvLevel;
    }

}
