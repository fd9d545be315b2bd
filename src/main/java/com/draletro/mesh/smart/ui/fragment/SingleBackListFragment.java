/*
 * Shows a list of strings passed in the arguments and returns the tapped row's position to the
 * caller. initView fills the adapter and title from the arguments, then attaches the adapter to
 * the bound list; a row tap sets an OK result with the index and finishes the host activity.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterSingleText;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;

import java.util.Arrays;
import java.util.List;

public class SingleBackListFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick {

    public static final String BUNDLE_DATAS = "bundle_datas";
    public static final String BUNDLE_TITLE = "bundle_title";
    public static final String BACK_INDEX = "back_index";

    private AdapterSingleText mAdapter;

    private String mTitle;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_single_back_list;
    }

    @Override
    public String getTitle() {
        // Falls back to the base title when no BUNDLE_TITLE argument was given.
        return mTitle == null ? super.getTitle() : mTitle;
    }

    RecyclerView mList;

    @Override
    public void initView(Bundle savedInstanceState) {

        mAdapter = new AdapterSingleText(getContext(), this);

        // Arguments are read before super.initView so mTitle and the rows are ready before the
        // base setup runs; a null or empty array leaves the list empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String[] items = bundle.getStringArray(BUNDLE_DATAS);
            mTitle = bundle.getString(BUNDLE_TITLE);

            if (items != null && items.length > 0) {
                List<String> datas = Arrays.asList(items);
                mAdapter.reload(datas);
            }
        }
        super.initView(savedInstanceState);

        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mList.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent();
        intent.putExtra(BACK_INDEX, position);

        mBaseActivity.setResult(Activity.RESULT_OK, intent);

        mBaseActivity.finish();
    }
}
