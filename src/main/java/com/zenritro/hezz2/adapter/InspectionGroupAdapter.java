/*
 * Binds inspection groups into a RecyclerView through EasyRVAdapter, which inflates the given
 * layout ids and calls onBindData for each item. Each row gets one of three dot icons in turn and
 * a white or plan_item_bg background in turn. It also gets the group name, the supervising person,
 * and a click handler that opens InspectionGroupDetailActivity with the whole entity as an extra.
 * Null items are not bound.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.inspection.InspectionGroupDetailActivity;
import com.zenritro.hezz2.business.inspection.InspectionGroupListActivity;
import com.zenritro.hezz2.entity.InspectionGroupEntity;
import com.zenritro.hezz2.util.StringUtil;

import java.util.List;

public class InspectionGroupAdapter extends EasyRVAdapter<InspectionGroupEntity> {
    /**
     * Used only to call startActivity; the intent's target class is resolved against mContext.
     */
    private InspectionGroupListActivity mInspectionGroupActivity;

    public InspectionGroupAdapter(Context context, InspectionGroupListActivity activity, List list, int... layoutIds) {
        // The raw list and the layout ids go straight to EasyRVAdapter, which owns the items and
        // the view creation.
        super(context, list, layoutIds);
        mInspectionGroupActivity = activity;
    }

    @Override
    protected void onBindData(EasyRVHolder viewHolder, int position, final InspectionGroupEntity
            item) {
        if (item != null) {
            // Dots repeat every three rows: position 4 gives 4 % 3 = 1, so it shows iv_dot2.
            int index = position % 3;
            if (index == 0) {
                viewHolder.setImageDrawableRes(R.id.iv_dot, R.drawable.iv_dot1);
            } else if (index == 1) {
                viewHolder.setImageDrawableRes(R.id.iv_dot, R.drawable.iv_dot2);
            } else if (index == 2) {
                viewHolder.setImageDrawableRes(R.id.iv_dot, R.drawable.iv_dot3);
            }
            // Backgrounds alternate apart from the dots: position 4 is even and gets white,
            // position 5 gets plan_item_bg.
            if (position % 2 == 0) {
                viewHolder.getItemView().setBackgroundColor(mContext.getResources().getColor(R.color.white));
            } else {
                viewHolder.getItemView().setBackgroundColor(mContext.getResources().getColor(R.color.plan_item_bg));
            }
            viewHolder.setText(R.id.tv_plan_name, StringUtil.fixNull(item.grouping));
            viewHolder.setText(R.id.tv_region, StringUtil.fixNull(item.supervisePerson));
            // A new listener replaces the old one on each bind, so a reused row opens the item it
            // now shows.
            viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, InspectionGroupDetailActivity.class);
                    // The entity itself goes under the key "inspection_group_detail_data", so its
                    // type has to fit one of Intent.putExtra's overloads.
                    intent.putExtra("inspection_group_detail_data", item);
                    mInspectionGroupActivity.startActivity(intent);
                }
            });
        }
    }
}
