/*
 * Shows each video URL as a tile: an empty URL shows the add-video placeholder and any other shows
 * a default video image, with the delete button hidden. A private helper can grab one frame from a
 * video source with MediaMetadataRetriever, returning null on failure.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.DbUtils;
import com.zenritro.hezz2.R;

import java.util.HashMap;
import java.util.List;

public class VideoPlayAdapter extends BaseDataAdapter<String> {
    private DbUtils dbUtils;
    public VideoPlayAdapter(Context pContext, List<String> pList) {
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
            // The button is hidden once when the row is inflated and nothing shows it again, so
            // recycled rows stay without it.
            mViewHolder.ibtnDel.setVisibility(View.GONE);

            convertView.setTag(mViewHolder);
        }else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        String videoUrl = mData.get(position);

        if(TextUtils.isEmpty(videoUrl)) {
            mViewHolder.ivPlay.setImageResource(R.drawable.add_video);
        }else {
            mViewHolder.ivPlay.setImageResource(R.drawable.video_default);
        }
        return convertView;
    }

    public void setDbUtils(DbUtils dbUtils) {
        this.dbUtils = dbUtils;
    }

    /**
     * Sets the source using the header-map overload (with an empty map) on API 14 and above, and
     * the plain one otherwise, then takes a frame with getFrameAtTime(). Any RuntimeException
     * leaves the bitmap null, so callers must handle null. The retriever is released in finally on
     * every path, and errors from release are ignored.
     */
    @SuppressWarnings("deprecation")
    private Bitmap createVideoThumbnail(String filePath, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (Build.VERSION.SDK_INT >= 14) {
                retriever.setDataSource(filePath, new HashMap<String, String>());
            } else {
                retriever.setDataSource(filePath);
            }
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException ex) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
            }
        }
        return bitmap;
    }

    class ViewHolder {
        ImageView ivPlay;
        ImageButton ibtnDel;
        LinearLayout llLayout;
    }
}
