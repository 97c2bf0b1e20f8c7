/*
 * Shows river entries in a RecyclerView, each row giving the river name and an add icon. Tapping
 * the icon hands the entry's id, name and reach level to the BindRiverListener given at
 * construction. addData swaps in a new list and asks the view to redraw, and each bind reads from
 * that current list.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.RiverInfo;

import java.util.List;

/**
 * mList stays null until addData gets a non-null list; getItemCount returns zero before that.
 */
public class RiveResouseAdapter extends RecyclerView.Adapter<RiveResouseAdapter.RiverViewHolder> {

    private Context mContext;
    private List<RiverInfo.DataBean> mList;
    private BindRiverListener listener;

    public RiveResouseAdapter(Context mContext, BindRiverListener listener) {
        this.mContext = mContext;
        this.listener = listener;
    }

    //    添加数据
    public void addData(List<RiverInfo.DataBean> mList) {
        // A null argument keeps the current list, but the refresh below still runs.
        if (mList != null) {
            this.mList = mList;
        }
        notifyDataSetChanged();
    }

    @Override
    public RiverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RiverViewHolder(View.inflate(mContext, R.layout.list_item_river_res, null));
    }

    @Override
    public void onBindViewHolder(RiverViewHolder holder, final int position) {
        RiverInfo.DataBean dataBean = mList.get(position);
        int reachlevel = dataBean.getReachlevel();
        String name = dataBean.getName();
        // An empty or null name leaves the text the recycled holder already shows.
        if (!TextUtils.isEmpty(name)) {
            holder.tv_river_name.setText(name);
        }
        // A new click listener is set on every bind, replacing the one from the holder's previous
        // item. It reads the id, name and level from mList when tapped, using the position passed
        // to this bind.
        holder.iv_add_river.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.bindRiver(mList.get(position).getId(),mList.get(position).getName(), mList.get(position).getReachlevel());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public class RiverViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_river_name;
        private final ImageView iv_add_river;

        public RiverViewHolder(View view) {
            super(view);
            tv_river_name = (TextView) view.findViewById(R.id.tv_river_name);
            iv_add_river = (ImageView) view.findViewById(R.id.iv_add_river);
        }
    }

    public interface BindRiverListener {
        void bindRiver(String id, String REACH_NAME, int reachLevel);
    }
}
