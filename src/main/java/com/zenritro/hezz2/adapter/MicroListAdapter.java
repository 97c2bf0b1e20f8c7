/*
 * Lists Micro records with the joined region address, name, eradication state and a responsible
 * chairman line. getView inflates item_micro once for each new row, keeps its views in a
 * ViewHolder tag, and rebinds the text on each call from the entry at that position. The photo
 * view is hidden and the chairman line shown when a row is first inflated, and binding never
 * changes either of them.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Micro;
import com.zenritro.hezz2.util.Strings;

import java.util.List;

public class MicroListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater minflater;
    private List<Micro> list;

    public MicroListAdapter(Context mContext, List<Micro> list) {
        this.mContext = mContext;
        this.list = list;
        minflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_micro, null);
            holder = new ViewHolder();
            holder.tvReportTime = (TextView) convertView.findViewById(R.id.tv_reporttime);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tvLocal = (TextView) convertView.findViewById(R.id.tv_local);
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_reportimg);
            // These two visibilities are set only at inflation, so recycled rows keep them as set
            // here.
            holder.ivPhoto.setVisibility(View.GONE);
            holder.tvChairman = (TextView) convertView.findViewById(R.id.tv_chairman);
            holder.tvChairman.setVisibility(View.VISIBLE);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Micro micro = list.get(position);
        // A null entry binds nothing.
        if (micro != null) {
            // City, county, town and village are joined with no separator, so the parts A, B, C
            // and D show as "ABCD".
            holder.tvAddress.setText(micro.getCity() + micro.getCounty() + micro.getTown() + micro.getVillage());
            holder.tvContent.setText(micro.getName());
            // A longitude of exactly 0 makes the local marker visible.
            if (micro.getLongitude() == 0) {
                holder.tvLocal.setVisibility(View.VISIBLE);
            }
            // State 1 shows the eradicated label on blue. Any other value, including 0, shows the
            // not-eradicated label on red.
            if (micro.getState() == 1) {
                holder.tvState.setText("已剿灭");
                holder.tvState.setBackgroundColor(Color.BLUE);
            } else {
                holder.tvState.setText("未剿灭");
                holder.tvState.setBackgroundColor(Color.RED);
            }
            // Name plus phone gives the full line, name alone gives the short line; with no name
            // the line is cleared.
            if (!Strings.isNullOrEmpty(micro.getUsername()) && !Strings.isNullOrEmpty(micro.getCellphone())) {
                // Tabs separate the name part from the phone part within a single line.
                holder.tvChairman.setText("责任河长:" + micro.getUsername()+"\t\t联系电话:"+micro.getCellphone());
            } else if (  Strings.isNullOrEmpty(micro.getCellphone()) && !Strings.isNullOrEmpty(micro.getUsername())) {
                holder.tvChairman.setText("责任河长:" + micro.getUsername());
            } else {
                holder.tvChairman.setText("");
            }
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tvReportTime;
        TextView tvAddress;
        TextView tvContent;
        TextView tvLocal;
        ImageView ivPhoto;
        TextView tvChairman;
        TextView tvState;
    }
}
