/*
 * Offers the kinds of target a one-key button can drive: all lights, a single light, a group or a
 * scene. Each row's tag holds the mesh-type code it stands for. On every resume, refresh selects
 * the row whose tag equals the mesh type of the key from OneKeySettingsActivity. Next attaches the
 * selected SingleItem to the clicked view under R.id.onekey_select_object and hands the view to
 * mViewListener.
 */
package com.draletro.mesh.smart.ui.fragment.onekey;

import android.os.Bundle;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.SingleItem;
import com.draletro.mesh.smart.bean.MeshOneKey;
import com.draletro.mesh.smart.ui.OneKeySettingsActivity;
import com.draletro.mesh.smart.ui.fragment.BaseSelectFragment;

/**
 * function : 选择设备类型
 */

public class OneKeySelectObjectFragment extends BaseSelectFragment<SingleItem> {

    private static final String BUNDLE_OBJECT_ONEKEY = "bundle_object_onekey";
    /**
     * Read from the arguments in initInstances; refresh instead uses a separate local key taken
     * from the activity.
     */
    private MeshOneKey meshOneKey = null;

    @Override
    public String getMainTitleEx(int position) {
        SingleItem baseItem = mAdapter.getItem(position);
        return baseItem != null ? baseItem.mainTitle : null;
    }

    @Override
    protected int getIconResIdEx(int position) {
        SingleItem baseItem = mAdapter.getItem(position);
        return baseItem != null ? baseItem.iconId : 0;
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        btnNext.setEnabled(mAdapter.getSelectId() != -1);
    }

    @Override
    public void onClickNext(View v) {
        super.onClickNext(v);
        if (mViewListener != null) {
            v.setTag(R.id.onekey_select_object, mAdapter.getSelectItem());
            mViewListener.OnFragmentClick(v);
        }
    }

    @Override
    protected void initInstances(View view) {
        super.initInstances(view);
        tvLable.setText(R.string.onekey_lable_select_object);
        // All lights is tagged Integer.MAX_VALUE; the other rows use 0, 2 and 3.
        SingleItem item = new SingleItem(R.drawable.icon_light_all,
                getString(R.string.lights_all),
                Integer.MAX_VALUE);
        mAdapter.append2Bottom(item);
        // The single-light row appears only when at least one device is online, so group and scene
        // sit at positions 1 and 2, or at 2 and 3.
        if (meshBle.getDevicesByOnline().size() > 0) {
            item = new SingleItem(R.drawable.icon_light_single,
                    getString(R.string.tab_light),
                    0);
            mAdapter.append2Bottom(item);
        }
        item = new SingleItem(R.drawable.icon_light_all,
                getString(R.string.tab_group),
                2);
        mAdapter.append2Bottom(item);

        item = new SingleItem(R.drawable.icon_scene,
                getString(R.string.tab_scene),
                3);
        mAdapter.append2Bottom(item);
        // getSerializable yields null when no key was stored under BUNDLE_OBJECT_ONEKEY.
        meshOneKey = (MeshOneKey) getArguments().getSerializable(BUNDLE_OBJECT_ONEKEY);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected int getCommonType() {
        return 2;
    }

    @Override
    protected void onFirstLaunched() {
        super.onFirstLaunched();
    }

    private void refresh() {
        // Matching by tag rather than position keeps the choice right whether or not the
        // single-light row exists; with no key or no match, the first row, all lights, is
        // selected.
        int type = 0;
        if (getActivity() instanceof OneKeySettingsActivity) {
            OneKeySettingsActivity activity = (OneKeySettingsActivity) getActivity();
            MeshOneKey meshOneKey = activity.getMeshOneKey();
            if (meshOneKey != null) {
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    if (meshOneKey.getMeshType() == ((Integer) mAdapter.getItem(i).tag).intValue()) {
                        type = i;
                        break;
                    }
                }
            }
        }
        mAdapter.setSelectId(type);
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
    }
}
