/*
 * Lets the user choose what the music control targets, and returns that choice to the calling
 * activity as a MeshAgent under the extra "music_select_angle". The list shows three rows: all
 * lights, single light and group. Picking the first row returns at once with an agent whose main
 * type is Integer.MAX_VALUE and whose short address is -1. Picking either other row opens the
 * MUSIC_SELECT_LIGHTS page with the row's tag type. That page's result is then forwarded unchanged
 * to the caller, and this page finishes.
 */
package com.draletro.mesh.smart.ui.fragment.rhythm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterSelectControl;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.MeshAgent;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;
import com.draletro.mesh.smart.ui.SingleBackPage;

/**
 * 音乐亮乐 选择控制方式
 */
public class MusicSelectControlFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick {
    RecyclerView selectList;
    private AdapterSelectControl mAdapter;


    @Override
    public String getTitle() {
        return getString(R.string.title_control_lights);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_select_control;
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        mAdapter = new AdapterSelectControl(getContext(), this);
        // The order of append2Bottom calls fixes the positions: 0 for all lights, 1 for a single
        // light and 2 for a group. onItemClick depends on position 0.
        MeshAgent allMeshAgent = new MeshAgent(getString(R.string.lights_all), R.drawable.icon_light_all, Integer.MAX_VALUE);
        mAdapter.append2Bottom(allMeshAgent);
        MeshAgent singleMeshAgent = new MeshAgent(getString(R.string.tab_light), R.drawable.icon_light_single, 0x00);
        mAdapter.append2Bottom(singleMeshAgent);
        MeshAgent groupMeshAgent = new MeshAgent(getString(R.string.tab_group), R.drawable.icon_light_all, 0x02);
        mAdapter.append2Bottom(groupMeshAgent);
        selectList.setLayoutManager(new LinearLayoutManager(getContext()));
        selectList.setAdapter(mAdapter);
    }


    @Override
    public void onItemClick(View view, int position) {
        if (position == 0) {
            MeshAgent meshAgent = new MeshAgent(getResources().getString(R.string.lights_all), R.drawable.icon_light_all, Integer.MAX_VALUE);
            // A main type of Integer.MAX_VALUE together with short address -1 marks the all-lights
            // choice for whoever reads the result.
            meshAgent.setMainType(Integer.MAX_VALUE);
            meshAgent.setShortAddr(-1);
            Intent intent = new Intent();
            intent.putExtra("music_select_angle", meshAgent);
            mBaseActivity.setResult(Activity.RESULT_OK, intent);
            mBaseActivity.finish();
        } else {
            // 组和灯，传组或灯行为,选择组
            Bundle bundle = new Bundle();
            // The clicked row's tag type is passed on as "select_type", so the next page knows
            // whether single lights or groups were chosen.
            int type = ((MeshAgent) mAdapter.getItem(position)).getTagType();
            bundle.putInt("select_type", type);
            // The page's own value doubles as the request code, which onActivityResult matches
            // below.
            SingleBackActivity.showSimpleBackForResult(this, SingleBackPage.MUSIC_SELECT_LIGHTS.getValue(), SingleBackPage.MUSIC_SELECT_LIGHTS, bundle);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, cancelled results and null data are all ignored. In those cases
        // this page stays open and the base class is not called.
        if (requestCode == SingleBackPage.MUSIC_SELECT_LIGHTS.getValue()) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // If the extra is absent, getSerializableExtra returns null, and that null is
                    // forwarded to the caller as is.
                    MeshAgent meshAgent = (MeshAgent) data.getSerializableExtra("music_select_angle");
                    Intent intent = new Intent();
                    intent.putExtra("music_select_angle", meshAgent);
                    mBaseActivity.setResult(Activity.RESULT_OK, intent);

                    mBaseActivity.finish();
                }
            }
        }
    }
}
