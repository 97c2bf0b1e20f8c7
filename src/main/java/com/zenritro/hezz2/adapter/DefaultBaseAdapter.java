/*
 * Same base as BaseDataAdapter with the constructor arguments swapped: the caller's list object is
 * kept and read for count, item and id, and subclasses supply getView.
 */
package com.zenritro.hezz2.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有数据列表（按引用）与上下文，子类实现 getView
 */
public abstract class DefaultBaseAdapter<T> extends BaseAdapter {

    protected List<T> list;
    protected Context context;

    public DefaultBaseAdapter(List<T> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem is never asked for one.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it is not stable when the list is reordered.
        return position;
    }
}
