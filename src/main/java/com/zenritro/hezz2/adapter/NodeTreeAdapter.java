/*
 * Shows a region tree as a flat, indented list, where each row is a NodeTreeElement taken from
 * topNodes. topNodes is the list actually displayed and is swapped by setTopNodes, while allNodes
 * is only stored and returned through getAllNodes. getView indents each row by its level and shows
 * a right or down arrow for a collapsed or expanded parent. For a leaf it shows either a right
 * arrow or a download status text, depending on the node's state. ChangeSelectDrawable keeps a
 * single selected position and clears it when the same position is passed again.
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
import com.zenritro.hezz2.entity.NodeTreeElement;

import java.util.List;

public class NodeTreeAdapter extends BaseAdapter {
    /**
     * -1 means no selection; ChangeSelectDrawable is the only method that writes it.
     */
    private int selectItemId = -1;
    private List<NodeTreeElement> allNodes;
    private List<NodeTreeElement> topNodes;
    private LayoutInflater inflater;
    /**
     * Pixels of left padding per tree level, fixed at 22 in the constructor.
     */
    private int indentionBase;
    private Context context;
    private LayoutInflater mInflater = null;

    /**
     * This setter does not redraw the list; a notifyDataSetChanged call is needed before the new
     * nodes appear.
     */
    public void setTopNodes(List<NodeTreeElement> topNodes) {
        this.topNodes = topNodes;
    }

    public NodeTreeAdapter(Context context, List<NodeTreeElement> topNodes,
                           List<NodeTreeElement> allNodes) {
        this.context = context;
        this.allNodes = allNodes;
        this.topNodes = topNodes;
        indentionBase = 22;
    }

    public List<NodeTreeElement> getTopNodes() {
        return topNodes;
    }

    public List<NodeTreeElement> getAllNodes() {
        return allNodes;
    }

    @Override
    public int getCount() {
        return topNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return topNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class NumberItemHolder {
        private TextView downloadState;
        private TextView nameView;
        private ImageView arrowImage;
    }



    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        NumberItemHolder holder = null;
        mInflater = LayoutInflater.from(context);
        if (convertView == null) {
            holder = new NumberItemHolder();
            convertView = mInflater.inflate(R.layout.item_offline_region, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.number_user_name);
            holder.downloadState = (TextView) convertView.findViewById(R.id.tv_download);
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.number_jiantou_img);
            convertView.setTag(holder);
        } else {
            holder = (NumberItemHolder) convertView.getTag();
        }

        NodeTreeElement node = topNodes.get(position);
        int level = node.getLevel();
        // 设置各层节点缩进
        holder.nameView.setPadding(indentionBase * level, holder.nameView.getPaddingTop(),
                holder.nameView.getPaddingRight(), holder.nameView.getPaddingBottom());
        holder.nameView.setText(node.getContent());
        // The status text is hidden first so a recycled row does not keep a previous leaf's
        // status; only the leaf states below show it again.
        holder.downloadState.setVisibility(View.INVISIBLE);
        // A parent never shows status text. A collapsed parent gets a right arrow and an expanded
        // one gets a down arrow.
        if (node.isHasChild() && !node.isExpand()) {
            holder.arrowImage.setImageResource(R.drawable.dialog_setting_arrow_right);
            holder.arrowImage.setVisibility(View.VISIBLE);
        } else if (node.isHasChild() && node.isExpand()) {
            holder.arrowImage.setImageResource(R.drawable.dialog_setting_arrow_down);
            holder.arrowImage.setVisibility(View.VISIBLE);
        } else if (!node.isHasChild()){
            // For a leaf, DEFAULT means not yet downloaded and still shows the right arrow. Each
            // other state hides the arrow and shows a label for downloading, unzipping, complete,
            // error or already downloaded.
            switch (node.getState()) {
                case NodeTreeElement.DEFAULT: //未下载
                    holder.arrowImage.setImageResource(R.drawable.dialog_setting_arrow_right);
                    holder.arrowImage.setVisibility(View.VISIBLE);
                    break;
                case NodeTreeElement.DOWNLOADING: //下载中
                    holder.arrowImage.setVisibility(View.INVISIBLE);
                    holder.downloadState.setText("下载中");
                    holder.downloadState.setVisibility(View.VISIBLE);
                    break;
                case NodeTreeElement.UNZIPING: //解压中
                    holder.arrowImage.setVisibility(View.INVISIBLE);
                    holder.downloadState.setText("解压中");
                    holder.downloadState.setVisibility(View.VISIBLE);
                    break;
                case NodeTreeElement.COMPELETE: //下载完成
                    holder.arrowImage.setVisibility(View.INVISIBLE);
                    holder.downloadState.setText("下载完成");
                    holder.downloadState.setVisibility(View.VISIBLE);
                    break;
                case NodeTreeElement.ERR: //出错
                    holder.arrowImage.setVisibility(View.INVISIBLE);
                    holder.downloadState.setText("出错");
                    holder.downloadState.setVisibility(View.VISIBLE);
                    break;
                case NodeTreeElement.UNZIP_COMPELETE: //已下载
                    holder.arrowImage.setVisibility(View.INVISIBLE);
                    holder.downloadState.setText("已下载");
                    holder.downloadState.setVisibility(View.VISIBLE);
                    break;
            }

        }
        return convertView;
    }

    public void ChangeSelectDrawable(int selectPosition) {
        // Passing the current selection again clears it, -1 also clears it, and any other value
        // becomes the new selection. For example, 3 then 3 ends at -1, while 3 then 5 ends at 5.
        if (selectItemId == selectPosition) {
            selectItemId = -1;
        } else if (selectPosition != -1) {
            selectItemId = selectPosition;
        } else {
            selectItemId = -1;
        }
        notifyDataSetChanged();
    }
}
