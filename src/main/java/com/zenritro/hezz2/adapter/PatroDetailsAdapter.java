/*
 * Lists StatisticHomeWorklog entries as rows holding a level label, the getHzCount value and the
 * getLocusCount value. A row is filled only when the entry's grade is numerically greater than the
 * logged-in user's level, which is read from the ApplicationEx singleton on every bind. Grades 2
 * to 5 each select one of four fixed labels. Rows are recycled through a ViewHolder kept in the
 * row's tag.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.entity.StatisticHomeWorklog;

import java.util.List;

public class PatroDetailsAdapter extends BaseAdapter {
    private Context mContext;
    private List<StatisticHomeWorklog> childrenList;
    private LayoutInflater mInflater;

    public PatroDetailsAdapter(Context context, List<StatisticHomeWorklog> list) {
        mContext = context;
        childrenList = list;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return childrenList.size();
    }

    @Override
    public Object getItem(int position) {
        return childrenList.get(position);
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
            convertView = mInflater.inflate(R.layout.item_patro_deal, null);
            hodler.tv_heZhangName = (TextView) convertView.findViewById(R.id.tv_heZhangName);
            hodler.tv_patroNum = (TextView) convertView.findViewById(R.id.tv_patroNum);
            hodler.tvLevel = (TextView) convertView.findViewById(R.id.tv_level);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHolder) convertView.getTag();
        }
        StatisticHomeWorklog data = childrenList.get(position);
        // The user's level is read on each bind, so it reflects the login at bind time. For
        // example, with user level 2, an entry of grade 3 gets its label and counts written, while
        // entries of grade 1 or 2 leave the row's texts untouched. A grade outside 2 to 5 goes to
        // default and leaves the label text as it was.
        if (data.getGrade() > ApplicationEx.getInstance().getLoginUser().getUserLevel()) {
            switch (data.getGrade()) {
                case 2:
                    hodler.tv_heZhangName.setText("市级");
                    break;
                case 3:
                    hodler.tv_heZhangName.setText("区级");
                    break;
                case 4:
                    hodler.tv_heZhangName.setText("镇级");
                    break;
                case 5:
                    hodler.tv_heZhangName.setText("村级");
                    break;
                default:
                    break;

            }
            // Each count is turned into a string by concatenating an empty string, because setText
            // with an int would be read as a resource id.
            hodler.tvLevel.setText(data.getHzCount() + "");
            hodler.tv_patroNum.setText(data.getLocusCount() + "");
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_heZhangName;
        TextView tvLevel;
        TextView tv_patroNum;
    }
}
