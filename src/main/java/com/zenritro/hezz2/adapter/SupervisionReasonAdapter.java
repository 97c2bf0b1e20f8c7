/*
 * Shows a list of reason strings in RecyclerView rows through EasyRVAdapter, putting each string
 * into tv_content and skipping null entries.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;

import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.util.StringUtil;

import java.util.List;

public class SupervisionReasonAdapter extends EasyRVAdapter<String> {
    public SupervisionReasonAdapter(Context context, List list, int... layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void onBindData(EasyRVHolder viewHolder, int position, String item) {
        if (item != null) {

            viewHolder.setText(R.id.tv_content, StringUtil.fixNull(item));
        }
    }

}
