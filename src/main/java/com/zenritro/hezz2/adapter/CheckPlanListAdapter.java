/*
 * Lists inspection plans in a RecyclerView. Each row gets a dot image cycling through three
 * drawables and a background alternating between two colors, then shows title, plan kind, region
 * and date. Tapping a row opens CheckPlanDetailActivity with the plan as an extra. That activity
 * is started from the list activity with its REFRESH request code, so the result returns to the
 * list screen.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.checkplan.CheckPlanDetailActivity;
import com.zenritro.hezz2.business.checkplan.CheckPlanListActivity;
import com.zenritro.hezz2.entity.CheckPlanEntity;
import com.zenritro.hezz2.util.StringUtil;

import java.util.List;

/**
 * 巡查计划通用adapter
 */
public class CheckPlanListAdapter extends EasyRVAdapter<CheckPlanEntity> {

    /**
     * Host list screen that launches the detail screen for a result.
     */
    private CheckPlanListActivity mCheckPlanListActivity;

    public CheckPlanListAdapter(Context context,
                                CheckPlanListActivity mCheckPlanListActivity,
                                List<CheckPlanEntity> items, int... layoutIds) {
        super(context, items, layoutIds);
        this.mCheckPlanListActivity = mCheckPlanListActivity;

    }

    @Override
    protected void onBindData(EasyRVHolder holder, int position, final CheckPlanEntity item) {
        if (item != null) {
            // Dot images cycle every three rows: positions 0, 3 and 6 get iv_dot1; 1, 4 and 7 get
            // iv_dot2; 2, 5 and 8 get iv_dot3. Positions are non-negative, so the remainder is
            // always 0 to 2.
            int modTag = position % 3;
            if (modTag == 0) {
                holder.setImageDrawableRes(R.id.iv_dot, R.drawable.iv_dot1);
            } else if (modTag == 1) {
                holder.setImageDrawableRes(R.id.iv_dot, R.drawable.iv_dot2);
            } else if (modTag == 2) {
                holder.setImageDrawableRes(R.id.iv_dot, R.drawable.iv_dot3);
            }
            // Backgrounds alternate independently of the dots, white on even rows and plan_item_bg
            // on odd ones, so the combined pattern repeats every six rows.
            if (position % 2 == 0) {
                holder.getItemView().setBackgroundColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.getItemView().setBackgroundColor(mContext.getResources().getColor(R.color.plan_item_bg));

            }
            holder.setText(R.id.tv_plan_name, StringUtil.fixNull(item.getTitle()));
            // Task type 1 shows as a normal plan; every other value shows as a temporary plan.
            if (item.getTaskType() == 1) {
                holder.setText(R.id.tv_plan_type, "正常计划");
            } else {
                holder.setText(R.id.tv_plan_type, "临时计划");
            }
            holder.setText(R.id.tv_region, StringUtil.fixNull(item.getRegionName()));
            holder.setText(R.id.tv_date, StringUtil.fixNull(item.getCheckDate()));
            holder.getItemView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, CheckPlanDetailActivity.class);
                    // The plan entity travels as an extra, so it must be Serializable or
                    // Parcelable for putExtra to accept it.
                    intent.putExtra("intent_data", item);
                    mCheckPlanListActivity.startActivityForResult(intent, CheckPlanListActivity.REFRESH);

                }
            });
        }
    }
}
