/*
 * Shows a fixed list of six delay choices and reports a tap to mViewListener. initView fills the
 * adapter with MeshDelay entries, each pairing a label resource with a value. Tapping one attaches
 * that MeshDelay to recyclerView under R.id.onekey_select_delay and passes recyclerView on as the
 * clicked view.
 */
package com.draletro.mesh.smart.ui.fragment.onekey;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterCommon;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.MeshDelay;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;

/**
 * function : 选择延时时间
 */

public class OneKeySettingsSelectTimeFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick {

    public static final String EXTRA_SELECT_TIME_ITEM = "extra_select_time_item";
    /**
     * Assigned from the layout by the companion ViewBinder; initView needs it to be set already.
     */
    RecyclerView recyclerView;


    private AdapterCommon<MeshDelay> mAdapter = null;
    private String title;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each row's title is resolved from the string resource id held by its MeshDelay.
        mAdapter = new AdapterCommon<MeshDelay>(getContext(), this, null) {
            @Override
            protected String getMainTitle(int position) {
                return OneKeySettingsSelectTimeFragment.this.getResources().getString(getItem(position).getResId());
            }
        };
        recyclerView.setAdapter(mAdapter);
        // Six entries in ascending order, with values 0, 30, 60, 300, 1800 and 3600; the row
        // position is what onItemClick receives.
        MeshDelay delay = new MeshDelay(R.string.lable_delay_close, 0);
        mAdapter.append2Bottom(delay);
        delay = new MeshDelay(R.string.lable_delay_30s, 30);
        mAdapter.append2Bottom(delay);
        delay = new MeshDelay(R.string.lable_delay_1m, 60);
        mAdapter.append2Bottom(delay);
        delay = new MeshDelay(R.string.lable_delay_5m, 300);
        mAdapter.append2Bottom(delay);
        delay = new MeshDelay(R.string.lable_delay_30m, 1800);
        mAdapter.append2Bottom(delay);
        delay = new MeshDelay(R.string.lable_delay_60m, 3600);
        mAdapter.append2Bottom(delay);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_one_key_settings_select_time;
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }


    @Override
    public void onItemClick(View view, int position) {
        MeshDelay delay = mAdapter.getItem(position);
        if (mViewListener != null) {
            // The chosen delay is carried as a tag on the view, so the listener can read it from
            // the click.
            recyclerView.setTag(R.id.onekey_select_delay, delay);
            mViewListener.OnFragmentClick(recyclerView);
        }
    }
}
