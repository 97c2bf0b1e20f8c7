/*
 * Lists supervision records with a term number, river name, problem position and satisfaction
 * label. A delete icon appears only on records whose term number contains the current month.
 * Tapping that icon hands the record to an OnDeleteListner set by the caller, and the adapter does
 * not remove anything itself. The list can be read or swapped through getChildrenList and
 * setChildrenList, and rows are recycled through a ViewHolder in the view tag.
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
import com.zenritro.hezz2.entity.SupervisionEntity;
import com.zenritro.hezz2.util.DateUtil;

import java.util.Date;
import java.util.List;

/**
 * 列表Adapter
 */
public class SupervisionHomeAdapter extends BaseAdapter {
    private Context mContext;
    private List<SupervisionEntity> childrenList;
    private LayoutInflater mInflater;
    private OnDeleteListner onDeleteListner;
    /**
     * The month text is taken once, when the adapter is built, in "yyyy-MM" form; an adapter that
     * lives past a month boundary keeps matching the old month.
     */
    private String currentMonth = DateUtil.formatDate(new Date(), "yyyy-MM");

    public SupervisionHomeAdapter(Context context, List<SupervisionEntity> childrenList) {
        mContext = context;
        this.childrenList = childrenList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<SupervisionEntity> getChildrenList() {
        return childrenList;
    }

    public void setChildrenList(List<SupervisionEntity> childrenList) {
        // Swapping the list does not refresh the view, so the caller must call
        // notifyDataSetChanged afterwards.
        this.childrenList = childrenList;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_supervision_home, null);
            viewHolder.tv_term_number = (TextView) convertView.findViewById(R.id.tv_term_number);
            viewHolder.tv_river_name = (TextView) convertView.findViewById(R.id.tv_river_name);
            viewHolder.tv_problem_position = (TextView) convertView.findViewById(R.id.tv_problem_position);
            viewHolder.tv_is_satisfied = (TextView) convertView.findViewById(R.id.tv_is_satisfied);
            viewHolder.iv_operate = (ImageView) convertView.findViewById(R.id.iv_operate);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The entry is read with no null check, so a null element in the list throws when its row
        // is bound.
        final SupervisionEntity dataBean = childrenList.get(position);
        viewHolder.tv_term_number.setText(dataBean.termNumber);
        viewHolder.tv_river_name.setText(dataBean.riverName);
        viewHolder.tv_problem_position.setText(dataBean.problemPosition);
        // A value of 1 shows "满意" in satisfied_color and 0 shows "不满意" in unsatisfied_color. Any
        // other value keeps the text and colour of the recycled row.
        if (1 == dataBean.isSatisfied) {
            viewHolder.tv_is_satisfied.setText("满意");
            viewHolder.tv_is_satisfied.setTextColor(mContext.getResources().getColor(R.color.satisfied_color));
        } else if (0 == dataBean.isSatisfied) {
            viewHolder.tv_is_satisfied.setText("不满意");
            viewHolder.tv_is_satisfied.setTextColor(mContext.getResources().getColor(R.color.unsatisfied_color));
        }
        if (dataBean.termNumber != null) {
            // This is a substring test, so any term number that has the same "yyyy-MM" text as the
            // current month anywhere in it shows the delete icon.
            if (dataBean.termNumber.contains(currentMonth)) {
                viewHolder.iv_operate.setVisibility(View.VISIBLE);
                // The listener is set again on each bind so it captures this row's record. Rows
                // that hide the icon keep their old listener, but the icon stays invisible.
                viewHolder.iv_operate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The null check lets the icon be shown before any listener has been set.
                        if (onDeleteListner != null) {
                            onDeleteListner.onDelete(dataBean);
                        }
                    }
                });
            } else {
                viewHolder.iv_operate.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.iv_operate.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public void setOnDeleteListner(OnDeleteListner onDeleteListner) {
        this.onDeleteListner = onDeleteListner;
    }

    class ViewHolder {
        TextView tv_term_number;
        TextView tv_river_name;
        TextView tv_problem_position;
        TextView tv_is_satisfied;
        ImageView iv_operate;
    }

    public interface OnDeleteListner {
        void onDelete(SupervisionEntity dataBean);
    }
}
