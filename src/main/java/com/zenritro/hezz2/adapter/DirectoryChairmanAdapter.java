/*
 * Fills a list of directory rows, one per DirectoryChairmanBean, showing name and cellphone, a
 * dial button, optional region, grade and position labels, and the bean's reach names. getView
 * inflates item_directory_chairman only when no recycled row is passed in, and caches the child
 * views in a ViewHolder kept as the row's tag. On every bind it rewrites the row's texts,
 * visibilities and click listeners from the current item. Reach names take one of three shapes.
 * With none, the whole reach block is hidden; with one, only the first name shows; with two or
 * more, the first two names show and a tap expands a nested MyListView fed by a ReachIdsAdapter
 * over the full list.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.business.other.MyListView;
import com.zenritro.hezz2.entity.DirectoryChairman;

import java.util.List;

public class DirectoryChairmanAdapter extends BaseAdapter {
    /**
     * Used to start the dial intent and to build each nested ReachIdsAdapter; getView inflates
     * rows through LayoutInflater.from on this context.
     */
    private Context mContext;
    private LayoutInflater minflater;
    /**
     * Held by reference, not copied: getCount and getView read it on every call, so the owner's
     * edits to this list appear once the list view refreshes.
     */
    private List<DirectoryChairman.DirectoryChairmanBean> mDataList;

    public DirectoryChairmanAdapter(Context context, List<DirectoryChairman.DirectoryChairmanBean> list) {
        mContext = context;
        mDataList = list;
        minflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Row count equals the list size; a null list given to the constructor would throw here.
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // children are looked up once; later binds take them from the tag instead of calling
        // findViewById again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_directory_chairman, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.ivCall = (ImageView) convertView.findViewById(R.id.iv_call);
            holder.mlistview = (MyListView) convertView.findViewById(R.id.mlistview);
            holder.iv_log_arrow= (ImageView) convertView.findViewById(R.id.iv_log_arrow);
            holder.tvreachIds2= (TextView) convertView.findViewById(R.id.tvreachIds2);
            holder.tvreachIds1= (TextView) convertView.findViewById(R.id.tvreachIds1);
            holder.linearParent= (LinearLayout) convertView.findViewById(R.id.linearParent);
            holder.rLParent= (RelativeLayout) convertView.findViewById(R.id.rLParent);
            holder.tvposition= (TextView) convertView.findViewById(R.id.tvposition);
            holder.tvgradeName= (TextView) convertView.findViewById(R.id.tvgradeName);
            holder.tvregionName= (TextView) convertView.findViewById(R.id.tvregionName);
            // The holder rides on the view's tag, and the else branch relies on every recycled
            // convertView having been created by this branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Fetched fresh on each bind and made final, so the dial listener created below captures
        // this row's item and not one from an earlier bind of the recycled view.
        final DirectoryChairman.DirectoryChairmanBean item = mDataList.get(position);
        if (item != null) {
            holder.tvName.setText(item.getName());
            holder.tvPhone.setText(item.getCellphone());
            holder.ivCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in rather than placing
                    // the call; a cellphone of 12345 becomes the URI tel:12345.
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + item.getCellphone()));
                    mContext.startActivity(intent);
                }
            });

            String regionName = item.getRegionName();
            // The label is hidden for empty text and for the literal text "null"; the other branch
            // must set it back to VISIBLE because a recycled row may have hidden it.
            if(TextUtils.isEmpty(regionName) || regionName.equals("null")){
                holder.tvregionName.setVisibility(View.GONE);
            }else{
                holder.tvregionName.setText(regionName);
                holder.tvregionName.setVisibility(View.VISIBLE);
            }

            String gradeName = item.getGradeName();
            // Same rule as the region label: empty or "null" hides the grade label.
            if(TextUtils.isEmpty(gradeName) || gradeName.equals("null")){
                holder.tvgradeName.setVisibility(View.GONE);
            }else{
                holder.tvgradeName.setText(gradeName);
                holder.tvgradeName.setVisibility(View.VISIBLE);
            }
            String position1=item.getPosition();
            // Same hide rule for the position label; position1 is the bean's position text, not
            // the row index held in position.
            if(TextUtils.isEmpty(position1) || position1.equals("null")){
                holder.tvposition.setVisibility(View.GONE);
            }else{
                holder.tvposition.setText(position1);
                holder.tvposition.setVisibility(View.VISIBLE);
            }

            List<DirectoryChairman.DirectoryChairmanBean.ReachIdsBean> reachIds = item.getReachIds();
            // A null or empty reach list goes to the else branch at the end, which hides the whole
            // reach block.
            if (reachIds != null && reachIds.size() > 0) {
                holder.rLParent.setVisibility(View.VISIBLE);
                int size = reachIds.size();
                // Whenever there are reach entries, the nested list, the arrow and the second name
                // start hidden, and each size case turns back on only what it needs.
                holder.mlistview.setVisibility(View.GONE);
                holder.iv_log_arrow.setVisibility(View.GONE);
                holder.tvreachIds2.setVisibility(View.GONE);
                // One entry: only the first name is shown, and listeners from an earlier bind are
                // cleared.
                if(size==1){
                    String name = reachIds.get(0).getName();
                    holder.tvreachIds1.setText(name);
                    holder.linearParent.setOnClickListener(null);
                    holder.tvreachIds1.setOnClickListener(null);
                }else if(size==2){
                    // Two entries: both names show and the nested list gets all entries, but the
                    // arrow stays GONE, so taps on the names or on linearParent are what open the
                    // list.
                    String name = reachIds.get(0).getName();
                    holder.tvreachIds1.setText(name);
                   String name2 = reachIds.get(1).getName();
                    holder.tvreachIds2.setText(name2);
                    holder.tvreachIds2.setVisibility(View.VISIBLE);
                    // A new ReachIdsAdapter on each bind, so the nested list shows this item's
                    // reach entries rather than those of the row's previous item.
                    holder.mlistview.setAdapter(new ReachIdsAdapter(mContext,reachIds));
                    // Made final so the anonymous listeners can reach the holder; all four
                    // listeners toggle the same pair of views.
                    final ViewHolder finalHolder21 = holder;
                    // The toggle flips mlistview between GONE and VISIBLE and swaps the arrow
                    // image to match: an open list goes with packup, a closed one with packdown.
                    holder.iv_log_arrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(finalHolder21.mlistview.getVisibility()==View.VISIBLE){
                                finalHolder21.mlistview.setVisibility(View.GONE);
                                finalHolder21.iv_log_arrow.setImageResource(R.drawable.packdown);
                            }else{
                                finalHolder21.iv_log_arrow.setImageResource(R.drawable.packup);
                                finalHolder21.mlistview.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    // Same toggle as the arrow listener; with the arrow GONE in this case, this
                    // listener and the two name listeners are the ways to open the list.
                    holder.linearParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(finalHolder21.mlistview.getVisibility()==View.VISIBLE){
                                finalHolder21.mlistview.setVisibility(View.GONE);
                                finalHolder21.iv_log_arrow.setImageResource(R.drawable.packdown);
                            }else{
                                finalHolder21.iv_log_arrow.setImageResource(R.drawable.packup);
                                finalHolder21.mlistview.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    // Setting a listener here also replaces the null listener that a one-entry
                    // bind may have left on this recycled view.
                    holder.tvreachIds1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(finalHolder21.mlistview.getVisibility()==View.VISIBLE){
                                finalHolder21.mlistview.setVisibility(View.GONE);
                                finalHolder21.iv_log_arrow.setImageResource(R.drawable.packdown);
                            }else{
                                finalHolder21.iv_log_arrow.setImageResource(R.drawable.packup);
                                finalHolder21.mlistview.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    holder.tvreachIds2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(finalHolder21.mlistview.getVisibility()==View.VISIBLE){
                                finalHolder21.mlistview.setVisibility(View.GONE);
                                finalHolder21.iv_log_arrow.setImageResource(R.drawable.packdown);
                            }else{
                                finalHolder21.iv_log_arrow.setImageResource(R.drawable.packup);
                                finalHolder21.mlistview.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }else if(size>2){
                    // Three or more entries: like the two-entry case, but the arrow is shown as a
                    // visible expand control. With 5 entries, names 0 and 1 appear inline and the
                    // nested list shows all 5, including those two.
                    String name = reachIds.get(0).getName();
                    holder.tvreachIds1.setText(name);
                    String name2 = reachIds.get(1).getName();
                    holder.tvreachIds2.setText(name2);
                    holder.tvreachIds2.setVisibility(View.VISIBLE);
                    holder.iv_log_arrow.setVisibility(View.VISIBLE);
                    final ReachIdsAdapter adapter=new ReachIdsAdapter(mContext,reachIds);
                    holder.mlistview.setAdapter(adapter);
                    // A separate final copy of holder for these four listeners, which toggle
                    // exactly as in the two-entry case.
                    final ViewHolder finalHolder2 = holder;
                    holder.iv_log_arrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(finalHolder2.mlistview.getVisibility()==View.VISIBLE){
                                finalHolder2.mlistview.setVisibility(View.GONE);
                                finalHolder2.iv_log_arrow.setImageResource(R.drawable.packdown);
                            }else{
                                finalHolder2.iv_log_arrow.setImageResource(R.drawable.packup);
                                finalHolder2.mlistview.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    holder.linearParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(finalHolder2.mlistview.getVisibility()==View.VISIBLE){
                                finalHolder2.mlistview.setVisibility(View.GONE);
                                finalHolder2.iv_log_arrow.setImageResource(R.drawable.packdown);
                            }else{
                                finalHolder2.iv_log_arrow.setImageResource(R.drawable.packup);
                                finalHolder2.mlistview.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    holder.tvreachIds1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(finalHolder2.mlistview.getVisibility()==View.VISIBLE){
                                finalHolder2.mlistview.setVisibility(View.GONE);
                                finalHolder2.iv_log_arrow.setImageResource(R.drawable.packdown);
                            }else{
                                finalHolder2.iv_log_arrow.setImageResource(R.drawable.packup);
                                finalHolder2.mlistview.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    holder.tvreachIds2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(finalHolder2.mlistview.getVisibility()==View.VISIBLE){
                                finalHolder2.mlistview.setVisibility(View.GONE);
                                finalHolder2.iv_log_arrow.setImageResource(R.drawable.packdown);
                            }else{
                                finalHolder2.iv_log_arrow.setImageResource(R.drawable.packup);
                                finalHolder2.mlistview.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

            }else{
                // No reach entries: hiding rLParent hides the names, the arrow and the nested list
                // together.
                holder.rLParent.setVisibility(View.GONE);
            }
        }

        // Returned whether or not item was null; a null item leaves the recycled row showing its
        // previous content.
        return convertView;
    }

    /**
     * The row's child views, found once at inflation; static, so it holds no reference to the
     * adapter.
     */
    static class ViewHolder {
        TextView tvName;
        ImageView ivCall;
        TextView tvPhone;
        MyListView mlistview;
        ImageView iv_log_arrow;
        TextView tvreachIds2;
        TextView tvreachIds1;
        LinearLayout linearParent;
        RelativeLayout rLParent;
        TextView tvposition;
        TextView tvgradeName;
        TextView tvregionName;
    }
}
