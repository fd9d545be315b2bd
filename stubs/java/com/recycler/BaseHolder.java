// Replacement for the com.recycler BaseHolder (not served by any registry): written from this app's callers.
package com.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row holder that inflates its layout into the list and finds its views by id, once each.
 */
public abstract class BaseHolder extends RecyclerView.ViewHolder {

    protected Context context;
    private final SparseArray<View> views = new SparseArray<View>();

    public BaseHolder(ViewGroup parent, int layoutId) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        context = parent.getContext();
    }

    public Context getContext() {
        return context;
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
}
