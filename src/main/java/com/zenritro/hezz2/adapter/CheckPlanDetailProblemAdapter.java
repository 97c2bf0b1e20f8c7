/*
 * Renders the problems recorded under an inspection plan in a RecyclerView: each row shows type,
 * deduction and date, and loads the first stored photo path from local storage. Tapping a row
 * starts ProblemAddActivity with the item attached. The launch goes through the hosting
 * CheckPlanDetailActivity with its request code, so the result comes back to that activity's
 * onActivityResult rather than to the adapter.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.checkplan.CheckPlanDetailActivity;
import com.zenritro.hezz2.business.checkplan.ProblemAddActivity;
import com.zenritro.hezz2.entity.AddProblemEntity;
import com.zenritro.hezz2.util.StringUtil;

import java.util.List;

/**
 * 巡查计划下的问题adapter
 */
public class CheckPlanDetailProblemAdapter extends EasyRVAdapter<AddProblemEntity> {
    /**
     * Host screen that starts the edit screen, so the result is delivered to it.
     */
    CheckPlanDetailActivity activity;

    /**
     * Items and layout ids go straight to EasyRVAdapter, which types the raw list as problem
     * entries through its generic parameter.
     */
    public CheckPlanDetailProblemAdapter(Context context, List items, CheckPlanDetailActivity activity, int... layoutIds) {
        super(context, items, layoutIds);
        this.activity = activity;
    }

    @Override
    protected void onBindData(EasyRVHolder holder, final int position, final AddProblemEntity item) {
        if (item != null) {
            holder.setText(R.id.tv_problem_type, StringUtil.fixNull(item.problemTypeName));
            // The deduction is wrapped in label text, so a deduction of 3 displays as "扣分值: 3分".
            holder.setText(R.id.tv_problem_point, "扣分值: " + StringUtil.fixNull(item.problemDeduction) + "分");
            holder.setText(R.id.tv_problem_date, StringUtil.fixNull(item.checkDate));
            ImageView ivPicture = holder.getView(R.id.iv_picture);
            // photoPaths holds comma-separated paths, and only the first of them is shown as the
            // thumbnail.
            String[] phopoPaths = item.photoPaths.split(",");
            if (!StringUtil.isEmptyString(phopoPaths[0])) {
                String showImagePath = phopoPaths[0];
                // Wrapping with the file scheme makes the loader read the path from local storage;
                // every listener callback is left empty.
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(showImagePath), ivPicture, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                    }
                });
            } else {
                // With no first path, any pending load for this recycled view is cancelled and its
                // old picture cleared, so it cannot show another item's photo.
                ImageLoader.getInstance().cancelDisplayTask(ivPicture);
                ivPicture.setImageDrawable(null);
            }
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ProblemAddActivity.class);
                    // Flag value 1 and the item itself are sent as extras; putExtra only accepts
                    // the entity if it is Serializable or Parcelable.
                    intent.putExtra("skip_to_add_problem_flag", 1);
                    intent.putExtra("skip_to_modify_problem_data", item);
                    activity.startActivityForResult(intent, CheckPlanDetailActivity.SKIP_TO_ADD_PROBLEM_REQUESTCODE);
                }
            });
        }
    }
}
