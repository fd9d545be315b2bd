/*
 * Base scene picker shared by the short-press and long-press screens. It lists the stored scenes
 * minus reserved ids and hides the next button. A tap counts as the final choice: the tapped
 * MeshScene is tagged onto btnNext under R.id.onekey_select_scene, and btnNext is passed to
 * mViewListener as if it had been clicked.
 */
package com.draletro.mesh.smart.ui.fragment.onekey;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshScene;
import com.draletro.mesh.smart.ui.fragment.BaseSelectFragment;

import java.util.List;
import java.util.Locale;

/**
 * function : 选择设备场景
 */

public class OneKeySelectSceneFragment extends BaseSelectFragment<MeshScene> {

    private int oldPosition = 0;

    @Override
    public String getMainTitleEx(int position) {
        MeshScene mlGroup = mAdapter.getItem(position);
        String sceneName = null;
        if (mlGroup != null) {
            sceneName = mlGroup.getSceneName();
            // An unnamed scene is labelled with its id, so scene 5 shows the scene label followed
            // by 5.
            if (TextUtils.isEmpty(sceneName))
                sceneName = String.format(Locale.getDefault(), "%s%d", getResources().
                        getString(R.string.tab_scene), mlGroup.getSceneId());
        }
        return sceneName;
    }

    @Override
    protected int getIconResIdEx(int position) {
        return R.drawable.icon_scene;
    }

    @Override
    protected void onFirstLaunched() {
        super.onFirstLaunched();
    }

    @Override
    protected void initInstances(View view) {
        super.initInstances(view);
        tvLable.setText(R.string.onekey_lable_open_scene);
        btnNext.setVisibility(View.GONE);
        List<MeshScene> scenes = MeshScene.getScenes("");
        // Walks backwards so that removing an entry never shifts the entries still to be checked.
        for (int i = scenes.size() - 1; i >= 0; i--) {
            int sceneId = scenes.get(i).getSceneId();
            // Ids 0, Integer.MAX_VALUE and Integer.MIN_VALUE are never offered as choices, and the
            // subclasses rely on 0 being absent.
            if (sceneId == Integer.MAX_VALUE
                    || sceneId == Integer.MIN_VALUE
                    || sceneId == 0) {
                scenes.remove(i);
            }
        }
        mAdapter.reload(scenes);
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
        if (mViewListener != null) {
            btnNext.setTag(R.id.onekey_select_scene, mAdapter.getItem(position));
            mViewListener.OnFragmentClick(btnNext);
        }
    }
}
