/*
 * Binds secretly-planned items to RecyclerView rows through EasyRVAdapter, cycling a three-colour
 * dot and alternating row backgrounds by position. Each row shows the plan title and issue text.
 * Tapping a row opens SecretlyPlanDetailActivity with the entity as an extra, through the list
 * activity, so its result goes back to that activity.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.secretlyplan.SecretlyPlanDetailActivity;
import com.zenritro.hezz2.business.secretlyplan.SecretlyPlanListActivity;
import com.zenritro.hezz2.entity.SecretlyPlanEntity;
import com.zenritro.hezz2.util.StringUtil;

import java.util.List;

public class SecretlyPlanListAdapter extends EasyRVAdapter<SecretlyPlanEntity> {
    private SecretlyPlanListActivity mSecretlyPlanListActivity;

    /**
     * The list activity is kept apart from the context because startActivityForResult must be
     * called on it for the REFRESH result to reach it.
     */
    public SecretlyPlanListAdapter(Context context, SecretlyPlanListActivity activity, List<SecretlyPlanEntity> list, int... layoutId) {
        super(context, list, layoutId);
        mSecretlyPlanListActivity = activity;
    }

    @Override
    protected void onBindData(EasyRVHolder viewHolder, int position, final SecretlyPlanEntity item) {
        if (item == null) {
            return;
        }

        // The dot repeats every three rows: positions 0, 3 and 6 get iv_dot1, 1 and 4 get iv_dot2,
        // and 2 and 5 get iv_dot3.
        int posFlag = position % 3;

        if (posFlag == 0) {
            viewHolder.setImageDrawableRes(R.id.iv_dot, R.drawable.iv_dot1);
        } else if (posFlag == 1) {
            viewHolder.setImageDrawableRes(R.id.iv_dot, R.drawable.iv_dot2);
        } else if (posFlag == 2) {
            viewHolder.setImageDrawableRes(R.id.iv_dot, R.drawable.iv_dot3);
        }


        // Even positions get a white background and odd positions get plan_item_bg, giving striped
        // rows.
        if (position % 2 == 0) {
            viewHolder.getItemView().setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            viewHolder.getItemView().setBackgroundColor(mContext.getResources().getColor(R.color.plan_item_bg));
        }

        viewHolder.setText(R.id.tv_plan_name, StringUtil.fixNull(item.title));
        viewHolder.setText(R.id.tv_date, StringUtil.fixNull(item.issue));


        viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SecretlyPlanDetailActivity.class);
                // The entity is put in the intent as a whole, so SecretlyPlanEntity must be
                // Serializable or Parcelable for this putExtra call to compile.
                intent.putExtra("intent_data", item);
                mSecretlyPlanListActivity.startActivityForResult(intent, SecretlyPlanListActivity.REFRESH);
            }
        });
    }
}
