/*
 * Fills a list view with work log entries from item_daily. Each row shows the content, the log
 * date and a state label chosen from the entry's delay flag. Offline entries also get a grey
 * background. Every bind first resets the background, so a recycled row does not keep that grey.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Daily;

import java.util.List;

/**
 * “查看管辖河湖”下面某条工作日志的adapter
 */
public class DailyAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Daily> dailyList;

	public DailyAdapter(Context context, List<Daily> dailyList) {
		this.mContext = context;
		// The list is held by reference and must be non-null, because getCount calls size on it
		// directly.
		this.dailyList = dailyList;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return dailyList.size();
	}

	@Override
	public Object getItem(int position) {
		return dailyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// saved in the tag.
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = mInflater.inflate(R.layout.item_daily, null);
			holder.mTitle = (TextView) contentView
					.findViewById(R.id.daily_content);
			holder.mTime = (TextView) contentView.findViewById(R.id.daily_time);
			holder.mflag = (TextView) contentView.findViewById(R.id.daily_delay);
			holder.rlitem= (RelativeLayout) contentView.findViewById(R.id.rl_dailyitem);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		Daily daily = dailyList.get(position);
		if (daily != null) {
			holder.mTitle.setText(daily.getContent());
			holder.mTime.setText(daily.getLogDate());
			// The background is reset to the default drawable on every bind, so a row reused after
			// an offline entry does not stay grey.
			holder.rlitem.setBackgroundResource(R.drawable.tag_childbg);
			// Flag mapping: 1 shows the fill-up label, 2 shows the offline label plus a grey
			// background, and any other value, including 0, shows the normal label.
			int resFlag=R.string.daily_state_normal;
			if (daily.getDelayFlag() ==1 ) {
				resFlag=R.string.daily_state_fillup;
			}else if(daily.getDelayFlag() ==2){
				resFlag=R.string.daily_state_offline;
				// An ARGB color with full alpha that replaces the drawable set just above.
				holder.rlitem.setBackgroundColor(0xFFd3d3d3);
			}
			// Passing an int to setText looks it up as a string resource, so resFlag must always
			// hold an R.string id.
			holder.mflag.setText(resFlag);
		}
		return contentView;
	}

	class ViewHolder {
		TextView mTitle, mTime,mflag;
		RelativeLayout rlitem;
	}

}
