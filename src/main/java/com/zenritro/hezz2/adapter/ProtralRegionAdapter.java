/*
 * Lists PatrolRegion names, one text row each, showing "()" for a region without a name. The
 * adapter reads the caller's list on every call and uses the position as the item id.
 */
package com.zenritro.hezz2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.PatrolRegion;

import java.util.List;

/**
 * PatroLRegionList Adapter
 */
public class ProtralRegionAdapter extends BaseAdapter {
    private Context mContext;
    private List<PatrolRegion> mlist;
    private LayoutInflater minflater;

    public ProtralRegionAdapter(Context context, List<PatrolRegion> list) {
        this.mContext = context;
        this.mlist = list;
        minflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Ids are positions, not region keys.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Holder pattern: the text view is looked up once per inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = minflater.inflate(R.layout.item_textview, null);
            holder.tvRegion=(TextView)convertView.findViewById(R.id.regionname);
             convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PatrolRegion region = mlist.get(position);
        // A null region leaves the recycled text unchanged.
        if (region != null) {
            // Null and "" both show "()"; any other name, including one of only spaces, is shown
            // as it is.
            if(region.getRegionname()!=null && !(region.getRegionname().equals("")))
                 holder.tvRegion.setText(region.getRegionname());
            else
                holder.tvRegion.setText("()");
        }
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class ViewHolder {
        TextView tvRegion;

    }

}
