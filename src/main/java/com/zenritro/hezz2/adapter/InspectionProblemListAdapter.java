/*
 * Shows inspection problems in a RecyclerView, with the problem type and area as text. The
 * thumbnail comes from the first image entry in the item's comma-separated pdfUrl field. Tapping a
 * row opens InspectionAddProblemActivity with the whole entity and a problem flag of 1. Null items
 * are not bound.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.inspection.InspectionAddProblemActivity;
import com.zenritro.hezz2.entity.InspectionProblemEntity;
import com.zenritro.hezz2.util.StringUtil;

import java.util.List;

/**
 * 按单元追踪问题列表适配器
 */
public class InspectionProblemListAdapter extends EasyRVAdapter<InspectionProblemEntity> {

    /**
     * Takes no activity reference; taps start the next screen from the context given here.
     */
    public InspectionProblemListAdapter(Context context, List<InspectionProblemEntity> list, int... layoutIds) {
        super(context, list, layoutIds);
    }

    @Override
    protected void onBindData(EasyRVHolder viewHolder, int position, final InspectionProblemEntity item) {
        if (item != null) {
            viewHolder.setText(R.id.tv_reach_name, StringUtil.fixNull(item.problemType));
            viewHolder.setText(R.id.tv_problem_content, StringUtil.fixNull(item.area));
            ImageView imageView = (ImageView) viewHolder.getView(R.id.iv_picture);
            // Stays empty unless an entry matches below, and the emptiness check after the loop
            // depends on that.
            String imageUrl = "";
            // Example: "a.pdf,b.jpg,c.png" splits into three entries, and the loop settles on
            // "b.jpg", giving Config.HOST_URL_IMAGE3 + "b.jpg".
            String[] strs = item.pdfUrl.split(",");
            for (int i = 0; i < strs.length; i++) {
                // Case-sensitive substring tests; the first entry that contains jpg, jpeg or png
                // is taken and the loop stops.
                if (strs[i].contains("jpg") || strs[i].contains("jpeg") || strs[i].contains("png")) {
                    imageUrl = Config.HOST_URL_IMAGE3 + strs[i];
                    break;
                }
            }
            // With no matching image nothing is loaded and the picture of a recycled row is
            // cleared.
            if (!StringUtil.isEmptyString(imageUrl)) {
                ImageLoader.getInstance().displayImage(imageUrl, imageView);
            } else {
                // Cancelling first stops an earlier request for this reused view from filling it
                // after it has been cleared.
                ImageLoader.getInstance().cancelDisplayTask(imageView);
                imageView.setImageDrawable(null);
            }
            viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, InspectionAddProblemActivity.class);
                    intent.putExtra("intent_data", item);
                    // A flag of 1 is sent with the entity; what it means is up to the activity
                    // that receives it.
                    intent.putExtra("intent_problemflag", 1);
                    // No FLAG_ACTIVITY_NEW_TASK is set, so the context given to the constructor
                    // has to be an Activity for this launch to work.
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
