/*
 * Backs a list or grid of members, where each row shows a MemberInfo's name and cellphone from the
 * gridview_item layout. The adapter holds the caller's list by reference, uses the position as the
 * item id, and recycles rows through a Holder stored in each view's tag.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.MemberInfo;

import java.util.List;

public class MemberMeetAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater minflater;
    private List<MemberInfo> mlist;

    public MemberMeetAdapter(Context mContext, List<MemberInfo> mlist) {
        this.mContext = mContext;
        this.mlist = mlist;
        // The inflater is fetched once here and reused for every new row.
        minflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder mHolder = null;
        // A new row is inflated and its two text views are found once; a recycled row takes the
        // Holder from its tag, so those lookups are skipped.
        if (convertView == null){
            mHolder = new Holder();
            convertView = minflater.inflate(R.layout.gridview_item, null);
            mHolder.mName = (TextView) convertView.findViewById(R.id.ET_reachname);
            mHolder.mNumber = (TextView) convertView.findViewById(R.id.number);

            convertView.setTag(mHolder);
        }else {
            mHolder = (Holder) convertView.getTag();
        }
        // Both texts are set on every bind, so a recycled row never keeps the previous member's
        // values.
        MemberInfo memberInfo = mlist.get(position);
        mHolder.mName.setText(memberInfo.getName());
        mHolder.mNumber.setText(memberInfo.getCellphone());

        return convertView;
    }

    class Holder{
        TextView mName;
        TextView mNumber;
    }
}
