/*
 * Shows bitmaps in imageview_cell cells, each with a delete button whose clicks are passed to an
 * ImageAction callback along with the cell's position. The isShow and isEdiTable flags decide
 * which cells show the button. The adapter never removes a bitmap itself; delImage only reports
 * the index, and the caller's list is read directly on each bind.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zenritro.hezz2.R;

import java.util.List;

/**
 * 照片适配器
 * 
 * 
 */
public class ImageAdapter extends BaseAdapter {
	/**
	 * Both flags start true, so by default every cell shows its delete button.
	 */
	private boolean isShow=true;
	private boolean isEdiTable=true;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Public and shared with the caller, who is expected to change it in response to delImage.
	 */
	public List<Bitmap> mlist;
	private ImageAction action;

	public ImageAdapter(Context mContext, List<Bitmap> mlist) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.imageview_cell, null);
			holder.mImage = (ImageView) convertView.findViewById(R.id.image_item);
			holder.ibtnDel = (ImageButton) convertView.findViewById(R.id.ibtn_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A new listener is attached on every bind, but it reads the index from the button's tag
		// rather than capturing position, and that tag is reset just below to the current
		// position, so a recycled cell reports the position it now shows. With no action set, a
		// click does nothing.
		holder.ibtnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(action!=null){
					int index=(Integer) v.getTag();
					action.delImage(index);
				}				
			}
		});
		Bitmap bitmap = mlist.get(position);
		holder.mImage.setImageBitmap(bitmap);
		holder.ibtnDel.setTag(position);
		// When isShow is false the last cell never shows delete, and the others show it. When
		// isShow is true every cell shows it.
		if(!isShow){
			if(position!=getCount()-1){
				holder.ibtnDel.setVisibility(View.VISIBLE);
			}else{
				holder.ibtnDel.setVisibility(View.GONE);
			}
		}else{
			holder.ibtnDel.setVisibility(View.VISIBLE);
		}
		// isEdiTable false hides the button on every cell, overriding the isShow result; with 4
		// images and isShow false, positions 0 to 2 show delete and 3 does not, while isEdiTable
		// false hides all four.
		if(!isEdiTable){
			holder.ibtnDel.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView mImage;
		ImageButton ibtnDel;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}

	public boolean isEdiTable() {
		return isEdiTable;
	}

	public void setEdiTable(boolean isEdiTable) {
		this.isEdiTable = isEdiTable;
	}
	
	public ImageAction getAction() {
		return action;
	}

	public void setAction(ImageAction action) {
		this.action = action;
	}

	/**
	 * Callback for delete clicks; the argument is the clicked cell's position in mlist.
	 */
	public interface ImageAction{
		public void delImage(int i);
	}
}
