/*
 * Lists administrative regions with their stored record counts for the data sync screen, each row
 * carrying an update button. The button's look depends on whether the count text is "0", and a tap
 * passes the row position to the OnUpdateClickListener registered through
 * setOnUpdateClickListener. The listener should be set before rows are bound, because getView
 * attaches click handlers only when a listener is present.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.more.OnUpdateClickListener;
import com.zenritro.hezz2.entity.ReachCountInfo;

import java.util.List;

/**
 * “更多”功能中展示数据同步的adapter
 */
public class DataManageAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ReachCountInfo> infoList;
    private OnUpdateClickListener onUpdateClickListener;
    /**
     * The listener is stored for later binds; rows already on screen pick it up only when they are
     * bound again.
     */
    public void setOnUpdateClickListener(OnUpdateClickListener onUpdateClickListener){
        this.onUpdateClickListener=onUpdateClickListener;
    }

    public DataManageAdapter(Context mContext,List<ReachCountInfo> infoList){
        this.mContext=mContext;
        this.infoList=infoList;
        mInflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        // A null list counts as empty.
        return infoList == null ? 0 : infoList.size();
    }

    @Override
    public Object getItem(int i) {
        // Positions at or past the count return null instead of reaching the list; with a null
        // list the count is 0, so any non-negative position returns null.
        return i < getCount() ? infoList.get(i) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The four views are inflated and cached once; recycled rows recover them from the tag.
        if (contentView==null){
            viewHolder=new ViewHolder();
            contentView=mInflater.inflate(R.layout.item_riverdatainfo,null);
            viewHolder.rlBg= (RelativeLayout) contentView.findViewById(R.id.rl_datamanage);
            viewHolder.tvName= (TextView) contentView.findViewById(R.id.tv_adminregion);
            viewHolder.tvCount= (TextView) contentView.findViewById(R.id.tv_datacount);
            viewHolder.btnUpdate= (Button) contentView.findViewById(R.id.btn_item_update);
            contentView.setTag(viewHolder);
        }else {
            viewHolder= (ViewHolder) contentView.getTag();
        }
        ReachCountInfo item=infoList.get(position);
        if (item!=null){
            viewHolder.tvName.setText(item.getCityName());
            viewHolder.tvCount.setText(item.getCount());

            // The exact text "0" selects the text_five color and the data_load_click button; any
            // other value, such as "12", selects blue_text and data_update_click. Both branches
            // set both properties, so a recycled row is fully restyled.
            if (item.getCount().equals("0")){
                viewHolder.tvCount.setTextColor(mContext.getResources().getColor(R.color.text_five));
                viewHolder.btnUpdate.setBackgroundResource(R.drawable.data_load_click);
            }else {
                viewHolder.tvCount.setTextColor(mContext.getResources().getColor(R.color.blue_text));
                viewHolder.btnUpdate.setBackgroundResource(R.drawable.data_update_click);
            }
            // The final position captured by the handler makes each click report the row it was
            // bound to.
            if (onUpdateClickListener!=null){
                viewHolder.btnUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUpdateClickListener.update(position);
                    }
                });
            }
        }

        return contentView;
    }

    /**
     * Per-row view cache stored as the row's tag.
     */
    private class ViewHolder{
        RelativeLayout rlBg;
        TextView tvName,tvCount;
        Button btnUpdate;
    }
}
