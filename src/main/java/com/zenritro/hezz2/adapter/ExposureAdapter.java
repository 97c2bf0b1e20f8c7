/*
 * Binds a list of Exposure records to list rows, inflating one item_exposure view per row and
 * reusing recycled rows through a ViewHolder kept in the view's tag. getView formats the report
 * time, fills the address, content and status text, then picks a status icon and a tag background
 * by comparing the status text against four fixed values. The list is held by reference and read
 * on every call, so rows show whatever the caller's list holds when they are drawn.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Exposure;
import com.zenritro.hezz2.util.DateUtil;

import java.util.List;

/**
 * 环保信息适配器
 *
 */

public class ExposureAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The caller's list, not a copy; getCount, getItem and getView all read it directly.
     */
    private List<Exposure> mlist;

    public ExposureAdapter(Context mContext, List<Exposure> mlist) {
        this.mContext = mContext;
        this.mlist = mlist;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The row id is simply the index, so ids follow positions rather than particular records.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A row is inflated only when the list view has none to recycle; the holder stored in the
        // tag lets later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_exposure, null);
            holder = new ViewHolder( );
            holder.tvReportTime = convertView.findViewById(R.id.tv_reporttime);
            holder.tvAddress = convertView.findViewById(R.id.tv_address);
            holder.tvContent = convertView.findViewById(R.id.tv_content);
            holder.tvState = convertView.findViewById(R.id.tv_status);
            holder.vTagExposure=convertView.findViewById(R.id.tag_exposure);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag( );
        }

        Exposure entity = mlist.get(position);
        if (entity !=null) {
            // The report time is rendered through DateUtil with a 24-hour, second-precision
            // pattern.
            holder.tvReportTime.setText(DateUtil.formatDate(entity.getReportTime(), "yyyy-MM-dd HH:mm:ss"));
            holder.tvAddress.setText(entity.getReportAddress());
            holder.tvContent.setText(entity.getContent());
            holder.tvState.setText(entity.getStatus());

            if(holder.tvState.getText().toString().equals("处理中")){
                Drawable img = ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.info_exposure_doing,null);
                // setCompoundDrawables draws a drawable within its own bounds, so they are set to
                // its minimum size first; with empty bounds the icon would not appear.
                img.setBounds(0,0, img.getMinimumWidth(), img.getMinimumHeight());
                holder.tvState.setCompoundDrawables(img,null,null,null);
                holder.vTagExposure.setBackgroundResource(R.drawable.tag_exposure_doing);
            }else if(holder.tvState.getText().toString().equals("已销案")){
                Drawable img = ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.info_exposure_done,null);
                img.setBounds(0,0, img.getMinimumWidth(), img.getMinimumHeight());
                holder.tvState.setCompoundDrawables(img,null,null,null);
                holder.vTagExposure.setBackgroundResource(R.drawable.tag_exposure_done);
            }else if(holder.tvState.getText().toString().equals("已结案")){
                Drawable img = ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.info_exposure_done,null);
                img.setBounds(0,0, img.getMinimumWidth(), img.getMinimumHeight());
                holder.tvState.setCompoundDrawables(img,null,null,null);
                holder.vTagExposure.setBackgroundResource(R.drawable.tag_exposure_done);
            }else if(holder.tvState.getText().toString().equals("待派单")){
                Drawable img = ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.info_exposure_todo,null);
                img.setBounds(0,0, img.getMinimumWidth(), img.getMinimumHeight());
                holder.tvState.setCompoundDrawables(img,null,null,null);
                holder.vTagExposure.setBackgroundResource(R.drawable.tag_exposure_todo);
            }

        }

        return convertView;
    }

    /**
     * Caches the five child views of one row so a recycled row is refilled without searching its
     * view tree again.
     */
    static class ViewHolder{
        TextView tvReportTime;
        TextView tvAddress;
        TextView tvContent;
        TextView tvState;
        View vTagExposure;
    }
}
