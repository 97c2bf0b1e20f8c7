/*
 * Shows bulletins in a list, each row with an icon, a title and a creation time. Icons that have a
 * picture url are loaded by Universal Image Loader from Config.HOST_URL_IMAGE3 plus that url, and
 * the rest get a fixed drawable. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.entity.Bulletin;
import com.zenritro.hezz2.util.Strings;

import java.util.List;

public class BulletinAdapter extends BaseAdapter {

    public List<Bulletin> mlist;
    public Context mContext;
    public LayoutInflater minflater;

    public BulletinAdapter(Context mContext ,List<Bulletin> list) {
        this.mContext = mContext;
        this.mlist = list;
        minflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // 对viewholder进行初始化
            holder = new ViewHolder();
            // 引入布局
            convertView = minflater.inflate(R.layout.item_bulletin, null);
            holder.mIvIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.mTitle = (TextView) convertView.findViewById(R.id.notice_title);
            holder.mCreateTime = (TextView) convertView.findViewById(R.id.notice_createTime);
            // 为View设置标签
            convertView.setTag(holder);
        } else {
            // 取出ViewHolder对象
            holder = (ViewHolder) convertView.getTag();
        }

        Bulletin bulletin = mlist.get(position);
        // Both branches set the icon, so a recycled row never keeps the picture of an earlier
        // bulletin.
        if (!Strings.isNullOrEmpty(bulletin.getPicUrl())) {
            ImageLoader.getInstance().displayImage(Config.HOST_URL_IMAGE3 + bulletin.getPicUrl(), holder.mIvIcon);
        } else {
            holder.mIvIcon.setImageResource(R.drawable.shot_photo_);
        }

        // Title and time are set on every bind for the same reason, since a recycled row would
        // otherwise show the previous bulletin's text.
        holder.mTitle.setText(bulletin.getTitle());
        holder.mCreateTime.setText(bulletin.getCreate_time());
        return convertView;
    }

    class ViewHolder {
        ImageView mIvIcon;
        TextView mTitle;
        TextView mCreateTime;
    }
}
