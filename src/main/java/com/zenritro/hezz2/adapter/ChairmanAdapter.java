/*
 * Binds a list of Chairman entries to a list view, one item_chairman row per entry showing the
 * name and, when present, the reach name in parentheses; each row's views are looked up once and
 * kept in a ViewHolder stored on the view's tag, so recycled rows skip the lookups.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Chairman;

import java.util.List;

/**
 * 展示所有河长的adapter
 */
public class ChairmanAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater minflater;
	private List<Chairman> mlist;

	public ChairmanAdapter(Context context, List<Chairman> list) {
		super();
		this.mContext = context;
		// The list is held by reference, so a caller that changes it must call
		// notifyDataSetChanged itself.
		this.mlist = list;
		this.minflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The position doubles as the row id, so ids shift whenever entries are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		ViewHolder holder;
		// Only a fresh row inflates and looks up views; a recycled row takes its holder back from
		// the tag.
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = minflater.inflate(R.layout.item_chairman, null);
			holder.tvChairman = (TextView) contentView
					.findViewById(R.id.tv_chairman);
			holder.tvReach = (TextView) contentView
					.findViewById(R.id.tv_reach);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		Chairman chairman = mlist.get(position);
		// A null entry leaves the recycled row showing whatever it last held.
		if (chairman != null) {
			holder.tvChairman.setText(chairman.getName());
			String reach = chairman.getReachname();
			// An empty or null reach name gives blank text rather than "()"; a reach named "East"
			// shows as "(East)".
			holder.tvReach.setText(
					TextUtils.isEmpty(reach) ? "" : "(" + reach + ")");
		}
		return contentView;
	}

	static class ViewHolder {
		TextView tvChairman, tvReach;
	}

}
