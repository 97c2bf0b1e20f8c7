/*
 * Feeds a list view with one row per Notice from the list given to the constructor, showing its
 * title and its creation time formatted by DateUtil with the pattern yyyy-MM-dd HH:mm:ss. Each row
 * is inflated from item_notice once and then recycled. A ViewHolder stored as the row's tag lets
 * later binds skip the view lookups.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Notice;
import com.zenritro.hezz2.util.DateUtil;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {

    public Context mContext;
    public LayoutInflater minflater;
    public List<Notice> mlist;


    public NoticeAdapter(Context mContext, List<Notice> mlist) {
        this.mContext = mContext;
        this.mlist = mlist;
        // The inflater is fetched once here so every getView call can reuse it. The list is kept
        // by reference, so changes to it appear once the adapter is notified.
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
        ViewHolder hodler;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are cached in a new holder. Otherwise the cached holder is read back from
        // the row's tag.
        if (convertView == null) {
            hodler = new ViewHolder();
            convertView = minflater.inflate(R.layout.item_notice, null);
            hodler.mImage = (ImageView)convertView.findViewById(R.id.notice_image);
            hodler.mTitle = (TextView) convertView.findViewById(R.id.notice_title);
            hodler.mCreateTime = (TextView) convertView.findViewById(R.id.notice_createTime);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHolder) convertView.getTag();
        }
        Notice notice = mlist.get(position);
        hodler.mTitle.setText(notice.getTitle());
        // Size and weight are set on every bind, so every row, new or recycled, gets the same 16sp
        // regular-weight title.
        hodler.mTitle.setTextSize(16);
        hodler.mTitle.getPaint().setFakeBoldText(false);
        hodler.mCreateTime.setText(DateUtil.formatDate(notice.getCreateTime(),"yyyy-MM-dd HH:mm:ss"));
        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only once per inflated row.
     */
    class ViewHolder {
        ImageView mImage;
        TextView mTitle;
        TextView mCreateTime;
    }

}
