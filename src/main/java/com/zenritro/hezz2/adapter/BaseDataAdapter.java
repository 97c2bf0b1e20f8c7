/*
 * Base for list adapters that keep a context and the caller's own list object, leaving getView to
 * subclasses; count, item and id all read that one list.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有上下文与数据列表（按引用），子类实现 getView
 */
public abstract class BaseDataAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mData;

    public BaseDataAdapter(Context context, List<T> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view never asks getItem for a row.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so a row's id changes when items before it are added or
        // removed.
        return position;
    }
}
