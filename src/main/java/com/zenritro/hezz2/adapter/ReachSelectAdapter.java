/*
 * Lists ReachOrPitpondOrLake entries by reach name in a one-text row built from the item_region
 * layout. Only getView is defined here; the entry list and context come from the BaseDataAdapter
 * fields mData and mContext.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.bean.ReachOrPitpondOrLake;

import java.util.List;

public class ReachSelectAdapter extends BaseDataAdapter<ReachOrPitpondOrLake> {
    public ReachSelectAdapter(Context context, List<ReachOrPitpondOrLake> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_region, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ReachOrPitpondOrLake reach = mData.get(position);
        // A null entry leaves the row's text untouched, so a recycled row keeps showing its
        // previous name.
        if (reach != null){
            viewHolder.tvName.setText(mData.get(position).getReachName());
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvName;
    }
}
