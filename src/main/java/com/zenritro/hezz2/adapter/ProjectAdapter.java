/*
 * Binds a list of Project entities to rows showing name, principal, region name, planned start
 * date and main class name. Substrings of the main class name pick a matching pair of status line
 * and icon backgrounds. Keywords in the status name decide which of four status badges show. A
 * flag icon shows only when the project has a latitude. The adapter keeps the caller's list and
 * reads it on every call, so callers change that list and then call notifyDataSetChanged.
 */
package com.zenritro.hezz2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Project;
import com.zenritro.hezz2.util.DateUtil;

import java.util.List;

/**
 * Project Adapter
 */
public class ProjectAdapter extends BaseAdapter {
    private Context mContext;
    private List<Project> projects;

    private LayoutInflater mInflater;

    public ProjectAdapter(Context context, List<Project> projects) {
        this.mContext = context;
        this.projects = projects;
        // The inflater is taken once from the context's system service and reused for every row.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return projects.size();
    }

    @Override
    public Object getItem(int position) {
        return projects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id belongs to a slot, not to a project, and
        // changes when items move.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Holder pattern: child views are looked up once per inflated row and kept in the view's
        // tag for recycled rows.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_project_important, null);
            holder.tvProjectName = (TextView) convertView
                    .findViewById(R.id.tv_project_name);
            holder.tvHzName = (TextView) convertView.findViewById(R.id.tv_hzname);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
            holder.ivFlag = (ImageView) convertView.findViewById(R.id.iv_flag);
            holder.ivStatusLine = (ImageView) convertView
                    .findViewById(R.id.iv_status_line);
            holder.ivStatusIcon = (ImageView) convertView
                    .findViewById(R.id.iv_bottom_icon);
            holder.llDelay = (LinearLayout) convertView.findViewById(R.id.ll_delay);
            holder.llNormal = (LinearLayout) convertView.findViewById(R.id.ll_normal);
            holder.llOver = (LinearLayout) convertView.findViewById(R.id.ll_complete);
            holder.llOversee = (LinearLayout) convertView.findViewById(R.id.ll_oversee);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Project project = projects.get(position);
        // For a null project nothing is set, so the row keeps whatever it showed before.
        if (project != null) {
            holder.tvProjectName.setText(project.getName());
            holder.tvHzName.setText(project.getPrincipal());
            holder.tvAddress.setText(project.getRegionName());
            // The planned start time is turned into a long and shown in dd.MM.yyyy form through
            // DateUtil.
            holder.tvTime.setText(DateUtil.formatDate(
                    Long.valueOf(project.getPlanstarttime()).longValue(),
                    "dd.MM.yyyy"));
            holder.tvType.setText(project.getMainclassname());
            // TextUtils.isEmpty treats null and "" alike, so the flag hides for both and shows for
            // any other latitude text.
            if (!TextUtils.isEmpty(project.getLatitude()))
                holder.ivFlag.setVisibility(View.VISIBLE);
            else
                holder.ivFlag.setVisibility(View.GONE);

            // Each category check is a separate if, not else-if. When the name contains more than
            // one keyword the last matching check sets the backgrounds. When it contains none, the
            // backgrounds are left as they were.
            if (project.getMainclassname().contains("水生态修复")) {
                holder.ivStatusLine.setBackgroundResource(R.drawable.project_important_ksztalt_1);
                holder.ivStatusIcon.setBackgroundResource(R.drawable.project_important_list_info1);
            }
            if (project.getMainclassname().contains("水环境治疗")) {
                holder.ivStatusLine.setBackgroundResource(R.drawable.project_important_ksztalt_2);
                holder.ivStatusIcon.setBackgroundResource(R.drawable.project_important_list_info2);
            }
            if (project.getMainclassname().contains("水污染防治")) {
                holder.ivStatusLine.setBackgroundResource(R.drawable.project_important_ksztalt_3);
                holder.ivStatusIcon.setBackgroundResource(R.drawable.project_important_list_info3);
            }
            if (project.getMainclassname().contains("水资源保护")) {
                holder.ivStatusLine.setBackgroundResource(R.drawable.project_important_ksztalt_4);
                holder.ivStatusIcon.setBackgroundResource(R.drawable.project_important_list_info4);
            }
            if (project.getMainclassname().contains("河湖水域岸线管理保护")) {
                holder.ivStatusLine.setBackgroundResource(R.drawable.project_important_ksztalt_5);
                holder.ivStatusIcon.setBackgroundResource(R.drawable.project_important_list_info5);
            }
            if (project.getMainclassname().contains("执法监管")) {
                holder.ivStatusLine.setBackgroundResource(R.drawable.project_important_ksztalt_6);
                holder.ivStatusIcon.setBackgroundResource(R.drawable.project_important_list_info6);
            }

            // All four badges are hidden first, so a recycled row drops the badge of its previous
            // project. Each keyword found in the status name then shows its own badge, so a status
            // text holding two keywords shows two badges.
            holder.llOversee.setVisibility(View.GONE);
            holder.llOver.setVisibility(View.GONE);
            holder.llNormal.setVisibility(View.GONE);
            holder.llDelay.setVisibility(View.GONE);
            if (project.getStatusName().contains("督办")) {
                holder.llOversee.setVisibility(View.VISIBLE);
            }
            if (project.getStatusName().contains("完成")) {
                holder.llOver.setVisibility(View.VISIBLE);
            }
            if (project.getStatusName().contains("正常")) {
                holder.llNormal.setVisibility(View.VISIBLE);
            }
            if (project.getStatusName().contains("延期")) {
                holder.llDelay.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    class ViewHolder {
        // 项目名称
        TextView tvProjectName;
        // 河长
        TextView tvHzName;
        // 地址
        TextView tvAddress;
        // 时间
        TextView tvTime;
        // 类型
        TextView tvType;
        // 起始的图片
        ImageView ivFlag;
        /**
         * Background chosen from the main class name, paired with ivStatusIcon.
         */
        ImageView ivStatusLine;
        ImageView ivStatusIcon;
        /**
         * Shown when the status name contains "完成".
         */
        LinearLayout llOver;
        /**
         * Shown when the status name contains "正常".
         */
        LinearLayout llNormal;
        /**
         * Shown when the status name contains "延期".
         */
        LinearLayout llDelay;
        /**
         * Shown when the status name contains "督办".
         */
        LinearLayout llOversee;
    }
}
