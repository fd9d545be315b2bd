/*
 * Supplies PopMenu with the layout_sort_pop layout, its sort_menu_list ListView and an AdapterSort
 * as the list's adapter, plus a width from the pop_menu_width dimension and a content-wrapping
 * height.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterSort;

/**
 * 类描述：调节速度pop选择
 */
public class TuneSpeedPop extends PopMenu {

    public TuneSpeedPop(Activity act) {
        super(act);
    }

    @Override
    protected View onCreateView() {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_sort_pop, null);
    }

    @Override
    protected ListView findListView(View view) {
        return (ListView) view.findViewById(R.id.sort_menu_list);
    }

    private AdapterSort mAdapter;

    @Override
    protected BaseAdapter onCreateAdapter() {
        mAdapter = new AdapterSort(mContext);
        return mAdapter;
    }

    @Override
    public int popWidth() {
        return (int) mContext.getResources().getDimension(R.dimen.pop_menu_width);
    }

    @Override
    public int popHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Reads the adapter kept by onCreateAdapter, so PopMenu must have created it first; before
     * that mAdapter is null.
     */
    public boolean isSingle() {
        return mAdapter.isSingle();
    }
}
