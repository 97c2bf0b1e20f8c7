/*
 * Lists areas as tappable text items and keeps one of them highlighted. The highlighted TextView
 * is held in the static field BaseConstant.tempText, so the choice is shared with any other code
 * that uses that field, not just this adapter. A tap first resets the previously highlighted view,
 * then highlights the tapped one, stores it, and reports the area id and user level to the
 * listener.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.BaseConstant;
import com.zenritro.hezz2.entity.RiverAreaInfo;

import java.util.List;

public class RiverAreaAdapter extends DefaultBaseAdapter<RiverAreaInfo.DataBean> {

    private TextView last_tv_province;
    private OnAreaClickListenr listenr;

    public RiverAreaAdapter(List<RiverAreaInfo.DataBean> list, Context context, OnAreaClickListenr listenr) {
        super(list, context);
        this.listenr = listenr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.list_item_area, null);
            holder.tv_province = (TextView) view.findViewById(R.id.tv_province);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        final RiverAreaInfo.DataBean dataBean = list.get(position);
        holder.tv_province.setText(dataBean.getName());
        // The lookup by id returns the same view as holder.tv_province. The listener is replaced
        // on every bind, so it refers to this position's dataBean.
        view.findViewById(R.id.tv_province).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != BaseConstant.tempText) {
                    BaseConstant.tempText.setBackgroundResource(R.drawable.shap_lacation_normal_bg);
                    BaseConstant.tempText.setTextColor(context.getResources().getColor(R.color.text_five));
                }
                holder.tv_province.setBackgroundResource(R.drawable.shap_lacation_selected_bg);
                holder.tv_province.setTextColor(context.getResources().getColor(R.color.white));
                BaseConstant.tempText = holder.tv_province;
                if (listenr != null) {
                    // The id is passed on as a String by string concatenation.
                    listenr.areaOnClickListener(dataBean.getId() + "",dataBean.getUserLevel());

                }
            }
        });

        return view;
    }

    public interface OnAreaClickListenr{
        void areaOnClickListener(String areaId, int userLevel);
    }

    class ViewHolder {
        TextView tv_province;
    }
}
