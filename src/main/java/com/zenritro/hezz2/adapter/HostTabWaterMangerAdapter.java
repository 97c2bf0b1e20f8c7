/*
 * Shows ReachQuality records in the four-column item_micro_popupschedule row: reach name, chairman
 * names, a reach level label decoded from a numeric code, and the quality level. Rows are recycled
 * through a ViewHolder in the view tag, and the list is the caller's, read on every call.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.ReachQuality;

import java.util.List;

public class HostTabWaterMangerAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<ReachQuality> reachQuality;
	
	public HostTabWaterMangerAdapter(Context context,List<ReachQuality> reachQuality) {
		this.mContext = context;
		this.reachQuality = reachQuality;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return reachQuality.size();
	}

	@Override
	public Object getItem(int position) {
		return reachQuality.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Fresh rows get inflated and their TextViews cached; recycled rows take the cached holder
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_micro_popupschedule, null);
			holder.mArea = convertView.findViewById(R.id.tv_city);
			holder.mOldCount =  convertView.findViewById(R.id.tv_oldcount);
			holder.mNewCount = convertView.findViewById(R.id.tv_newcount);
			holder.mPercent = convertView.findViewById(R.id.tv_percent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ReachQuality quality=reachQuality.get(position);
		holder.mArea.setText(quality.getReachName());
		holder.mOldCount.setText(quality.getChairmanNames());
		String levelString="";
		// Codes 1 to 5 map to the provincial, city, district, town/street and village labels, as
		// in the chairman level mapping; any other code leaves the column empty.
		switch (quality.getReachLevel()) {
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
		holder.mNewCount.setText(levelString);
		// A quality level of 0 is shown as "空" instead of a digit; any other value is shown as its
		// number, e.g. 3 shows "3".
		if(quality.getQualityLevel()==0){
			holder.mPercent.setText("空");
		}else {
			holder.mPercent.setText(""+quality.getQualityLevel());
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
