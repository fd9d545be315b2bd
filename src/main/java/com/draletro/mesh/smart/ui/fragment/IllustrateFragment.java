/*
 * Lists five illustration topics in a vertical RecyclerView and opens a detail page for the one
 * that is tapped. initView fills an AdapterIllustrate with MeshIllustrate entries and passes the
 * fragment itself as the click callback, so taps come back to onItemClick. onItemClick looks up
 * the entry by position and hands it to SingleBackActivity under "key_illustrate". initView also
 * restyles the host toolbar and the status bar, and xRecyclerView is set by the generated view
 * binder.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterIllustrate;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.MeshIllustrate;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.StatusBarUtil;

public class IllustrateFragment extends SingleBackFragment implements MeshBaseHolder.OnItemClick {

    RecyclerView xRecyclerView;
    private AdapterIllustrate mAdapter;

    private int[] ILLUSTRATE_ZH = new int[]{
            R.drawable.illustrate1_zh, R.drawable.illustrate2_zh, R.drawable.illustrate3_zh,
            R.drawable.illustrate4_zh, R.drawable.illustrate5_zh
    };
    private int[] ILLUSTRATE = new int[]{
            R.drawable.illustrate1, R.drawable.illustrate2, R.drawable.illustrate3,
            R.drawable.illustrate4, R.drawable.illustrate5
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_illustrate;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Both the view animation and the item animator are cleared, so the list draws and updates
        // without animation.
        xRecyclerView.setAnimation(null);
        xRecyclerView.setItemAnimator(null);

        mAdapter = new AdapterIllustrate(getContext(), this);
        // The second argument numbers the five entries 0 to 4 in the order they are added.
        mAdapter.append2Bottom(new MeshIllustrate(R.string.lable_scan, 0));
        mAdapter.append2Bottom(new MeshIllustrate(R.string.tab_light, 1));
        mAdapter.append2Bottom(new MeshIllustrate(R.string.tab_group, 2));
        mAdapter.append2Bottom(new MeshIllustrate(R.string.tab_scene, 3));
        mAdapter.append2Bottom(new MeshIllustrate(R.string.title_region, 4));

        xRecyclerView.setAdapter(mAdapter);

        // With no tagActivity the toolbar is left unchanged, but the status bar below is still
        // colored.
        if (tagActivity != null) {
            Toolbar mToolbar = tagActivity.toolbar;
            mToolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
            mToolbar.setNavigationIcon(R.drawable.selector_btn_arrow_left);
            tagActivity.tvTitle.setSupportGradient(true);
        }
        StatusBarUtil.setColor(getActivity(), Color.WHITE, 105);

    }

    @Override
    public void onItemClick(View itemView, int position) {
        MeshIllustrate item = mAdapter.getItem(position);
        Bundle bundle = new Bundle();
        // putSerializable only accepts a Serializable, so MeshIllustrate must implement it for
        // this call to compile.
        bundle.putSerializable("key_illustrate", item);
        SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.ILLUSTRATE_DETAIL, bundle);
    }

}
