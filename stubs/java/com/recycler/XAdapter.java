// Replacement for the com.recycler XAdapter (not served by any registry): written from this app's callers.
package com.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter over the list datas; subclasses build each row in getRealView.
 */
public abstract class XAdapter<T> extends android.widget.BaseAdapter {

    protected List<T> datas = new ArrayList<T>();

    protected abstract View getRealView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRealView(position, convertView, parent);
    }

    public LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    public void append2Bottom(T item) {
        datas.add(item);
        notifyDataSetChanged();
    }

    public void append2Bottom(List<T> items) {
        datas.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }
}
