/*
 * Shows photo file paths in a RecyclerView in one of two modes, chosen by action. With action 1
 * the list gets one extra trailing cell that opens a picker for up to six photos, and each real
 * photo cell has a delete button and opens a preview. With action 2 the cells only load the image
 * and open the preview. The path list is the one passed in: add, refresh and delete change it in
 * place before calling notifyDataSetChanged, and the picker and preview receive that same list.
 * Both the count and the binding read action, so setAction should be called before the list is
 * shown.
 */
package com.zenritro.hezz2.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenritro.hezz2.R;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

/**
 * Function:照片列表适配器
 */
public class MyPhotoAdapter extends RecyclerView.Adapter<MyPhotoAdapter.PhotoViewHolder> {

    private ArrayList<String> photoPaths;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * 1 means editable with an add cell and 2 means view-only; getItemCount and onBindViewHolder
     * both branch on it.
     */
    private int action;
    /**
     * 8 dp converted to pixels once in the constructor, used as the inner padding of cells in edit
     * mode.
     */
    int padding;

    public void setAction(int action) {
        this.action = action;
    }

    public MyPhotoAdapter(Context mContext, ArrayList<String> photoPaths) {
        this.photoPaths = photoPaths;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        padding = dip2Px(8);
    }

    public void add(ArrayList<String> path) {
        // Null or empty input changes nothing and skips the refresh.
        if (path != null && path.size() > 0) {
            photoPaths.addAll(path);
            notifyDataSetChanged();
        }
    }

    public void refresh(ArrayList<String> path) {
        // Unlike add, refresh always clears and redraws, so null or empty input leaves an empty
        // list.
        photoPaths.clear();
        if (path != null && path.size() > 0) {
            photoPaths.addAll(path);
        }
        notifyDataSetChanged();

    }


    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.my__picker_item_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    public int dip2Px(int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 5 dp at density 1.5
        // is 7.5, plus 0.5 gives 8.0, so the result is 8 pixels.
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (action == 1) {
            holder.ivPhoto.setPadding(padding, padding, padding, padding);
            // In edit mode the last position is the add cell, because getItemCount adds one. With
            // 3 paths, positions 0 to 2 are photos and position 3 is the add cell.
            if (position == getItemCount() - 1) {
                // Clearing first stops an image load started for a recycled photo cell from
                // landing in the add cell.
                Glide.with(mContext)
                        .clear(holder.ivPhoto);
                Glide.with(mContext).load("")
                        .thumbnail(0.1f)
                        .into(holder.ivPhoto);
                holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Six chosen photos block the picker. Otherwise the picker opens with the
                        // current paths preselected and returns its result to the hosting Activity
                        // under request code 233, so mContext must be an Activity for this cast.
                        if (photoPaths != null && photoPaths.size() == 6) {
                            Toast.makeText(mContext, "已选了6张图片", Toast.LENGTH_SHORT).show();
                        } else {
                            PhotoPicker.builder()
                                    .setPhotoCount(6)
                                    .setShowCamera(true)
                                    .setShowGif(false)
                                    .setSelected(photoPaths)
                                    .setPreviewEnabled(false)
                                    .start((Activity) mContext, 233);
                        }
                    }
                });
                // The add cell hides the delete button that a recycled photo cell may have shown.
                holder.deleteBtn.setVisibility(View.GONE);
            } else {
                Log.e("file", photoPaths.get(position));
                // In edit mode the paths are local files, so they are loaded through a file Uri;
                // view mode passes the string to Glide as it is.
                Uri uri = Uri.fromFile(new File(photoPaths.get(position)));
                Glide.with(mContext)
                        .clear(holder.ivPhoto);
                Glide.with(mContext)
                        .load(uri)
                        .thumbnail(0.1f)
                        .into(holder.ivPhoto);
                holder.deleteBtn.setVisibility(View.VISIBLE);
                holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the one captured at bind time. The full notifyDataSetChanged
                        // rebinds every cell, so the captured positions stay in step with the
                        // shortened list.
                        photoPaths.remove(position);
                        notifyDataSetChanged();
                    }
                });
                holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhotoPreview.builder()
                                .setPhotos(photoPaths)
                                .setAction(action)
                                .setCurrentItem(position)
                                .start((Activity) mContext);
                    }
                });
            }

        } else if (action == 2) {
            Log.e("pic", photoPaths.get(position));
            Glide.with(mContext)
                    .clear(holder.ivPhoto);
            Glide.with(mContext)
                    .load(photoPaths.get(position))
                    .into(holder.ivPhoto);
            holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PhotoPreview.builder()
                            .setPhotos(photoPaths)
                            .setAction(action)
                            .setCurrentItem(position)
                            .start((Activity) mContext);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Edit mode counts one extra item for the add cell, so 4 paths give 5 items.
        return action == 1 ? photoPaths.size() + 1 : photoPaths.size();
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivPhoto;
        private View vSelected;
        public View deleteBtn;
        public View cover;

        /**
         * The selection marker, cover and delete button all start hidden; only binding in edit
         * mode shows the delete button again.
         */
        public PhotoViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
            vSelected = itemView.findViewById(R.id.v_selected);
            vSelected.setVisibility(View.GONE);
            cover = itemView.findViewById(R.id.cover);
            cover.setVisibility(View.GONE);
            deleteBtn = itemView.findViewById(R.id.v_delete);
            deleteBtn.setVisibility(View.GONE);
        }
    }

}
