/*
 * Scene picker for a one-key button's long press: on every resume it preselects the scene whose id
 * equals the key's long-click scene id.
 */
package com.draletro.mesh.smart.ui.fragment.onekey;

import com.draletro.mesh.smart.bean.MeshOneKey;
import com.draletro.mesh.smart.ui.OneKeySettingsActivity;

/**
 * function : 选择设备场景
 */

public class OneKeySelectLongSceneFragment extends OneKeySelectSceneFragment {


    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        int selectId = 0;
        if (getActivity() instanceof OneKeySettingsActivity) {
            OneKeySettingsActivity activity = (OneKeySettingsActivity) getActivity();
            MeshOneKey meshOneKey = activity.getMeshOneKey();
            if (meshOneKey != null) {
                int scenId = 0;
                // Only keys of mesh type 3 use the stored id. Any other type searches for 0, and
                // since the parent drops scene id 0 from the list, the first row ends up selected.
                if (meshOneKey.getMeshType() == 3) {
                    scenId = meshOneKey.getLongClickSceneId();
                }
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    if (mAdapter.getItem(i).getSceneId() == scenId) {
                        selectId = i;
                        break;
                    }
                }
            }
        }
        mAdapter.setSelectId(selectId);
    }
}
