/*
 * Binds inspection plans into a RecyclerView through EasyRVAdapter, which calls onBindData for
 * each item. Each row gets one of three dots in turn, alternating white and plan_item_bg
 * backgrounds, and the title, region list and print date. A tap opens InspectionDetailActivity and
 * passes only the item's id under "intent_data". Null items are not bound.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.inspection.InspectionDetailActivity;
import com.zenritro.hezz2.business.inspection.InspectionListActivity;
import com.zenritro.hezz2.entity.InspectionEntity;
import com.zenritro.hezz2.util.StringUtil;

import java.util.List;

public class InspectionListAdapter extends EasyRVAdapter<InspectionEntity> {
    /**
     * Reference used only to launch the detail screen on a tap.
     */
    private InspectionListActivity mInspectionListActivity;

    public InspectionListAdapter(Context context, InspectionListActivity activity, List list, int... layoutIds) {
        super(context, list, layoutIds);
        mInspectionListActivity = activity;
    }

    @Override
    protected void onBindData(EasyRVHolder viewHolder, int position, final InspectionEntity item) {
        if (item != null) {
            // Three-step dot cycle: position 7 gives 7 % 3 = 1, so it shows iv_dot2.
            int index = position % 3;
            if (index == 0) {
                viewHolder.setImageDrawableRes(R.id.iv_dot, R.drawable.iv_dot1);
            } else if (index == 1) {
                viewHolder.setImageDrawableRes(R.id.iv_dot, R.drawable.iv_dot2);
            } else if (index == 2) {
                viewHolder.setImageDrawableRes(R.id.iv_dot, R.drawable.iv_dot3);
            }
            // Two-step background cycle: position 7 is odd, so it gets plan_item_bg.
            if (position % 2 == 0) {
                viewHolder.getItemView().setBackgroundColor(mContext.getResources().getColor(R.color.white));
            } else {
                viewHolder.getItemView().setBackgroundColor(mContext.getResources().getColor(R.color.plan_item_bg));
            }
            viewHolder.setText(R.id.tv_plan_name, StringUtil.fixNull(item.title));
            viewHolder.setText(R.id.tv_region, StringUtil.fixNull(item.regionList));
            viewHolder.setText(R.id.tv_date, StringUtil.fixNull(item.printDate));
            // The listener is set again on each bind, so a reused row opens the entity bound to it
            // last.
            viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, InspectionDetailActivity.class);
                    // Only the id is sent, so the detail screen works from the id alone and not
                    // from this row's data.
                    intent.putExtra("intent_data", item.id);
                    mInspectionListActivity.startActivity(intent);
                }
            });
        }
    }
}
