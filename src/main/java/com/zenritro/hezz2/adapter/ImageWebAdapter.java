/*
 * Shows a grid of network images, one per string in the list, each with a progress bar that
 * follows its download. getView inflates a cell or reuses one, and keeps the cell's image and
 * progress views in a ViewHolder stored as the cell's tag. It then passes the joined URL to the
 * shared ImageLoader, using the options given at construction. The loader's callbacks reset the
 * bar to zero and show it when loading starts, update its percentage as data arrives, and hide it
 * on success or on failure.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.Config;

import java.util.List;

/**
 * 网络图片适配器
 */
public class ImageWebAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater = null;
    /**
     * Relative image paths; each one is placed after Config.HOST_URL_IMAGE3 and a slash to form
     * the request URL.
     */
    private List<String> mlist;
    /**
     * Display options passed unchanged to every displayImage call, so caching and placeholders are
     * chosen by the caller.
     */
    private DisplayImageOptions options;
    
	public ImageWebAdapter(Context mContext, List<String> list,DisplayImageOptions options) {
		this.mContext = mContext;
		this.mlist=list;
		this.options=options;
		inflater=LayoutInflater.from(mContext);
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
		ViewHolder holder;
		// A null convertView means there is no reused cell, so a new one is inflated with the
		// parent for layout params but not attached to it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_grid_image, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String imgUrl = mlist.get(position);
		// A slash is inserted between the host and the path here, so list entries are joined as
		// host + "/" + entry. The listeners close over this cell's holder.
		ImageLoader.getInstance().displayImage(Config.HOST_URL_IMAGE3+"/"+imgUrl, holder.imageView,options ,  new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// The bar is set back to zero before it is shown, so a reused cell does not
				// briefly show the previous image's progress.
				holder.progressBar.setProgress(0);
				holder.progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				holder.progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				holder.progressBar.setVisibility(View.GONE);
			}

		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				// Turns bytes into a percentage: 30 of 120 gives round(25.0) = 25.
				holder.progressBar.setProgress(Math.round(100.0f * current / total));
			}
		});

		return convertView;
	}
	
	/**
	 * Caches the two child views so a reused cell skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView imageView;
		ProgressBar progressBar;
	}

}
