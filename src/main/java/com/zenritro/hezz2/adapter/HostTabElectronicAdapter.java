/*
 * Builds four-column rows for Electronic records: the chairman name, a level label decoded from a
 * numeric level code, the total score, and a star rating derived from that score. Rows reuse the
 * item_micro_popupschedule layout and are recycled through a ViewHolder in the view tag.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Electronic;

import java.util.List;

public class HostTabElectronicAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Electronic> electronicList;
	
	public HostTabElectronicAdapter(Context context,List<Electronic> electronicList) {
		this.mContext = context;
		this.electronicList = electronicList;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return electronicList.size();
	}

	@Override
	public Object getItem(int position) {
		return electronicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and view lookup happen only for a fresh row; recycled rows reuse the cached
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_micro_popupschedule, null);
			holder.mArea =  convertView.findViewById(R.id.tv_city);
			holder.mOldCount = convertView.findViewById(R.id.tv_oldcount);
			holder.mNewCount = convertView.findViewById(R.id.tv_newcount);
			holder.mPercent =  convertView.findViewById(R.id.tv_percent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Electronic electronic=electronicList.get(position);
		holder.mArea.setText(electronic.getChairmanname());
		String levelString="";
		// Codes 1 to 5 map to the provincial, city, district, town/street and village labels; any
		// other code leaves the level column empty.
		switch (electronic.getChairmanlevel()) {
		case 1:
			levelString="省级";
			break;
		case 2:
			levelString="市级";
			break;
		case 3:
			levelString="区/区级";
			break;
		case 4:
			levelString="镇/街级";
			break;
		case 5:
			levelString="村级";
			break;

		default:
			break;
		}
		holder.mOldCount.setText(levelString);
		// The score picks a star rating by ranges: above 95 is five stars, 91 to 95 four, 81 to 90
		// three, 61 to 80 two, and anything else one. For example, 95 gives four stars, 80 gives
		// two, and 60 or a negative score gives one.
		int score=electronic.getTotalscore();
		holder.mNewCount.setText(""+score);
		if(score>95){
			holder.mPercent.setText("五星");
		}else if(score>90&&score<=95){
			holder.mPercent.setText("四星");
		}else if(score>80&&score<=90){
			holder.mPercent.setText("三星");
		}else if(score>60&&score<=80){
			holder.mPercent.setText("二星");
		}else{
			holder.mPercent.setText("一星");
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
