/*
 * Lists the river chiefs of a river, showing each chief's level and name, and lets the user tap a
 * row to open the phone dialer with that chief's number. getView recycles rows through a
 * ViewHolder in the default view tag and rebinds the text and the click listener every time a row
 * is shown. A chief with no phone number gets a toast instead of a dial intent.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.ChairmanItem;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.ToastUtils;

import java.util.List;

public class RiverInfoChairmansAdapter extends BaseAdapter {

	private Context mContext;
	private List<ChairmanItem> list;
	private LayoutInflater minflater;
	
	public RiverInfoChairmansAdapter(Context context, List<ChairmanItem> list) {
		this.mContext = context;
		this.list = list;
		minflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_riverinfo_chairman, null);
			viewHolder = new ViewHolder();
			viewHolder.llLayout = (LinearLayout) convertView.findViewById(R.id.ll);
			viewHolder.tvLevelTextView = (TextView) convertView.findViewById(R.id.tv_clevel);
			viewHolder.tvNameTextView = (TextView) convertView.findViewById(R.id.tv_cname);
			viewHolder.btnCallImageView = (Button) convertView.findViewById(R.id.btn_call);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ChairmanItem item = list.get(position);
		if(item != null){
			// Levels 1 to 5 map to the province, city, district, town and village labels; any
			// other value falls to default and leaves the previous text, so a recycled row can
			// show a stale level.
			switch (item.getChairmanlevel()) {
			case 1:
				viewHolder.tvLevelTextView.setText("省级河长");
				break;
			case 2:
				viewHolder.tvLevelTextView.setText("市级河长");
				break;
			case 3:
				viewHolder.tvLevelTextView.setText("区级河长");
				break;
			case 4:
				viewHolder.tvLevelTextView.setText("镇街级河长");
				break;
			case 5:
				viewHolder.tvLevelTextView.setText("村级河长");
				break;
			default:
				break;
			}
			viewHolder.tvNameTextView.setText(item.getChairmanname());
			// The listener is attached to the whole row layout rather than the call button and is
			// replaced on each bind, so it always captures this position's item.
			viewHolder.llLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(Strings.isNullOrEmpty(item.getChairmanphone())){
						ToastUtils.show(mContext, "暂无该河长联系方式!");
					}else{
						// ACTION_DIAL only opens the dialer with the number filled in and does not
						// place the call itself.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.getChairmanphone()));
						// NEW_TASK is set because mContext may not be an Activity, and starting an
						// activity from a non-Activity context needs this flag.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
				}
			});
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		LinearLayout llLayout;
		TextView tvLevelTextView;
		TextView tvNameTextView;
		Button btnCallImageView;
	}

}
