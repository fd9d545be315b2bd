// Replacement for the com.recycler BaseHolder2 (not served by any registry): written from this app's callers.
package com.recycler;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row holder whose row reports taps and long presses, with the row's adapter position, to the
 * optional listeners it was built with.
 */
public abstract class BaseHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public interface OnItemClick {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClick {
        boolean onItemLongClick(View view, int position);
    }

    private final OnItemClick clickListener;
    private final OnItemLongClick longClickListener;
    private final SparseArray<View> views = new SparseArray<View>();

    public BaseHolder2(ViewGroup parent, int layoutId) {
        this(parent, layoutId, null, null);
    }

    public BaseHolder2(ViewGroup parent, int layoutId, OnItemClick onItemClick) {
        this(parent, layoutId, onItemClick, null);
    }

    public BaseHolder2(ViewGroup parent, int layoutId, OnItemLongClick onItemLongClick) {
        this(parent, layoutId, null, onItemLongClick);
    }

    public BaseHolder2(ViewGroup parent, int layoutId, OnItemClick onItemClick, OnItemLongClick onItemLongClick) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        this.clickListener = onItemClick;
        this.longClickListener = onItemLongClick;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Without a long-click listener the press is not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        return longClickListener != null && longClickListener.onItemLongClick(v, getAdapterPosition());
    }

    /**
     * Fills the row's views for the given adapter position.
     */
    protected abstract void onRefresh(int position);
}
