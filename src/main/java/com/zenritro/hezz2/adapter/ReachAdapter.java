/*
 * Lists Reach records by name, one row each, using the item_chairman layout with its second text
 * view hidden. Row views are recycled through a ViewHolder kept in the view's tag.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Reach;

import java.util.List;

public class ReachAdapter extends BaseAdapter {

    private List<Reach> mlist;
    private Context mContext;
    private LayoutInflater minflater;

    public ReachAdapter(Context mContext, List<Reach> mlist) {
        this.mContext = mContext;
        this.mlist = mlist;
        minflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = minflater.inflate(R.layout.item_chairman, null);
            // The reach name goes into the view with id tv_chairman, and the view with id tv_reach
            // is the one hidden. The field names are the other way round, so follow the ids when
            // changing the layout.
            viewHolder.tvReach = (TextView) convertView.
                    findViewById(R.id.tv_chairman);
            viewHolder.tvChairman = (TextView) convertView.
                    findViewById(R.id.tv_reach);
            viewHolder.tvChairman.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Reach reach = mlist.get(position);
        // A null entry skips setText, so a reused row keeps the text it last showed.
        if (reach != null){
            viewHolder.tvReach.setText(reach.getReachName());
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tvReach;
        TextView tvChairman;
    }

}
