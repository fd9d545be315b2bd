/*
 * Picks a rounded-corner background for each list row from its place among the data rows, so the
 * group looks like one card with a rounded top, flat middle and rounded bottom. Subclasses
 * override getTotal, hasHeader and hasFooter to describe the list; onRefresh removes the header
 * and footer from the position and count before choosing a drawable.
 */
package com.draletro.mesh.smart.adapter;

import android.view.ViewGroup;

import com.draletro.mesh.smart.R;

public class BaseRoundCornerHolderEx extends MeshBaseHolder {

    public BaseRoundCornerHolderEx(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    public BaseRoundCornerHolderEx(ViewGroup parent, int layoutId, OnItemClick onClickListener) {
        super(parent, layoutId, onClickListener);
    }

    public BaseRoundCornerHolderEx(ViewGroup parent, int layoutId, OnItemLongClick onLongClickListener) {
        super(parent, layoutId, onLongClickListener);
    }

    public BaseRoundCornerHolderEx(ViewGroup parent, int layoutId, OnItemClick onItemClick, OnItemLongClick onItemLongClick) {
        super(parent, layoutId, onItemClick, onItemLongClick);
    }

    @Override
    protected void onRefresh(int pos) {
        // A header row shifts every data row down by one, so the adapter position is moved back to
        // start at 0.
        if (hasHeader()) {
            pos--;
        }
        int total = getTotal();
        if (hasHeader()) {
            total--;
        }
        if (hasFooter()) {
            total--;
        }

        // Example: header, footer and getTotal 5 give 3 data rows, so adapter position 1 becomes 0
        // (header drawable) and position 3 becomes 2, which is total - 1 (footer drawable).
        if (pos == 0) { //start
            // A lone row takes the single drawable, which is rounded at both ends.
            if (total == 1) { //single
                itemView.setBackgroundResource(R.drawable.list_item_single);
            } else {
                itemView.setBackgroundResource(R.drawable.list_item_header);
            }
        } else if (pos == total - 1) { // end
            itemView.setBackgroundResource(R.drawable.list_item_footer);
        } else {
            itemView.setBackgroundResource(R.drawable.list_item_center);
        }
    }

    /**
     * Defaults to 0, which is no rows, so subclasses must override it for the end rows to be
     * found. With 0, position 0 still gets the header drawable.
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
