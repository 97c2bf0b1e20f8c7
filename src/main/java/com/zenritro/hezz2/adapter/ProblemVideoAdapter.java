/*
 * Shows the video slots of a problem report, where each data string is either a video file path or
 * the DEFAULT_VIDEO_BACKGROUND marker for an empty slot. A path shows a small thumbnail made from
 * the file and, when isShowDel is true, a delete button. A marker shows the add-video image and
 * hides the button. Deleting writes the marker over the path instead of removing the entry, so the
 * number of slots never changes.
 */
package com.zenritro.hezz2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zenritro.hezz2.R;

import java.util.List;

/**
 * 问题上报的视频
 *
 */
public class ProblemVideoAdapter extends BaseDataAdapter<String> {

    private boolean isShowDel = true;
    /**
     * Marker string for an empty slot; getView compares data entries with it using equals.
     */
    public static final String DEFAULT_VIDEO_BACKGROUND = "default_video_background";

    public ProblemVideoAdapter(Context ctx, List<String> list) {
        super(ctx, list);
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video, null);
            vh.ivPlay = (ImageView) convertView.findViewById(R.id.image_item);
            vh.ibtnDel = (ImageButton) convertView.findViewById(R.id.ibtn_del);
            // The listener is attached only when a row is first inflated. It reads the position
            // from the button's tag, which every bind sets again, so a recycled row changes the
            // entry it now shows.
            vh.ibtnDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // set keeps the list size: deleting slot 1 of [pathA, pathB] gives [pathA,
                    // marker].
                    mData.set((Integer) view.getTag(), DEFAULT_VIDEO_BACKGROUND);
                    notifyDataSetChanged();
                }
            });
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.ibtnDel.setTag(position);
        if (DEFAULT_VIDEO_BACKGROUND.equals(mData.get(position))) {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            vh.ibtnDel.setVisibility(View.INVISIBLE);
            vh.ivPlay.setImageResource(R.drawable.add_video);
        } else {
            if (isShowDel) {
                vh.ibtnDel.setVisibility(View.VISIBLE);
            } else {
                vh.ibtnDel.setVisibility(View.INVISIBLE);
            }
            // createVideoThumbnail decodes a frame from the file at that path on the calling
            // thread; a null result leaves the image view empty.
            Bitmap b = ThumbnailUtils.createVideoThumbnail(mData.get(position), MediaStore.Video.Thumbnails.MICRO_KIND);
            vh.ivPlay.setImageBitmap(b);
        }
        return convertView;
    }

    public boolean isShowDel() {
        return isShowDel;
    }

    public void setShowDel(boolean isShowDel) {
        this.isShowDel = isShowDel;
    }

    class ViewHolder {
        ImageView ivPlay;
        ImageButton ibtnDel;
    }
}
