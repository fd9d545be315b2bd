/*
 * Supplies AdapterCommon with each SingleItem's icon, main title and second title. It also returns
 * the selected item based on the select id.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.view.ViewGroup;

public class AdapterSingle extends AdapterCommon<SingleItem> {

    public AdapterSingle(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick, int selectId) {
        super(context, onItemClick, onItemLongClick, selectId);
    }

    @Override
    protected int getIconResId(int position) {
        return getItem(position).iconId;
    }

    @Override
    public CommonHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateRealViewHolder(parent, viewType);
    }

    @Override
    public SingleItem getSelectItem() {
        // The select id is used as a list index; -1 means nothing is selected and yields null.
        return getSelectId() == -1 ? null : getItem(getSelectId());
    }

    @Override
    protected String getMainTitle(int position) {
        return getItem(position).mainTitle;
    }

    @Override
    protected String getSecondTitle(int position) {
        return getItem(position).secondTitle;
    }

}
