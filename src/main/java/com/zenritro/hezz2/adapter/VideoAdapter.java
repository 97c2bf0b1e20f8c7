/*
 * Shows a grid of video slots with a delete button: an empty URL shows the add-video placeholder,
 * type 1 shows a default image, and any other entry shows a micro thumbnail built from the file
 * path. Delete removes the entity through the DbUtils given to setDbUtils, clears its URL so the
 * slot turns back into a placeholder, and refreshes the grid. setDbUtils must be called before any
 * delete tap, because the click handler uses that field directly.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.VideoInfo;

import java.util.List;

public class VideoAdapter extends BaseDataAdapter<VideoInfo> {
    private DbUtils dbUtils;
    public VideoAdapter(Context pContext, List<VideoInfo> pList) {
        super(pContext, pList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video, null);

            mViewHolder.ivPlay = (ImageView) convertView.findViewById(R.id.image_item);
            mViewHolder.ibtnDel = (ImageButton) convertView.findViewById(R.id.ibtn_del);

            // The listener is attached once per inflated row and reads the position from the
            // button tag, which getView rewrites on every bind, so a recycled row deletes the item
            // it currently shows.
            mViewHolder.ibtnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        int pos = (Integer) view.getTag();
                        // The database delete runs first; the URL is cleared and the grid
                        // refreshed only if it does not throw, so on DbException the list stays
                        // unchanged. The entry itself stays in the list as an empty slot.
                        dbUtils.delete(mData.get(pos));
                        mData.get(pos).setAccessoryurl(null);
                        notifyDataSetChanged();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            });
            convertView.setTag(mViewHolder);
        }else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        mViewHolder.ibtnDel.setTag(position);
        VideoInfo videoInfo = mData.get(position);
        if(TextUtils.isEmpty(videoInfo.getAccessoryurl())) {
            mViewHolder.ibtnDel.setVisibility(View.INVISIBLE);
            mViewHolder.ivPlay.setImageResource(R.drawable.add_video);
        }else {
            mViewHolder.ibtnDel.setVisibility(View.VISIBLE);
            // Type 1 entries hide the delete button again after it was made visible and use a
            // default image instead of a thumbnail.
            if (videoInfo.getType() == 1) {
                mViewHolder.ibtnDel.setVisibility(View.INVISIBLE);
                mViewHolder.ivPlay.setImageResource(R.drawable.video_default);
            } else {
                // The thumbnail is decoded from the local file on every bind with no caching here;
                // if decoding fails, the platform returns null and the image view is left empty.
                Bitmap mBitmap = ThumbnailUtils.createVideoThumbnail(videoInfo.getAccessoryurl(),
                        MediaStore.Images.Thumbnails.MICRO_KIND);
                mViewHolder.ivPlay.setImageBitmap(mBitmap);
            }
        }
        return convertView;
    }

    public void setDbUtils(DbUtils dbUtils) {
        this.dbUtils = dbUtils;
    }

    class ViewHolder {
        ImageView ivPlay;
        ImageButton ibtnDel;
    }
}
