/*
 * Lets the user choose which mesh group a one-key button targets. initInstances loads the group
 * list from meshBle, and onFirstLaunched preselects the group whose id equals the key's short
 * address. Each tap enables next and records the selection. Next attaches the selected MeshGroup
 * to the clicked view under R.id.onekey_select_group before passing the view to mViewListener.
 */
package com.draletro.mesh.smart.ui.fragment.onekey;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.bean.MeshOneKey;
import com.draletro.mesh.smart.ui.OneKeySettingsActivity;
import com.draletro.mesh.smart.ui.fragment.BaseSelectFragment;

import java.util.List;
import java.util.Locale;

/**
 * function : 选择设备组
 */

public class OneKeySelectGroupFragment extends BaseSelectFragment<MeshGroup> {

    private static final String BUNDLE_SELECT_DEVICE_GROUP_ID = "bundle_select_device_group_id";
    private int curPosition = 0;

    /**
     * Stores the given address in the arguments under BUNDLE_SELECT_DEVICE_GROUP_ID; refresh
     * matches against the activity's key, not this value.
     */
    public static OneKeySelectGroupFragment getInstance(int address) {
        OneKeySelectGroupFragment fragment = new OneKeySelectGroupFragment();
        Bundle b = new Bundle();
        b.putInt(BUNDLE_SELECT_DEVICE_GROUP_ID, address);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public String getMainTitleEx(int position) {
        MeshGroup mlGroup = mAdapter.getItem(position);
        String groupName = null;
        if (mlGroup != null) {
            groupName = mlGroup.getGroupName();
            // An unnamed group gets the group label plus its one-based position, so the first row
            // becomes the label followed by 1.
            if (TextUtils.isEmpty(groupName))
                groupName = String.format(Locale.getDefault(), "%s%d", getResources().
                        getString(R.string.lable_group), position + 1);
        }
        return groupName;
    }

    @Override
    protected int getIconResIdEx(int position) {
        return R.drawable.icon_light_all;
    }

    @Override
    protected void initInstances(View view) {
        super.initInstances(view);
        tvLable.setText(R.string.onekey_lable_select_object);
        // Clears before reloading so the adapter holds only the current group list.
        mAdapter.clear();
        List<MeshGroup> groups = meshBle.getGroupList();
        mAdapter.reload(groups);
    }


    @Override
    protected int getCommonType() {
        return 2;
    }

    @Override
    protected void onFirstLaunched() {
        super.onFirstLaunched();
        refresh();
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // A selection id of -1 means nothing is selected, which keeps next disabled.
        btnNext.setEnabled(mAdapter.getSelectId() != -1);
        curPosition = mAdapter.getSelectId();
    }

    @Override
    public void onClickNext(View v) {
        super.onClickNext(v);
        if (mViewListener != null) {
            // The selected group travels on the view as a tag, so the listener can read it from
            // the click.
            v.setTag(R.id.onekey_select_group, mAdapter.getSelectItem());
            mViewListener.OnFragmentClick(v);
        }
    }

    private void refresh() {
        // Falls back to the first row when there is no key or no group id matches the key's short
        // address.
        int id = 0;
        if (getActivity() instanceof OneKeySettingsActivity) {
            OneKeySettingsActivity activity = (OneKeySettingsActivity) getActivity();
            MeshOneKey meshOneKey = activity.getMeshOneKey();
            if (meshOneKey != null) {
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    if (meshOneKey.getShortAddr() == mAdapter.getItem(i).getGroupId()) {
                        id = i;
                        break;
                    }
                }
            }
        }
        mAdapter.setSelectId(id);
    }
}
