/*
 * Base for list-selection screens made of a label, a vertical list, a spare container and a next
 * button, with subclasses supplying the row content. initView builds an AdapterCommon whose title,
 * icon and subtitle callbacks forward to getMainTitleEx, getIconResIdEx and getSecondTitleEx, so a
 * subclass only overrides those hooks. The fragment registers itself as the adapter's click and
 * long-click listener, and it hands the root view to initInstances for extra setup. The view
 * fields are filled by the view binder and cleared in onDestroyView.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterCommon;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;

public abstract class BaseSelectFragment<T> extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick, MeshBaseHolder.OnItemLongClick {
    protected TextView tvLable;
    protected RecyclerView recyclerView;
    protected FrameLayout otherLayout;
    protected Button btnNext;
    protected AdapterCommon<T> mAdapter;
    protected int curPosition = 0;

    public void onClickNext(View view) {

    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // Returning false reports the long press as not consumed; subclasses override this to
        // handle it.
        return false;
    }

    @Override
    public void onItemClick(View view, int position) {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // getCommonType is passed unchanged to the adapter constructor, so a subclass picks the
        // adapter's type by overriding it (default 0).
        mAdapter = new AdapterCommon<T>(getContext(), this, this, getCommonType()) {

            @Override
            protected String getMainTitle(int position) {
                return getMainTitleEx(position);
            }

            @Override
            protected int getIconResId(int position) {
                return getIconResIdEx(position);
            }

            @Override
            protected String getSecondTitle(int position) {
                return getSecondTitleEx(position);
            }
        };
        // Relies on the view binder having filled recyclerView before initView runs.
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Runs last, so subclass setup already sees the adapter attached to the list.
        initInstances(rootView);
    }

    protected void initInstances(View rootView) {

    }

    protected int getCommonType() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_base_select;
    }

    public abstract String getMainTitleEx(int position);

    /**
     * Default 0 is never a valid Android resource id; subclasses override this to supply row
     * icons.
     */
    protected int getIconResIdEx(int position) {
        return 0;
    }

    protected String getSecondTitleEx(int position) {
        return null;
    }
}
