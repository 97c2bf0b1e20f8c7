/*
 * Lists RankPatrolInfo entries as ranking rows showing a rank number, a name and a log count. Rows
 * are inflated from item_ranking and recycled through a ViewHolder kept in the tag.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.RankPatrolInfo;

import java.util.List;

public class PatrolRankingAdapter extends BaseAdapter {

    private List<RankPatrolInfo> list;
    private Context context;
    private LayoutInflater mInflater;

    public PatrolRankingAdapter(Context c, List<RankPatrolInfo> listRankdate) {
        list = listRankdate;
        context = c;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        ViewHolder hodler;
        if (convertView == null) {
            hodler = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_ranking, null);
            hodler.tvNo = (TextView) convertView.findViewById(R.id.tv_num);
            hodler.tvChairman = (TextView) convertView.findViewById(R.id.tv_chairman);
            hodler.tvPatrolCount = (TextView) convertView.findViewById(R.id.tv_patrolcount);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHolder) convertView.getTag();
        }
        RankPatrolInfo param = list.get(position);
        // A non-empty rank from the data is shown as is. TextUtils.isEmpty also treats null as
        // empty, and then the one-based position is used instead, so the first row shows 1 and the
        // fourth shows 4.
        if (!TextUtils.isEmpty(param.getRank())) {
            hodler.tvNo.setText(param.getRank());
        } else {
            hodler.tvNo.setText((position + 1) + "");
        }
        // Appending an empty string turns the values of getName and getLogNum into their string
        // form, so a number is never read as a resource id and a null name shows as the text null.
        hodler.tvChairman.setText(param.getName() + "");
        hodler.tvPatrolCount.setText(param.getLogNum() + "");
        return convertView;
    }

    class ViewHolder {
        TextView tvNo;
        TextView tvChairman;
        TextView tvPatrolCount;
    }
}
