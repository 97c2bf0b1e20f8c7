/*
 * Backs a list with one row per Outfall, showing only its name in an item_outfall row. Rows are
 * recycled through a ViewHolder kept in each row's tag, so the view lookup runs only when a row is
 * first inflated.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Outfall;

import java.util.List;

public class OutfallAdapter extends BaseAdapter {

    public Context mContext;
    public LayoutInflater minflater;
    public List<Outfall> mlist;


    public OutfallAdapter(Context mContext, List<Outfall> mlist) {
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
        ViewHolder holder;
        // Only tvName is looked up and bound here. The holder's other fields stay null, so any
        // code that binds them must also look them up in this branch.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = minflater.inflate(R.layout.item_outfall, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_outfallname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Outfall outfall = mlist.get(position);
        holder.tvName.setText(outfall.getOutfallname());
        return convertView;
    }

    class ViewHolder {
        TextView tvName;
        TextView tvIn;
        TextView tvOut;
        TextView tvWhy;
    }

}
