/*
 * Fills a vertical list with four fixed sample rows and logs the position of any row tapped.
 * initView sets up the adapter after the base setup has bound recyclerList, then adds the rows
 * through append2Top.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterSingle;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.adapter.SingleItem;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;

public class TestFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick {

    private AdapterSingle mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_test;
    }

    RecyclerView recyclerList;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        mAdapter = new AdapterSingle(getContext(), this, null, 1);
        recyclerList.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerList.setAdapter(mAdapter);

        // The rows alternate between one with the scan title and one with a null title, each with
        // the same icon and the app name.
        SingleItem item = new SingleItem(R.drawable.icon_light_all, getString(R.string.title_scan), getString(R.string.app_name));
        mAdapter.append2Top(item);

        item = new SingleItem(R.drawable.icon_light_all, null, getString(R.string.app_name));
        mAdapter.append2Top(item);

        item = new SingleItem(R.drawable.icon_light_all, getString(R.string.title_scan), getString(R.string.app_name));
        mAdapter.append2Top(item);

        item = new SingleItem(R.drawable.icon_light_all, null, getString(R.string.app_name));
        mAdapter.append2Top(item);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only logs; no result is returned and nothing else changes.
        LogUtils.i("----------->" + position);
    }
}
