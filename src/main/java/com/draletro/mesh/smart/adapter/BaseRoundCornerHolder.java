/*
 * Gives list rows a background based on their position: a single-row background when the list has
 * one row, and top, middle and bottom pieces otherwise. Subclasses report the item count through
 * getTotal and say whether the list has a header or footer. Those rows are left out of both the
 * count and the position.
 */
package com.draletro.mesh.smart.adapter;

import android.view.ViewGroup;

import com.draletro.mesh.smart.R;

public class BaseRoundCornerHolder extends MeshBaseHolder {
    public BaseRoundCornerHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    public BaseRoundCornerHolder(ViewGroup parent, int layoutId, OnItemClick onItemClick) {
        super(parent, layoutId, onItemClick);
    }

    public BaseRoundCornerHolder(ViewGroup parent, int layoutId, OnItemLongClick onItemLongClick) {
        super(parent, layoutId, onItemLongClick);
    }

    public BaseRoundCornerHolder(ViewGroup parent, int layoutId, OnItemClick onItemClick, OnItemLongClick onItemLongClick) {
        super(parent, layoutId, onItemClick, onItemLongClick);
    }

    @Override
    protected void onRefresh(int position) {
        // Shifts past the header so the first data row is position 0.
        if (hasHeader()) {
            position -= 1;
        }

        int total = getTotal();
        if (hasHeader()) total -= 1;
        if (hasFooter()) total -= 1;

        // For example, with total 3, position 0 gets the top piece, 2 the bottom and 1 the middle;
        // with total 1, position 0 gets the single-row background. With the default total of 0,
        // row 0 gets the top piece and every other row the middle one.
        if (position == 0) {
            if (total == 1) {
                itemView.setBackgroundResource(R.drawable.list_item_bg);
            } else {
                itemView.setBackgroundResource(R.drawable.up);
            }
        } else if (position == total - 1) {
            itemView.setBackgroundResource(R.drawable.down);
        } else {
            itemView.setBackgroundResource(R.drawable.mid);
        }
    }

    /**
     * Returns 0 unless overridden. Subclasses return their adapter count.
     */
    protected int getTotal() {
        return 0;
    }

    protected boolean hasHeader() {
        return false;
    }

    protected boolean hasFooter() {
        return false;
    }
}
