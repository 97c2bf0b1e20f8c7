/*
 * Binds Photograph entries to rows showing region, description, upload date, an optional tag and a
 * thumbnail. The thumbnail URL is Config.HOST_URL_IMAGE3 followed by the accessory name of the
 * first image, loaded asynchronously through the Universal Image Loader singleton, which must
 * already be initialised when getView runs. Because rows are recycled, each ImageView is tagged
 * with the URL it is waiting for. A finished load writes its bitmap only when that tag still
 * matches.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.Photograph;

import java.util.List;

public class PhotographAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater minflater;
    private List<Photograph> mlist;
    private DisplayImageOptions options;

    public PhotographAdapter(Context mContext, List<Photograph> mlist) {
        this.mContext = mContext;
        this.mlist = mlist;
        minflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The options show ic_stub while loading, for an empty URI and on failure. They cache in
        // memory and on disk, respect EXIF orientation, and decode as RGB_565, which uses two
        // bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_stub)
                .showImageOnFail(R.drawable.ic_stub).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(android.graphics.Bitmap.Config.RGB_565).build();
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
        ViewHolder hodler;
        if (convertView == null) {
            hodler = new ViewHolder();
            convertView = minflater.inflate(R.layout.item_photograph, null);
            hodler.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
            hodler.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            hodler.tvTag = (TextView) convertView.findViewById(R.id.tv_tag);
            hodler.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            hodler.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHolder) convertView.getTag();
        }
        Photograph photograph = mlist.get(position);
        hodler.tvAddress.setText(photograph.getRegionName());
        hodler.tvDescription.setText(photograph.getDescription());
        hodler.tvDate.setText(photograph.getUploadDate());
        // A null or empty tag name hides the tag view. Otherwise the view is made visible again,
        // which matters when a recycled row had it hidden.
        if (TextUtils.isEmpty(photograph.getTagName())) {
            hodler.tvTag.setVisibility(View.GONE);
        } else {
            hodler.tvTag.setVisibility(View.VISIBLE);
            hodler.tvTag.setText(photograph.getTagName());
        }
        if (photograph != null) {
            List<PhotoInfo> photoInfoList = photograph.getImages();
            // Only the first image of the list is shown, and an empty list gets the item_default
            // image. getImages must not return null, since size is called on it directly.
            if (photoInfoList.size() > 0) {
                String uri = Config.HOST_URL_IMAGE3 + photoInfoList.get(0).getAccessoryname();
                // The view and URL are held in final locals so the anonymous listener can capture
                // them and compare them once the load completes.
                final ImageView imgPhoto = hodler.imgPhoto;
                final String url = uri;
                imgPhoto.setTag(url);//为图片指定一个网址标记，防止图片错位
                imgPhoto.setImageResource(R.drawable.item_default);//在图片异步加载之前指定一张默认的图片
                ImageLoader.getInstance().displayImage(uri, imgPhoto, new ImageLoadingListener() {//开始异步加载
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                        if (imgPhoto.getTag() != null && imgPhoto.getTag().equals(url)) {  //再一次验证图片是否显示正确
                            imgPhoto.setImageBitmap(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } else {
                hodler.imgPhoto.setImageResource(R.drawable.item_default);
            }
        } else {
            hodler.imgPhoto.setImageResource(R.drawable.item_default);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tvDescription;
        TextView tvDate;
        TextView tvTag;
        TextView tvAddress;
        ImageView imgPhoto;
    }
}
