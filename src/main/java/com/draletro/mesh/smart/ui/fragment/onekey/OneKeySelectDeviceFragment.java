/*
 * Lists the online mesh devices so the user can pick the one a one-key controls. When arguments
 * carry a short address, the matching device is preselected; without arguments, the device that
 * the settings activity's current MeshOneKey points to is preselected. Next is enabled only while
 * something is selected, and pressing it hands the selected device to the listener as a view tag.
 */
package com.draletro.mesh.smart.ui.fragment.onekey;

import android.os.Bundle;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshOneKey;
import com.draletro.mesh.smart.ui.OneKeySettingsActivity;
import com.draletro.mesh.smart.ui.fragment.BaseSelectFragment;

/**
 * 一键绑定设备页
 */
public class OneKeySelectDeviceFragment extends BaseSelectFragment<MeshDevice> {
    private final static String BUNDLE_SELECT_DEVICE_ADDR = "bundle_select_device_addr";

    /**
     * The short address stored here is matched against the loaded devices in initInstances.
     */
    public static OneKeySelectDeviceFragment getInstance(int shortAddr) {
        OneKeySelectDeviceFragment fragment = new OneKeySelectDeviceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_SELECT_DEVICE_ADDR,shortAddr);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getMainTitleEx(int position) {
        MeshDevice object = mAdapter.getItem(position);
        return object != null ? object.getName() : null;
    }

    @Override
    protected int getIconResIdEx(int position) {
        MeshDevice device = mAdapter.getItem(position);
        return device != null ? device.getIcon() : 0;
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // A select id of -1 means nothing is selected, so Next stays disabled; curPosition follows
        // the selection for state saving.
        btnNext.setEnabled(mAdapter.getSelectId() != -1);
        curPosition = mAdapter.getSelectId();
    }

    @Override
    protected void initInstances(View view) {
        super.initInstances(view);
        tvLable.setText(R.string.onekey_lable_select_targer);
        // Only online devices are offered, so an offline target cannot be preselected.
        mAdapter.reload(meshBle.getDevicesByOnline());
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If no device matches, curPosition keeps its earlier value.
            int shortAddr = bundle.getInt(BUNDLE_SELECT_DEVICE_ADDR);
            for (int i = 0, size = mAdapter.getItemCount(); i < size; i++) {
                MeshDevice device = mAdapter.getItem(i);
                if (device.getShortAddr() == shortAddr) {
                    curPosition = i;
                    break;
                }
            }
        }
    }

    @Override
    public void onClickNext(View view) {
        super.onClickNext(view);
        if (mViewListener != null) {
            // The tag under onekey_select_device carries the selected device to the listener.
            view.setTag(R.id.onekey_select_device, mAdapter.getSelectItem());
            mViewListener.OnFragmentClick(view);
        }
    }

    @Override
    protected void onFirstLaunched() {
        super.onFirstLaunched();
        // The preselection found in initInstances is applied here, on first launch. Without
        // arguments the key's current device is preselected instead.
        mAdapter.setSelectId(curPosition);
        if (getArguments() == null) refresh();
        curPosition = mAdapter.getSelectId();
        btnNext.setEnabled(mAdapter.getSelectId() != -1);
    }

    private void refresh() {
        // Falls back to index 0 when the host is not OneKeySettingsActivity, it has no one-key, or
        // no device matches.
        int select = 0;
        if (getActivity() instanceof OneKeySettingsActivity) {
            OneKeySettingsActivity settingsAc = (OneKeySettingsActivity) getActivity();
            MeshOneKey meshOneKey = settingsAc.getMeshOneKey();
            if (meshOneKey != null) {
                int itemCount = mAdapter.getItemCount();
                for (int i = 0; i < itemCount; i++) {
                    // onekey select the device addr
                    if (meshOneKey.getShortAddr() == Integer.valueOf(mAdapter.getItem(i).getShortAddr())) {
                        select = i;
                        break;
                    }
                }
            }
        }
        mAdapter.setSelectId(select);
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // The position is kept under "select" and restored into the adapter by onRestoreState.
        outState.putInt("select", curPosition);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        curPosition = savedInstanceState.getInt("select");
        mAdapter.setSelectId(curPosition);
    }

    @Override
    protected int getCommonType() {
        return 2;
    }
}
