/*
 * Lists reaches for a basin meeting, each with a checkbox for picking several, the reach name and
 * chairman, and a button that opens its child reaches. The picked reaches live in mChecked, a set
 * kept by the adapter, and each bind sets the checkbox from it, so checks survive row reuse. Each
 * user toggle also goes to OnItemChooseListener as addMember or delMember. The child button passes
 * the reach id to OnReachChildrenListener. Both listeners are set through setters after
 * construction and have to be in place before the user taps.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Reach;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 流域会办-断面Adapter
 */
public class MeetingReachAdapter extends BaseAdapter {
    /**
     * Backing list held by reference; checkbox tags hold positions into it.
     */
    private List<Reach> mData;
    private Context mContext;
    private boolean showFlag;
    private OnReachChildrenListener onChildrenListener;
    private OnItemChooseListener onItemChooseListener;
    /**
     * The picked set, which relies on Reach equality and hash code; getView reads it to restore
     * each row's checkbox.
     */
    private Set<Reach> mChecked = new HashSet<>();

    public MeetingReachAdapter(Context mContext, List<Reach> mData) {
        this.mData = mData;
        this.mContext = mContext;
    }

    public void setOnReachChildrenListener(OnReachChildrenListener onChildrenListener) {
        // A non-null listener also sets showFlag to true.
        this.showFlag = onChildrenListener != null;
        this.onChildrenListener = onChildrenListener;
    }

    /**
     * The choose listener receives every checkbox toggle, so it has to be set before the list is
     * shown.
     */
    public void setOnItemChooseListener(OnItemChooseListener onItemChooseListener) {
        this.showFlag = onChildrenListener != null;
        this.onItemChooseListener = onItemChooseListener;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the root's layout_ attributes give no layout params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_meeting_reach, null);
            viewHolder = new ViewHolder();
            viewHolder.cbChoose = (CheckBox) convertView.findViewById(R.id.cb_choose);
            // The checkbox listener is attached only when the row is first inflated; it reads the
            // position the row now shows from the checkbox tag set on each bind.
            viewHolder.cbChoose.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A null tag means getView is restoring the checkbox state, not that the user
                    // changed it.
                    Object tag = buttonView.getTag();
                    if (tag == null) {
                        return;
                    }
                    // The tag holds the position from the last bind, so the list must not have
                    // shrunk since then.
                    Reach item = mData.get((Integer) tag);
                    if (isChecked) {
                        // The set and the listener are updated together, so the caller's members
                        // match the checked rows.
                        mChecked.add(item);
                        onItemChooseListener.addMember(item);
                    } else {
                        mChecked.remove(item);
                        onItemChooseListener.delMember(item);
                    }
                }
            });
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvLevel = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.tvChairman = (TextView) convertView.findViewById(R.id.tv_chairman);
            viewHolder.tvTel = (TextView) convertView.findViewById(R.id.tv_tel);
            viewHolder.rlChild = (RelativeLayout) convertView.findViewById(R.id.rl_nextreach);
            viewHolder.rlChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Needs onChildrenListener set; getView tags rlChild with the row's reach id.
                    onChildrenListener.openReachChildren(v.getTag().toString());
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the name and chairman are written; tvLevel and tvTel are looked up but not set
        // here.
        Reach reach = mData.get(position);
        viewHolder.tvName.setText(reach.getReachName());
        viewHolder.tvChairman.setText(reach.getChairmanName());
        // The click handler reads this id tag and calls toString on it.
        viewHolder.rlChild.setTag(reach.getId());
        // The order matters: clearing the tag makes onCheckedChanged return early while setChecked
        // restores this reach's state. For example, a reused row checked for reach A that now
        // shows unchecked reach B fires with a null tag, so A stays picked. The position is tagged
        // only afterwards.
        viewHolder.cbChoose.setTag(null);
        viewHolder.cbChoose.setChecked(mChecked.contains(reach));
        viewHolder.cbChoose.setTag(position);
        return convertView;
    }

    static class ViewHolder {
        CheckBox cbChoose;
        TextView tvName;
        TextView tvLevel;
        TextView tvChairman;
        TextView tvTel;
        RelativeLayout rlChild;
    }

    /**
     * Receives the id of the reach whose children should be opened.
     */
    public interface OnReachChildrenListener {
        void openReachChildren(String parentId);
    }

    /**
     * Told about every reach the user checks or unchecks.
     */
    public interface OnItemChooseListener {
        void addMember(Reach mCarbonCopy);

        void delMember(Reach selectedMember);
    }

}
