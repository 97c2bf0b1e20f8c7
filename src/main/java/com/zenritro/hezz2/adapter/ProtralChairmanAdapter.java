/*
 * Lists ChairmanItem entries, each row showing the chairman's name, the reach name and a call
 * button. Tapping the button opens the phone dialer with the item's number filled in, or shows a
 * toast when the item has no number. ACTION_DIAL only opens the dialer and does not place the
 * call.
 */
package com.zenritro.hezz2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.ChairmanItem;
import com.zenritro.hezz2.util.Strings;
import com.zenritro.hezz2.util.ToastUtils;

import java.util.List;

/**
 * ChairmanList Adapter
 */
public class ProtralChairmanAdapter extends BaseAdapter {
    private Context mContext;
    private List<ChairmanItem> chairmanList;
    private LayoutInflater minflater;

    public ProtralChairmanAdapter(Context context, List<ChairmanItem> list) {
        this.mContext = context;
        this.chairmanList = list;
        minflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count reads the caller's list directly, so changes to that list show after
        // notifyDataSetChanged.
        return chairmanList.size();
    }

    @Override
    public Object getItem(int position) {
        return chairmanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = minflater.inflate(R.layout.item_chairman_call, null);
            holder.tvChairman = (TextView) convertView
                    .findViewById(R.id.item_contact_title);
            holder.tvReach = (TextView) convertView.findViewById(R.id.tv_reach);
            holder.btnCall = (Button) convertView.findViewById(R.id.btn_call);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listener reads this row's item and not one from a later bind.
        final ChairmanItem item = chairmanList.get(position);
        // A null item skips the text and the listener binding.
        if (item != null) {
            holder.tvChairman.setText(item.getChairmanname());
            holder.tvReach.setText(item.getReachname());
            // Set on every bind so the listener captures the item now shown in this row.
            holder.btnCall.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null or empty number shows the toast and no dialer.
                    if (Strings.isNullOrEmpty(item.getChairmanphone())) {
                        ToastUtils.show(mContext, "暂无该河长联系方式!");
                    } else {
                        // The number is appended to "tel:", e.g. "tel:12345".
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.getChairmanphone()));
                        // The flag lets startActivity succeed when mContext is not an Activity
                        // context.
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(callIntent);
                    }
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvChairman;
        TextView tvReach;
        Button btnCall;
    }
}
