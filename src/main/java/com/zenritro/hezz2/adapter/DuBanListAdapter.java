/*
 * Binds DuBanListEntity items into RecyclerView rows through the EasyRVAdapter base, which
 * supplies the holder and the mContext used here. Each row gets a dot color that cycles every
 * three positions and a background that alternates every two. It also shows the title and two
 * dates, plus an icon chosen by the item's whetherinspect value. Tapping a row opens
 * DuBanDetailActivity for a result.
 */
package com.zenritro.hezz2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.duban.DuBanDetailActivity;
import com.zenritro.hezz2.business.duban.DuBanListActivity;
import com.zenritro.hezz2.entity.DuBanListEntity;
import com.zenritro.hezz2.util.StringUtil;

import java.util.List;

public class DuBanListAdapter extends EasyRVAdapter<DuBanListEntity> {

    /**
     * Kept apart from the base class context because startActivityForResult is an Activity method;
     * the result comes back to this activity's onActivityResult.
     */
    private Activity mActivity;

    public DuBanListAdapter(Context context, Activity mActivity, List<DuBanListEntity> datas, int... mLayoutIds)
    {
        super(context, datas, mLayoutIds);
        this.mActivity = mActivity;
    }

    @Override
    protected void onBindData(EasyRVHolder holder, int position, final DuBanListEntity item) {

        if (item != null)
        {
            // position is non-negative, so u is 0, 1 or 2 and one of the three branches always
            // applies. Position 4 gives u = 1 and iv_dot2, and 4 % 2 = 0 gives the white
            // background.
            int u = position % 3;
            if (u == 0)
                holder.setImageDrawableRes(R.id.iv_dot, R.drawable.iv_dot1);
            else if (u == 1)
                holder.setImageDrawableRes(R.id.iv_dot, R.drawable.iv_dot2);
            else if (u == 2)
                holder.setImageDrawableRes(R.id.iv_dot, R.drawable.iv_dot3);

            if ( position % 2 == 0)
            {
                holder.getItemView().setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
            else
            {
                holder.getItemView().setBackgroundColor(mContext.getResources().getColor(R.color.plan_item_bg));
            }

            holder.setText(R.id.tv_plan_name, StringUtil.fixNull(item.title));
            holder.setText(R.id.tv_date,StringUtil.fixNull(item.issuedtime));
            holder.setText(R.id.tv_date2,StringUtil.fixNull(item.deadlinedate));


            ImageView iv = (ImageView) holder.getView(R.id.iv_plan_detail);

            // Only the exact string "2" selects ic_yihecha; null or any other value falls to
            // ic_hecha, and putting the constant first avoids a null dereference.
            if ("2".equals(item.whetherinspect))
                iv.setImageResource(R.drawable.ic_yihecha);
            else
                iv.setImageResource(R.drawable.ic_hecha);

            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, DuBanDetailActivity.class);
                    // The whole entity travels as the extra, which this putExtra overload accepts
                    // only because DuBanListEntity is Serializable or Parcelable.
                    intent.putExtra("intent_data", item);

                    // REFRESH is the request code that onActivityResult receives with the detail
                    // screen's result.
                    mActivity.startActivityForResult(intent, DuBanListActivity.REFRESH);
                }
            });
        }
    }
}
