/*
 * Lets the user pick a mesh device or group and returns it to the calling activity as a result.
 * The step field holds one of three screens: the top level lists all stored devices, one new
 * MeshDevice entry and all groups. Choosing an entry of type 1 switches to the online-device list,
 * type 2 switches to the group list, and any other type is returned at once. onItemClick and
 * onBackPressed change step, then showStep refills the one adapter, which is created in onCreate
 * before initView attaches it.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterCommon;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.BaseDevice;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;
import com.recycler.XRecycleView;

import java.util.ArrayList;

public class ChoiceDeviceFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick {
    XRecycleView xRecycleView;
    private AdapterChoiceDevice adapter;
    private int step = ChoiceStep.STEP;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_choice_device;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new AdapterChoiceDevice(getContext(), this, null);
    }

    /**
     * Puts the chosen item under "base_device" with RESULT_OK and finishes the host activity, so
     * the caller receives it as an activity result.
     */
    private void goBack(BaseDevice baseDevice) {
        Intent intent = new Intent();
        intent.putExtra("base_device", baseDevice);
        mBaseActivity.setResult(Activity.RESULT_OK, intent);
        mBaseActivity.finish();
    }

    @Override
    public void onBackPressed() {
        // Back from either sub-list returns to the top level instead of leaving; only the top
        // level falls through to the default back handling.
        if (step == ChoiceStep.STEP_GROUP || step == ChoiceStep.STEP_DEVICE) {
            step = ChoiceStep.STEP;
            showStep();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The item is read before step changes, so it is judged by the list that was showing when
        // it was tapped.
        BaseDevice baseDevice = adapter.getItem(position);
        switch (step) {

            case ChoiceStep.STEP_GROUP:
                goBack(baseDevice);
                break;
            case ChoiceStep.STEP_DEVICE:
                goBack(baseDevice);
                break;
            default:
                // At the top level, the item's type decides the step; for example, an entry whose
                // type is 1 sets STEP_DEVICE and the list is refilled with online devices.
                switch (baseDevice.getType()) {
                    case 1:
                        //change step
                        step = ChoiceStep.STEP_DEVICE;
                        showStep();
                        break;
                    case 2:
                        //change step
                        step = ChoiceStep.STEP_GROUP;
                        showStep();
                        break;
                    default:
                        //go back
                        goBack(baseDevice);
                        break;
                }
                break;
        }
        // Runs after every branch, so the list is rebuilt for whatever step is now current.
        showStep();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        xRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        xRecycleView.setAdapter(adapter);
        showStep();
    }

    private void showStep() {
        switch (step) {
            case ChoiceStep.STEP_DEVICE:
                stepDevice();
                break;
            case ChoiceStep.STEP_GROUP:
                stepGroup();
                break;
            default:
                step();
                break;
        }
    }

    /**
     * The order fixes row positions: with 3 stored devices and 2 groups, the new MeshDevice sits
     * at position 3 and the groups at 4 and 5.
     */
    private void step() {
        adapter.clear();
        adapter.append2Bottom(MeshDevice.getAllMeshDevice());
        adapter.append2Bottom(new MeshDevice());
        adapter.append2Bottom(MeshGroup.getAllMeshGroup());

    }

    private void stepDevice() {
        adapter.clear();
        for (MeshDevice device : meshBle.getDevicesByOnline()) {
            adapter.append2Bottom(device);
        }
    }

    private void stepGroup() {
        adapter.clear();
        // Iterates over a copy of the group list, so changes to meshBle's list during the loop do
        // not disturb the iteration.
        for (MeshGroup group : new ArrayList<>(meshBle.getGroupList())) {
            adapter.append2Bottom(group);
        }
    }

    /**
     * Step values; showStep treats 0 and any unknown value as the top level through its default
     * branch.
     */
    @interface ChoiceStep {
        int STEP = 0x00;
        int STEP_DEVICE = 0x01;
        int STEP_GROUP = 0x02;
    }

    final class AdapterChoiceDevice extends AdapterCommon<BaseDevice> {

        AdapterChoiceDevice(Context context, MeshBaseHolder.OnItemClick itemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
            super(context, itemClick, onItemLongClick);
        }

        @Override
        protected int getIconResId(int index) {
            // Icon and name come from the BaseDevice itself, so devices and groups share one
            // adapter.
            return getItem(index).getIcon();
        }

        @Override
        protected String getMainTitle(int position) {
            return getItem(position).getName(ChoiceDeviceFragment.this.getContext());
        }
    }


}
