/*
 * Binds problem records to RecyclerView rows, showing the reach name, the problem type and the
 * first picture found among the record's attachments. Pictures load through the shared
 * ImageLoader. Tapping a row opens SecretlyPlanProblemAddActivity with problem flag 2 and the
 * whole entity.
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
import com.zenritro.hezz2.business.secretlyplan.SecretlyPlanProblemAddActivity;
import com.zenritro.hezz2.entity.SecretlyProblemEntity;
import com.zenritro.hezz2.util.StringUtil;

import java.util.List;

public class SecretlyPlanProblemListAdapter extends EasyRVAdapter<SecretlyProblemEntity> {
    public SecretlyPlanProblemListAdapter(Context context, List<SecretlyProblemEntity> list, int... layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void onBindData(EasyRVHolder viewHolder, int position, final SecretlyProblemEntity item) {
        if (item == null) {
            return;
        }

        viewHolder.setText(R.id.tv_reach_name, StringUtil.fixNull(item.reachname));
        // When no type name is set, the row falls back to the fixed label "随手拍".
        if (StringUtil.isEmptyString(item.typename)) {
            viewHolder.setText(R.id.tv_problem_content, "随手拍");
        } else {
            viewHolder.setText(R.id.tv_problem_content, StringUtil.fixNull(item.typename));
        }


        ImageView iv = (ImageView) viewHolder.getView(R.id.iv_picture);
        String imgurl = "";
        if (item.assessoryyuan != null) {
            // assessoryyuan is a comma-separated list, and the first entry whose text contains
            // jpg, jpeg or png wins, so "a.doc,b.png,c.jpg" gives HOST_URL_IMAGE3 + "b.png". This
            // is a substring match, not an extension check.
            String[] imgs = item.assessoryyuan.split(",");
            for (int i = 0; i < imgs.length; i++) {
                if (imgs[i].contains("jpg") || imgs[i].contains("jpeg") || imgs[i].contains("png")) {
                    imgurl = Config.HOST_URL_IMAGE3 + imgs[i];
                    break;
                }
            }
        }

        // When no image entry is found, any pending load is cancelled and the ImageView is cleared.
        if (!StringUtil.isEmptyString(imgurl)) {
            ImageLoader.getInstance().displayImage(imgurl, iv);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(iv);
            iv.setImageDrawable(null);
        }

        viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SecretlyPlanProblemAddActivity.class);
                // Flag 2 is passed together with the entity so the add screen gets both the mode
                // value and the record to show.
                intent.putExtra("intent_problemflag", 2);
                intent.putExtra("intent_secretly_problem_entity", item);
                mContext.startActivity(intent);
            }
        });

    }
}
