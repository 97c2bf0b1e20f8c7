/*
 * Backs an expandable list in which each group is a TagType and its children are the Component
 * entries mapped to that tag. Callers supply the ordered tag list and the tag-to-components map
 * together through setData, which swaps both in and refreshes the view; until then the adapter
 * reports no groups. Group rows show the tag name with an open or closed icon matching the
 * expansion state. Child rows show a component's name and reach name.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.base.TagType;
import com.zenritro.hezz2.entity.Component;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * “数据同步”功能中详细信息界面河道填充adapter
 */
public class ComponentAdapter extends BaseExpandableListAdapter {
    /**
     * Group order; a group position is an index into this list.
     */
    private ArrayList<TagType> list;
    /**
     * Children per tag, looked up by the TagType object taken from list, so every tag in list must
     * be a key here or counting its children throws.
     */
    private HashMap<TagType, ArrayList<Component>> data;
    private Context context;

    private boolean falg = false;

    public ComponentAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Both arguments are kept by reference; passing a null list makes the adapter report zero
     * groups.
     */
    public void setData(ArrayList<TagType> list,
                        HashMap<TagType, ArrayList<Component>> data) {
        this.list = list;
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are found by turning the group position into its TagType and looking that up in
        // data; group 1 resolves to list.get(1) and then to the size of data.get(thatTag).
        return data == null ? 0 : data.get(getGroup(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The same two-step lookup as the count, then indexed by the child position within that
        // group.
        return data.get(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so they are only unique within one group;
        // hasStableIds reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolderType holderType = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_component_type, null);
            holderType = new ViewHolderType();

            holderType.tvType = (TextView) convertView
                    .findViewById(R.id.tv_type);
            holderType.ivImageView = (ImageView) convertView
                    .findViewById(R.id.iv_tag);
            convertView.setTag(holderType);
        } else {
            holderType = (ViewHolderType) convertView.getTag();
        }
        TagType tagType = (TagType) getGroup(groupPosition);
        holderType.tvType.setText(tagType.getName());
        // The indicator is set on every bind because a recycled group row may still carry the
        // other state's icon.
        if (isExpanded) {
            holderType.ivImageView.setBackgroundResource(R.drawable.tag_open);
        } else {
            holderType.ivImageView.setBackgroundResource(R.drawable.tag_close);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderDetail holderDetail = null;
        // Child rows are inflated once and then recycled through the ViewHolderDetail tag,
        // following the same pattern as group rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_component_detail, null);
            holderDetail = new ViewHolderDetail();
            holderDetail.tvName = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holderDetail.tvReach = (TextView) convertView
                    .findViewById(R.id.tv_reach);
            convertView.setTag(holderDetail);
        } else {
            holderDetail = (ViewHolderDetail) convertView.getTag();
        }
        Component component = (Component) getChild(groupPosition, childPosition);
        holderDetail.tvName.setText(component.getName());
        holderDetail.tvReach.setText(component.getReachName());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows be selected and clicked in the expandable list.
        return true;
    }

    static class ViewHolderType {
        TextView tvType;
        ImageView ivImageView;
    }

    static class ViewHolderDetail {
        TextView tvName, tvReach;
    }


}
