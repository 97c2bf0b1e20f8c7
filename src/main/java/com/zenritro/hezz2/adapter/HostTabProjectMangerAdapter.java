/*
 * Fills four-column item_micro_popupschedule rows from ProjectForCounty records, showing project
 * name, class name, reach name and total investment. The record list is the caller's and is read
 * on every call, and rows are recycled through a ViewHolder stored in the view tag.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.ProjectForCounty;

import java.util.List;

public class HostTabProjectMangerAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ProjectForCounty> mProjectForCountyList;
	
	public HostTabProjectMangerAdapter(Context context,List<ProjectForCounty> mProjectForCountyList) {
		this.mContext = context;
		this.mProjectForCountyList = mProjectForCountyList;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mProjectForCountyList.size();
	}

	@Override
	public Object getItem(int position) {
		return mProjectForCountyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it follows the index rather than any project identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its four TextViews looked up only when nothing is recycled;
		// otherwise the cached holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_micro_popupschedule, null);
			holder.mArea =  convertView.findViewById(R.id.tv_city);
			holder.mOldCount =convertView.findViewById(R.id.tv_oldcount);
			holder.mNewCount = convertView.findViewById(R.id.tv_newcount);
			holder.mPercent =  convertView.findViewById(R.id.tv_percent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProjectForCounty p=mProjectForCountyList.get(position);
		holder.mArea.setText(p.getName());
		holder.mOldCount.setText(p.getClassName());
		holder.mNewCount.setText(p.getReachName());
		// The investment figure is turned into a String with "" so setText shows the number itself
		// rather than treating an int as a resource id.
		holder.mPercent.setText(""+p.getTotalinvestment());
		return convertView;
	}
	
	/**
	 * Column fields are named after the shared layout; here they carry name, class name, reach
	 * name and investment.
	 */
	class ViewHolder {
		TextView mArea;
		TextView mOldCount;
		TextView mNewCount;
		TextView mPercent;
	}

}
