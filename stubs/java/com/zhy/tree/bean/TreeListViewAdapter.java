/*
 * Stand-in for the zhy tree-view helper (com.zhy.tree.bean), which no registry serves: own code
 * written from the app's callers, with only the members they use.
 */
package com.zhy.tree.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A ListView adapter over a tree: it shows the open part of the tree, each row indented by its
 * level. Tapping a row opens or shuts its node and tells the click listener.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    protected LayoutInflater mInflater;
    protected List<Node> mAllNodes;
    protected List<Node> mNodes;
    private final int mIndent;
    private OnTreeNodeClickListener mListener;

    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        mInflater = LayoutInflater.from(context);
        mIndent = (int) (20 * context.getResources().getDisplayMetrics().density);
        mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Node node = mNodes.get(position);
                if (!node.children.isEmpty()) {
                    node.expand = !node.expand;
                    mNodes = TreeHelper.filterVisibleNode(mAllNodes);
                    // Not the subclass's notifyDataSetChanged, which may rebuild the tree.
                    TreeListViewAdapter.super.notifyDataSetChanged();
                }
                if (mListener != null) {
                    mListener.onClick(node, position);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        convertView.setPadding(node.getLevel() * mIndent, convertView.getPaddingTop(),
                convertView.getPaddingRight(), convertView.getPaddingBottom());
        return convertView;
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
