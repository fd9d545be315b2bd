/*
 * Lists the stored mesh scenes in a step-list screen so the user can pick one, and returns the
 * chosen scene to the calling activity as a result. initView loads and filters the scenes into the
 * base adapter, the title callbacks label each row, and a tap ends the screen with the scene
 * attached.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshScene;
import com.draletro.mesh.smart.ui.fragment.step.BaseStepListFragment;

import java.util.List;
import java.util.Locale;

public class SelectSceneFragment extends BaseStepListFragment<MeshScene> {

    public static final String BUNDLE_SELECT_SCENE = "bundle_select_scene";

    @Override
    public String getTitle() {
        return getResources().getString(R.string.tab_scene);
    }

    @Override
    protected int getIconResIdEx(int position) {
        return R.drawable.icon_scene;
    }

    @Override
    public String getMainTitleEx(int position) {
        // A scene with an empty name is shown as the scene tab label followed by its id; a missing
        // item yields null.
        MeshScene sign = mAdapter.getItem(position);
        String name = null;
        if (sign != null) {
            name = sign.getSceneName();
            if (TextUtils.isEmpty(name)) {
                name = String.format(Locale.getDefault(), "%s%d", getResources().getString(R.string.tab_scene), sign.getSceneId());
            }
        }
        return name;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        stepHeader.setText(R.string.onekey_lable_open_scene);
        stepNext.setVisibility(View.GONE);

        List<MeshScene> scenes = MeshScene.getScenes("");

        // Drop the reserved scene ids
        for(int i = scenes.size() - 1; i >= 0; i--){
            MeshScene dv = scenes.get(i);

            int id = dv.getSceneId();
            if(id == Integer.MAX_VALUE || id == Integer.MIN_VALUE || id == 0){
                scenes.remove(i);
            }
        }

        mAdapter.reload(scenes);
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);

        MeshScene scene = mAdapter.getItem(position);

        Intent intent = new Intent();
        // Callers read the scene back under BUNDLE_SELECT_SCENE.
        intent.putExtra(BUNDLE_SELECT_SCENE, scene);

        mBaseActivity.setResult(Activity.RESULT_OK, intent);
        mBaseActivity.finish();
    }
}
