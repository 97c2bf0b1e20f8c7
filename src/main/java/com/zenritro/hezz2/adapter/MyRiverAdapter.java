/*
 * Shows the rivers bound to the user, with name, reach level, chairman role and assessment flag,
 * and lets each row ask to be unbound. The list and context come from DefaultBaseAdapter. A tap on
 * a row's delete button only reports the position and river id to the DeleteRiverListener. The row
 * leaves the list only when delete is called, and add appends a new binding at the end.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.BindRiverInfo;

import java.util.List;

public class MyRiverAdapter extends DefaultBaseAdapter<BindRiverInfo.DataBean> {

    private DeleteRiverListener listener;

    public MyRiverAdapter(List list, Context context,DeleteRiverListener listener) {
        super(list, context);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.list_item_myriver, null);
            holder.tv_riverName = (TextView) convertView.findViewById(R.id.tv_riverName);
            holder.btnDelete = (TextView) convertView.findViewById(R.id.btnDelete);
            holder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
            holder.isAssess = (TextView) convertView.findViewById(R.id.tv_isAssess);
            holder.tv_juese = (TextView) convertView.findViewById(R.id.tv_juese);
            holder.iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //河流名字
        String name = list.get(position).getName();
        // A null or empty name shows the unknown-river placeholder.
        if (!TextUtils.isEmpty(name)) {
            holder.tv_riverName.setText(name);
        }else{
            holder.tv_riverName.setText("河名未知");
        }
        //河流等级
        switch (list.get(position).getReachLevel()) {
            case 1:
                holder.tv_area.setText("河道级别:省");
                break;
            case 2:
                holder.tv_area.setText("河道级别:市");
                break;
            case 3:
                holder.tv_area.setText("河道级别:县");
                break;
            case 4:
                holder.tv_area.setText("河道级别:乡");
                break;
            case 5:
                holder.tv_area.setText("河道级别:村");
                break;
        }
        //河长角色
        String chairmanRole = list.get(position).getChairmanRole();
        // Without a role, the role text view is not updated.
        if (!TextUtils.isEmpty(chairmanRole)) {
            holder.tv_juese.setText("河道角色:" + chairmanRole);
        }

        //是否考核
        if ("Y".equals(list.get(position).getIsAssess())) {
            holder.isAssess.setText("是否考核:是");
        } else {
            holder.isAssess.setText("是否考核:否");
        }

        //解除绑定
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // The item is looked up at tap time, using the position captured when the row
                    // was bound.
                    listener.onDelete(position,list.get(position).getId());
                }
            }
        });
        return convertView;
    }

    public void add(BindRiverInfo.DataBean riverInfo) {
        list.add(riverInfo);
        notifyDataSetChanged();
    }

    /**
     * Removal shifts later items down: deleting 0 from three items moves the former item 1 to 0.
     * notifyDataSetChanged rebinds the rows, so their click listeners pick up the new positions.
     */
    public void delete(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }


    class ViewHolder {
        TextView tv_riverName;
        TextView btnDelete;
        TextView tv_area;
        TextView isAssess;
        TextView tv_juese;
        ImageView iv_edit;
    }

    /**
     * Receives the row position and the DataBean id of the river whose delete button was tapped.
     */
    public interface  DeleteRiverListener{
        void onDelete(int position, String id);
    }
}
