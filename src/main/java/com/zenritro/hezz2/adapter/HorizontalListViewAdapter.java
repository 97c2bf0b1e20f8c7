/*
 * Shows a list of bitmaps in item_lv_horizontal rows, each row holding a single ImageView, and
 * reuses recycled rows through a ViewHolder kept in the view tag.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenritro.hezz2.R;

import java.util.List;

/**
 * 水平listview适配器
 * 
 * 
 */
public class HorizontalListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Public and shared with the caller; getCount and getView read this list directly, so the
	 * shown images are whatever it holds when rows are bound.
	 */
	public List<Bitmap> mlist;

	public HorizontalListViewAdapter(Context mContext, List<Bitmap> mlist) {
		this.mContext = mContext;
		this.mlist = mlist;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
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
		ViewHolder holder = null;
		// A row is inflated only when there is nothing to recycle; otherwise the cached ImageView
		// comes from the tag and just receives the bitmap for the new position.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_lv_horizontal, null);
			holder.mImage = (ImageView) convertView.findViewById(R.id.iv_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Bitmap bitmap = mlist.get(position);
		holder.mImage.setImageBitmap(bitmap);
		return convertView;
	}

	static class ViewHolder {
		ImageView mImage;

	}
}
