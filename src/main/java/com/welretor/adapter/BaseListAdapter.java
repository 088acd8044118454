package com.welretor.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter base whose count and items come from a single list; subclasses supply getView.
 * With the no-argument constructor, the list must be set before getCount.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private List<T> items;

    public BaseListAdapter() {
    }

    public BaseListAdapter(List<T> items) {
        this.items = items;
    }

    /**
     * setItems, setList, setData and setDataList all do the same thing. None of them calls
     * notifyDataSetChanged, so callers must.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setList(List<T> items) {
        this.items = items;
    }

    public void setData(List<T> items) {
        this.items = items;
    }

    public void setDataList(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not stay with an item when the list changes.
        return position;
    }
}
