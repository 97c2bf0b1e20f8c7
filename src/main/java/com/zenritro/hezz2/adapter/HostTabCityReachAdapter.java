/*
 * Lists RiverDocInfo records in the four-column item_micro_popupschedule row, showing river name,
 * water level, CeNum and ArNum. Recycled rows keep their looked-up TextViews in a ViewHolder tag,
 * so each bind only resets the text for the new position.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.RiverDocInfo;

import java.util.List;

public class HostTabCityReachAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<RiverDocInfo> childrenList;
	
	public HostTabCityReachAdapter(Context context,List<RiverDocInfo> childrenList) {
		this.mContext = context;
		this.childrenList = childrenList;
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
		ViewHolder holder;
		// When the list view has no row to reuse, one is inflated and its four TextViews are
		// cached in a new holder; otherwise the holder is taken back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_micro_popupschedule, null);
			holder.mArea = (TextView) convertView.findViewById(R.id.tv_city);
			holder.mOldCount = (TextView) convertView.findViewById(R.id.tv_oldcount);
			holder.mNewCount = (TextView) convertView.findViewById(R.id.tv_newcount);
			holder.mPercent = (TextView) convertView.findViewById(R.id.tv_percent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RiverDocInfo info=childrenList.get(position);
		holder.mArea.setText(info.getRiverName());
		// The three numeric columns are each built with "" + value so they show as text; an int
		// passed straight to setText would be looked up as a resource id instead.
		holder.mOldCount.setText(""+info.getWaterLevel());
		holder.mNewCount.setText(""+info.getCeNum());
		holder.mPercent.setText(""+info.getArNum());
		return convertView;
	}

	/**
	 * Here mOldCount carries the water level, mNewCount the CeNum value and mPercent the ArNum
	 * value, whatever the layout-derived names suggest.
	 */
	class ViewHolder {
		TextView mArea;
		TextView mOldCount;
		TextView mNewCount;
		TextView mPercent;
	}

}
