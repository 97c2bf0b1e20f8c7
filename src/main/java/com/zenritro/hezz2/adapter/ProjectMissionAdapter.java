/*
 * Feeds an expandable list of project missions. Each ProjectMission is a group row with a
 * two-digit sequence number, creation date, content and status icon. A group has one child row
 * holding its progress content when that content is non-empty, and no child otherwise. getChild,
 * getChildId and getChildrenCount all test the same field. refresh posts an empty message to a
 * Handler whose handleMessage calls notifyDataSetChanged.
 */
package com.zenritro.hezz2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.ProjectMission;
import com.zenritro.hezz2.util.DateUtil;

import java.util.List;

public class ProjectMissionAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<ProjectMission> list;
    /**
     * Built with the no-argument constructor, so it is tied to the looper of the thread that
     * constructs the adapter, and the redraw runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };


    public ProjectMissionAdapter(Context context, List<ProjectMission> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because a group has at most one child; an empty or null
        // progress text gives null.
        return TextUtils.isEmpty(list.get(groupPosition).getProgressContent()) ? null : list.get(groupPosition).getProgressContent();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is 0 when there is no progress content and 1 otherwise.
        return TextUtils.isEmpty(list.get(groupPosition).getProgressContent()) ? 0 : 1;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHoler cHoler;
        if (convertView == null) {
            cHoler = new ChildHoler();
            // Child rows reuse their holder from the view tag the same way group rows do.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mission_tache, null);
            cHoler.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            cHoler.tvContent = (TextView) convertView.findViewById(R.id.tv_tache_content);
            convertView.setTag(cHoler);
        } else {
            cHoler = (ChildHoler) convertView.getTag();
        }
        // The child row shows the mission's createtime, the same date as its group row.
        cHoler.tvTime.setText(DateUtil.formatDate(Long.valueOf(list.get(groupPosition).getCreatetime()).longValue(), "yyyy.MM.dd"));
        cHoler.tvContent.setText(list.get(groupPosition).getProgressContent());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Gives 1 for non-empty progress content and 0 for null or empty, matching getChild.
        return !TextUtils.isEmpty(list.get(groupPosition).getProgressContent()) ? 1 : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHoler gHoler;
        if (convertView == null) {
            gHoler = new GroupHoler();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mission, null);
            gHoler.tvNo = (TextView) convertView.findViewById(R.id.tv_number);
            gHoler.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            gHoler.tvContent = (TextView) convertView.findViewById(R.id.tv_attitude);
            gHoler.ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
            convertView.setTag(gHoler);
        } else {
            gHoler = (GroupHoler) convertView.getTag();
        }
        // Pads the 1-based number to two digits: position 0 shows "01", position 8 shows "09",
        // position 9 shows "10".
        if (groupPosition < 9) {
            gHoler.tvNo.setText("0" + (groupPosition + 1));
        } else {
            gHoler.tvNo.setText((groupPosition + 1) + "");
        }
        gHoler.tvTime.setText(DateUtil.formatDate(Long.valueOf(list.get(groupPosition).getCreatetime()).longValue(), "yyyy.MM.dd"));
        gHoler.tvContent.setText(list.get(groupPosition).getContent());
        // The status checks are separate ifs: the last keyword found sets the icon, and if none is
        // found the row keeps its earlier icon.
        if (list.get(groupPosition).getStatusstr().contains("未开始")) {
            gHoler.ivStatus.setImageResource(R.drawable.project_important_task_notstarted);
        }

        if (list.get(groupPosition).getStatusstr().contains("进行中")) {
            gHoler.ivStatus.setImageResource(R.drawable.project_important_task_conduct);
        }
        if (list.get(groupPosition).getStatusstr().contains("已完成")) {
            gHoler.ivStatus.setImageResource(R.drawable.project_important_task_complete);
        }


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Group ids are positions and child ids are 0 or 1, as returned above.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Sends an empty message; the handler's handleMessage performs the actual
     * notifyDataSetChanged.
     */
    public void refresh() {
        handler.sendMessage(new Message());
    }

    private class ChildHoler {
        TextView tvTime;
        TextView tvContent;
    }

    private class GroupHoler {
        TextView tvNo;
        TextView tvTime;
        TextView tvContent;
        ImageView ivStatus;
    }

}
