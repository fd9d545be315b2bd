/*
 * Group list on AdapterCommon: every row shows the same drawable and the group's name, or a
 * generated label when the group has no name.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshGroup;

import java.util.Locale;

public class AdapterCommonGroup extends AdapterCommon<MeshGroup> {

    public AdapterCommonGroup(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
        super(context, onItemClick, onItemLongClick);
    }

    public AdapterCommonGroup(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick, int realViewType) {
        super(context, onItemClick, onItemLongClick, realViewType);
    }

    @Override
    protected String getMainTitle(int position) {
        MeshGroup item = getItem(position);
        String groupName = item.getGroupName();
        // TextUtils.isEmpty treats null and empty alike; either falls back to the label string
        // followed directly by the group id, so id 7 gives the label then 7, with no separator.
        if (TextUtils.isEmpty(groupName)) {
            groupName = String.format(Locale.getDefault(), "%s%d", context.getResources().getString(R.string.lable_group), item.getGroupId());
        }
        return groupName;
    }

    @Override
    protected int getIconResId(int position) {
        // One drawable for every group, so the icon always shows.
        return R.drawable.icon_light_all;
    }
}
