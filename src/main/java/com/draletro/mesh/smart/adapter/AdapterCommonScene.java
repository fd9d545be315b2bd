/*
 * Supplies scene rows to the shared list adapter. Each row's title comes from its MeshScene and
 * every row shows the same scene icon, while click, long-click and checked-index handling stay in
 * AdapterCommon.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshScene;

import java.util.Locale;

public class AdapterCommonScene extends AdapterCommon<MeshScene> {

    public AdapterCommonScene(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClickLsn) {
        super(context, onItemClick, onItemLongClickLsn);
    }

    public AdapterCommonScene(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClickListener, int checkIndex) {
        super(context, onItemClick, onItemLongClickListener, checkIndex);
    }

    @Override
    protected String getMainTitle(int position) {
        MeshScene mScene = getItem(position);
        String name = mScene.getSceneName();
        // An empty or null name falls back to the scene-tab label followed directly by the scene
        // id, so scene id 3 shows as that label with 3 appended and no space.
        return TextUtils.isEmpty(name) ? String.format(Locale.getDefault(), "%s%d", context.getResources().getString(R.string.tab_scene), mScene.getSceneId()) : name;
    }

    @Override
    protected int getIconResId(int position) {
        return R.drawable.icon_scene;
    }
}
