/*
 * Shows an organisation tree in a ListView on top of TreeListViewAdapter, one row per visible node
 * with an icon, a name and a tappable area. Tapping a row's area opens IndexContactActivity for
 * that node's id, passing the users recorded so far, and waits for a GET_USERS result in
 * MeetingSelectActivity. notifyDataSetChanged rebuilds the sorted and visible node lists from the
 * original data before the list refreshes.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeHelper;
import com.zhy.tree.bean.TreeListViewAdapter;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.meeting.IndexContactActivity;
import com.zenritro.hezz2.business.meeting.MeetingSelectActivity;
import com.zenritro.hezz2.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织机构数据适配器
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {
    /**
     * The source data is kept so notifyDataSetChanged can rebuild every node from it.
     */
    private List<T> datas;
    protected List<Node> mAddNodes;
    private Context context;
    private boolean showFlag;
    /**
     * The users chosen so far are sent to IndexContactActivity on each tap, and setRecordUsers
     * replaces the whole list.
     */
    private ArrayList<User> recordUsers = new ArrayList<>();

    private onRegionChildrenListener onChildrenListener;

    public void setRecordUsers(ArrayList<User> users) {
        recordUsers = users;
    }

    public void setOnRegionChildrenListener(onRegionChildrenListener listener) {
        // showFlag records whether a listener is set, and passing null clears both.
        showFlag = listener != null;
        onChildrenListener = listener;
    }

    /**
     * The checked exceptions are those declared by the TreeListViewAdapter constructor, which
     * builds the nodes from datas.
     */
    public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas,
                             int defaultExpandLevel) throws IllegalArgumentException,
            IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
        this.datas = datas;
        this.context = context;
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_meeting_region, viewGroup,
                    false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.id_treenode_icon);
            holder.label = (TextView) convertView.findViewById(R.id.tv_name);
            holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl_nextreach);
            // The listener is attached only once, at inflation, so it reads the node id from the
            // view tag at click time. The tag is refreshed on every bind so recycled rows open the
            // correct node.
            holder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, IndexContactActivity.class);
                    intent.putExtra("ID", v.getTag().toString());
                    intent.putExtra("user_data", recordUsers);
                    ((MeetingSelectActivity) context).startActivityForResult(intent, MeetingSelectActivity.GET_USERS);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Nodes deeper than level 4 get INVISIBLE, not GONE, so the icon's space is kept and
        // labels stay aligned.
        if (node.getLevel() > 4) {
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(node.getIcon());
        }
        holder.label.setText(node.getName());
        holder.rl.setTag(node.getId());
        return convertView;
    }

    private final class ViewHolder {
        ImageView icon;
        TextView label;
        RelativeLayout rl;

    }

    @Override
    public void notifyDataSetChanged() {
        try {
            // The nodes are rebuilt from datas with 5 as the level argument rather than the
            // constructor's defaultExpandLevel, and only then filtered to the visible ones.
            mAllNodes = TreeHelper.getSortedNodes(datas, 5);
            mNodes = TreeHelper.filterVisibleNode(mAllNodes);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The superclass refresh runs even when the rebuild threw, so the list then shows the old
        // node lists.
        super.notifyDataSetChanged();
    }

    public interface onRegionChildrenListener {
        void openRegionChildren(String id);
    }

}
