/*
 * Device list on AdapterCommon: each row shows the device's icon and name, with no subtitle, in
 * whichever mode the caller picks.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;

import com.draletro.mesh.smart.bean.MeshDevice;

public class AdapterCommonDevice extends AdapterCommon<MeshDevice> {

    public AdapterCommonDevice(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
        super(context, onItemClick, onItemLongClick);
    }

    public AdapterCommonDevice(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick, int realViewType) {
        super(context, onItemClick, onItemLongClick, realViewType);
    }

    @Override
    protected int getIconResId(int position) {
        // An icon id of 0 or less hides the icon, and a null name hides the title.
        MeshDevice item = getItem(position);
        return item.getIcon();
    }

    @Override
    protected String getMainTitle(int position) {
        MeshDevice item = getItem(position);
        return item.getName();
    }
}
