/*
 * Shows DailyComment entries, one row each, with the commenter name, the content and the creation
 * date as the entity returns them. Rows are inflated from item_dailycomment through
 * LayoutInflater.from on the stored context and are recycled with a ViewHolder held as the row's
 * tag.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.DailyComment;

import java.util.ArrayList;

public class PatrolCommentAdapter extends BaseAdapter {

    private ArrayList<DailyComment> dailyComments;
    private Context myContext;

    public PatrolCommentAdapter(Context context, ArrayList<DailyComment> dailyComments) {
        this.dailyComments = dailyComments;
        this.myContext = context;
    }

    @Override
    public int getCount() {
        return dailyComments.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is built on every call but is kept only when a new row is inflated. For a
        // recycled row it is replaced by the holder stored in the tag.
        ViewHolder hodler = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(myContext).inflate(R.layout.item_dailycomment, null);
            hodler.tvChairmName = (TextView) convertView.findViewById(R.id.tvChairmanName);
            hodler.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            hodler.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHolder) convertView.getTag();
        }
        DailyComment dailyComment = dailyComments.get(position);
        // A null entry leaves the row's three texts as they were.
        if (dailyComment != null) {
            hodler.tvChairmName.setText(dailyComment.getChairManName());
            hodler.tvContent.setText(dailyComment.getContent());
            hodler.tvTime.setText(dailyComment.getCreatedate());
        }
        return convertView;
    }


    class ViewHolder {
        TextView tvChairmName;
        TextView tvContent;
        TextView tvTime;
    }
}
