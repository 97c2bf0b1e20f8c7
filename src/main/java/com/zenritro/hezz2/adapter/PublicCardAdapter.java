/*
 * Feeds a list of Component records to a list widget, one row each, showing the record's name plus
 * labelled latitude and longitude. Rows are recycled: a ViewHolder created when a row is inflated
 * is kept in the row's tag, so later binds skip the findViewById lookups.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Component;

import java.util.List;

/**
 * 公共标签列表
 */

public class PublicCardAdapter extends BaseAdapter {
    public Context mContext;
    public List<Component> mlist;
    public LayoutInflater minflater;

    /**
     * The inflater is fetched once from the given Context, so mContext must be non-null here.
     * mlist is the caller's list, and getCount reads its size on each call.
     */
    public PublicCardAdapter(Context mContext, List<Component> mlist) {
        this.mContext = mContext;
        this.mlist = mlist;
        minflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an item's id changes whenever items are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null itemView means there is no row to reuse, so a new one is inflated and its three
        // text views are looked up once.
        if (itemView == null){
            holder = new ViewHolder();
            // 根据布局文件item_publictag.xml生成转换视图对象
            itemView = minflater.inflate(R.layout.item_publictag,null);
            holder.mTitle = (TextView) itemView.findViewById(R.id.tv_mytag);
            holder.tvLat = (TextView) itemView.findViewById(R.id.tv_lat);
            holder.tvLont = (TextView) itemView.findViewById(R.id.tv_long);
            itemView.setTag(holder);
        }else {
            holder = (ViewHolder) itemView.getTag();
        }
        // 根据position取得一组数据
        Component card = mlist.get(position);

        holder.mTitle.setText(card.getName());
        holder.mTitle.setTextSize(18);
        holder.tvLat.setText("纬度:"+card.getLatitude());
        holder.tvLont.setText("经度:"+card.getLongitude());
        return itemView;
    }
    class ViewHolder {
        TextView mTitle;
        TextView tvLat;
        TextView tvLont;
    }
}
