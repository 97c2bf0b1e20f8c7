/*
 * Shows each string of the list as the text of one inflated row, keeping the row's text view in a
 * ViewHolder stored in the view tag so the lookup runs once per row view rather than on every
 * bind.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenritro.hezz2.R;

import java.util.List;

public class TextViewAdapter extends BaseDataAdapter<String> {

    private List<String> mDataList;

    public TextViewAdapter(Context pContext, List<String> mDataList) {
        super(pContext, mDataList);
        this.mDataList = mDataList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_textview_waterlevel, null);
            mViewHolder.mTextView = (TextView) convertView.findViewById(R.id.tv_level);

            convertView.setTag(mViewHolder);
        }else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // The text is read from the list reference kept by this class, which is the same list
        // object passed to the base class, so changes to that list appear once the adapter is
        // notified.
        mViewHolder.mTextView.setText(mDataList.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView mTextView;
    }
}
