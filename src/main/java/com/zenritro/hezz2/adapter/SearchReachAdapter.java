/*
 * Binds a list of Reach objects to rows that show each reach's name and region name, as results of
 * a reach search. Rows are inflated from item_region_reach with the inflater got in the
 * constructor and are recycled through a ViewHolder kept in the view tag.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Reach;

import java.util.List;

public class SearchReachAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater minflater;
	private List<Reach> mlist;
	
	public SearchReachAdapter(Context mContext, List<Reach> list) {
		super();
		this.mContext = mContext;
		this.mlist = list;
		minflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			// The null parent means the root layout params of item_region_reach are ignored.
			convertView = minflater.inflate(R.layout.item_region_reach, null);
			viewHolder.tvReach = (TextView) convertView.findViewById(R.id.tv_reach);
			viewHolder.tvRegion = (TextView) convertView.findViewById(R.id.tv_region);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Reach reach = mlist.get(position);
		// A null entry leaves a recycled row showing its earlier texts.
		if(reach != null){
			viewHolder.tvReach.setText(reach.getReachName());
			viewHolder.tvRegion.setText(reach.getRegionName());
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView tvReach;
		TextView tvRegion;
	}

}
