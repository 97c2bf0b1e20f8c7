/*
 * Shows one row per Reach with its name, the required patrol count from getPatrolMarkNum and the
 * done count from getPatroledNum, plus a progress area whose shape depends on how the two compare.
 * Rows are recycled with a ViewHolder stored under the tag_view key. This keeps the tag_flag key
 * free to record whether the reach id appears in the reachIds list passed to the constructor. The
 * progress area is a zero label, a full blue view, or a two-part bar whose parts are sized by
 * layout weights.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Reach;

import java.util.List;

public class PatrolMyCountAdapter extends BaseAdapter {

    private Context mContext;
    private List<Reach> mData;
    private List<Reach> filterReaches;
    private List<String> reachIds;

    /**
     * reachIds may be null, in which case getView does not set the per-row flag.
     */
    public PatrolMyCountAdapter(Context context, List<Reach> list, List<String> reachIds) {
        mContext = context;
        mData = list;
        this.filterReaches = filterReaches;
        this.reachIds = reachIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_patrol_self, null);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            viewHolder.tvRiverName = (TextView) convertView.findViewById(R.id.tv_reach_name);
            viewHolder.tvCompelted = (TextView) convertView.findViewById(R.id.tv_completed);
            viewHolder.tvNeed = (TextView) convertView.findViewById(R.id.tv_need);
            viewHolder.tvTarget = (TextView) convertView.findViewById(R.id.tv_reach_count);
            viewHolder.llAll = (LinearLayout) convertView.findViewById(R.id.ll_all);
            viewHolder.tvAll = (TextView) convertView.findViewById(R.id.tv_base);
            viewHolder.btnStartPatrol = (Button) convertView.findViewById(R.id.btn_patrol_start);
            viewHolder.tvBaseBlue = (TextView) convertView.findViewById(R.id.tv_base_blue);
            viewHolder.tvTargetNew = (TextView) convertView.findViewById(R.id.tv_target_new);
            viewHolder.tvCompeltedNew = (TextView) convertView.findViewById(R.id.tv_completed_new);
            convertView.setTag(R.id.tag_view, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.tag_view);
        }
        /***显示数据**/
        Reach reach = mData.get(position);
        // The flag is written only when both the reach and reachIds are non-null. Otherwise a
        // recycled row keeps whatever flag value it already had.
        if (reach != null && reachIds != null) {
            if (reachIds.contains(reach.getId())) {
                convertView.setTag(R.id.tag_flag, true);
            } else {
                convertView.setTag(R.id.tag_flag, false);
            }
        }

        viewHolder.tvRiverName.setText(reach.getReachName());
        viewHolder.tvTargetNew.setText("应巡：" + reach.getPatrolMarkNum());
        viewHolder.tvCompeltedNew.setText("已巡：" + reach.getPatroledNum());
        // Patrols beyond the target are shown as a suffix. With a target of 5 and 7 done, the text
        // is "5+2"; with 3 done, it is just "5".
        if (reach.getPatroledNum() > reach.getPatrolMarkNum()) {
            int increment = reach.getPatroledNum() - reach.getPatrolMarkNum();
            viewHolder.tvTarget.setText(reach.getPatrolMarkNum() + "" + "+" + increment);
        } else {
            viewHolder.tvTarget.setText(reach.getPatrolMarkNum() + "");
        }
        // There are three display cases. When nothing is done, only the zero text shows. When the
        // done count is at or above the target, only the blue view shows. Anything in between
        // shows the split bar in llAll.
        if (reach.getPatroledNum() == 0) {
            viewHolder.llAll.setVisibility(View.GONE);
            viewHolder.tvAll.setVisibility(View.VISIBLE);
            viewHolder.tvBaseBlue.setVisibility(View.GONE);
            viewHolder.tvAll.setText("0");
        } else if (reach.getPatroledNum() >= reach.getPatrolMarkNum()) {
            viewHolder.llAll.setVisibility(View.GONE);
            viewHolder.tvAll.setVisibility(View.GONE);
            viewHolder.tvBaseBlue.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llAll.setVisibility(View.VISIBLE);
            viewHolder.tvAll.setVisibility(View.GONE);
            viewHolder.tvBaseBlue.setVisibility(View.GONE);
            // The two parts of llAll share spare width by weight. With 3 done of 5, tvCompelted
            // gets weight 3 and tvNeed gets weight 2 (5 minus 3), so extra width is split 3 to 2.
            float patroledWeight = reach.getPatroledNum();
            float remainingWeight;
            if (reach.getPatrolMarkNum() < reach.getPatroledNum()) {
                patroledWeight = 1;
                remainingWeight = 0;
            } else {
                remainingWeight = reach.getPatrolMarkNum() - reach.getPatroledNum();
            }
            LayoutParams square_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, patroledWeight);
            viewHolder.tvCompelted.setLayoutParams(square_params);
            // tvNeed's text is the done count, converted to a string so it is not taken as a
            // resource id.
            viewHolder.tvNeed.setText(reach.getPatroledNum() + "");
            LayoutParams square_params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, remainingWeight);
            viewHolder.tvNeed.setLayoutParams(square_params2);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        LinearLayout layout;
        TextView tvRiverName;
        TextView tvCompelted;
        TextView tvNeed;
        TextView tvTarget;
        LinearLayout llAll;
        TextView tvAll;
        TextView tvBaseBlue;
        TextView tvTargetNew;
        TextView tvCompeltedNew;
        Button btnStartPatrol;
    }
}
