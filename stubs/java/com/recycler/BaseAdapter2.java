// Replacement for the com.recycler BaseAdapter2 (not served by any registry): written from this app's callers.
package com.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * A BaseAdapter that keeps the row listeners for its BaseHolder2 rows and one long-pressed row
 * (onLongClickItem, -1 for none) that the rows read through isLongClick.
 */
public abstract class BaseAdapter2<T, U extends RecyclerView.ViewHolder> extends BaseAdapter<T, U> {

    protected BaseHolder2.OnItemClick onItemClick;
    protected BaseHolder2.OnItemLongClick onItemLongClick;
    protected int onLongClickItem = -1;

    public BaseAdapter2(Context context, BaseHolder2.OnItemClick onItemClick, BaseHolder2.OnItemLongClick onItemLongClick) {
        super(context);
        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
    }

    public boolean isLongClick() {
        return onLongClickItem != -1;
    }

    /**
     * Leaves long-press mode and redraws the row that held it.
     */
    public void resumeLongClick() {
        if (onLongClickItem != -1) {
            int position = onLongClickItem;
            onLongClickItem = -1;
            notifyItemChanged(position);
        }
    }

    /**
     * Removes the first row holding this item. Returns false when there is none.
     */
    public boolean removeItem(T item) {
        int index = getDataList().indexOf(item);
        int headers = getItemCount() - getDataList().size() - getFooterExtraViewCount();
        return index >= 0 && removeItem(headers + index);
    }
}
