/*
 * A list adapter over a replaceable list of T. swapData stores the caller's list itself, not a
 * copy, and a null list becomes an empty one. The count, items and ids are all read from that
 * list, and each row's id is simply its position. The final getView looks up the item and passes
 * it to the subclass's typed getView, so subclasses build rows from items, not positions.
 */
package com.zendenia.internal.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a typed list; subclasses build the row for an item.
 */
public abstract class RWAdapter<T> extends BaseAdapter
{
    private List<T> data = new ArrayList<T>();

    public void swapData(List<T> data)
    {
        this.data = data != null ? data : new ArrayList<T>();
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public T getItem(int position)
    {
        // A position outside the list throws from List.get.
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        return getView(getItem(position), position, convertView, parent);
    }

    public abstract View getView(T item, int position, View convertView, ViewGroup parent);
}
