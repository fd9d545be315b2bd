/*
 * Base for step screens that show a vertical list inside the step section. getContainerView
 * creates the full-size RecyclerView, and initView relies on it having run first, since it builds
 * an AdapterCommonEx whose title, subtitle and icon callbacks forward to getMainTitleEx,
 * getSecondTitleEx and getIconResIdEx, then attaches it. Subclasses must give the main title and
 * may override the others; the fragment is passed as both click and long-click listener, with
 * empty defaults.
 */
package com.draletro.mesh.smart.ui.fragment.step;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.draletro.mesh.smart.adapter.AdapterCommonEx;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;

public abstract class BaseStepListFragment<T> extends BaseStepFragment implements MeshBaseHolder.OnItemClick, MeshBaseHolder.OnItemLongClick {

    protected RecyclerView recyclerView;
    protected AdapterCommonEx<T> mAdapter;
    protected int curPosition = 0;   //保存当前的选择position


    public abstract String getMainTitleEx(int position);

    protected String getSecondTitleEx(int position){
        return null;
    }

    protected int getIconResIdEx(int position){
        return 0;
    }

    /**
     * Passed to the AdapterCommonEx constructor in initView, so an override must return its value
     * before initView runs.
     */
    protected int getCommonType(){
        return 0;
    }

    @Override
    public View getContainerView(ViewGroup parent) {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return recyclerView;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        mAdapter = new AdapterCommonEx<T>(getContext(),this,this,getCommonType()) {
            @Override
            protected String getMainTitle(int position) {
                return getMainTitleEx(position);
            }

            @Override
            protected String getSecondTitle(int position) {
                return getSecondTitleEx(position);
            }

            @Override
            protected int getIconResId(int position) {
                return getIconResIdEx(position);
            }
        };

        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(View v, int position) {

    }

    @Override
    public boolean onItemLongClick(View v, int position) {
        return false;
    }
}
