/*
 * Base view holder that makes the whole row clickable and long-clickable. It sends each tap to
 * optional callbacks along with the holder's adapter position. All constructors chain to the
 * four-argument one, so the wiring is always installed and a missing callback is stored as null.
 * Subclasses fill the row in onRefresh.
 */
package com.draletro.mesh.smart.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.recycler.BaseHolder;

public abstract class MeshBaseHolder extends BaseHolder implements View.OnClickListener, View.OnLongClickListener {

    public static final int INVALID_ID = -1;
    protected OnItemClick onClickListener;
    protected OnItemLongClick onLongClickListener;

    public MeshBaseHolder(ViewGroup parent, int layoutId) {
        this(parent, layoutId, null, null);
    }

    public MeshBaseHolder(ViewGroup parent, int layoutId, OnItemClick onClickListener) {
        this(parent, layoutId, onClickListener, null);
    }

    public MeshBaseHolder(ViewGroup parent, int layoutId, OnItemLongClick onLongClickListener) {
        this(parent, layoutId, null, onLongClickListener);
    }

    public MeshBaseHolder(ViewGroup parent, int layoutId, OnItemClick onClickListener, OnItemLongClick onLongClickListener) {
        super(parent, layoutId);
        // Listeners are set even when no callbacks are given. The null checks in onClick and
        // onLongClick then make those taps do nothing.
        itemView.setOnClickListener(this);
        itemView.setLongClickable(true);
        itemView.setOnLongClickListener(this);

        this.onClickListener = onClickListener;
        this.onLongClickListener = onLongClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onClickListener != null) {
            onClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onLongClickListener != null) {
            return onLongClickListener.onItemLongClick(v, getAdapterPosition());
        }
        // Returning false leaves the long press unconsumed when no callback is set.
        return false;
    }

    public interface OnItemClick {
        void onItemClick(View view, int pos);
    }

    public interface OnItemLongClick {
        /**
         * The return value says whether the long press was consumed, and onLongClick passes it
         * straight back.
         */
        boolean onItemLongClick(View view, int pos);
    }

    /**
     * Called with a position to bind that row's data and appearance.
     */
    protected abstract void onRefresh(int pos);

}
