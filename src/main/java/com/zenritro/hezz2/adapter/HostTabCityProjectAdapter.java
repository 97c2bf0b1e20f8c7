/*
 * Fills four-column item_micro_popupschedule rows from CityProjectInfo records, placing the region
 * name, project count, KG value and WG value in the tv_city, tv_oldcount, tv_newcount and
 * tv_percent columns. Rows are recycled through a ViewHolder in the view tag, and the record list
 * is the caller's, read on every call.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.CityProjectInfo;

import java.util.List;

/**
 * 主页面市级项目进度适配器
 * 
 * 
 */
public class HostTabCityProjectAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<CityProjectInfo> childrenList;
	
	public HostTabCityProjectAdapter(Context context,List<CityProjectInfo> childrenList) {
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
		// New rows are inflated and their four TextViews cached once; recycled rows fetch the
		// cached holder and only have their text replaced.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_micro_popupschedule, null);
			holder.mArea = convertView.findViewById(R.id.tv_city);
			holder.mOldCount = convertView.findViewById(R.id.tv_oldcount);
			holder.mNewCount =  convertView.findViewById(R.id.tv_newcount);
			holder.mPercent =  convertView.findViewById(R.id.tv_percent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CityProjectInfo info=childrenList.get(position);
		holder.mArea.setText(info.getRegionstr());
		// The "" prefix turns the value into a String, so setText displays it; an int passed
		// directly would pick the setText(int) overload, which treats it as a string resource id.
		holder.mOldCount.setText(""+info.getProjectCount());
		holder.mNewCount.setText(""+info.getKG());
		holder.mPercent.setText(info.getWG());
		return convertView;
	}
	
	/**
	 * The column names come from the shared layout ids, not from the data put in them here.
	 */
	class ViewHolder {
		TextView mArea;
		TextView mOldCount;
		TextView mNewCount;
		TextView mPercent;
	}

}
