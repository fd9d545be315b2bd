// Replacement for the com.recycler BaseAdapter (not served by any registry): written from this app's callers.
package com.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, with optional header views above and footer views
 * below them. Every position here is an adapter position, headers included: getItem subtracts the
 * headers and gives null for a header or footer row. Subclasses make and fill the item rows.
 */
public abstract class BaseAdapter<T, U extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View types of the header and footer rows: one per view, far below the subclasses' types. */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE / 2;

    protected Context context;
    private final List<T> dataList = new ArrayList<T>();
    private final List<View> headerViews = new ArrayList<View>();
    private final List<View> footerViews = new ArrayList<View>();

    public BaseAdapter(Context context) {
        this.context = context;
    }

    public BaseAdapter(Context context, List<T> list) {
        this(context);
        dataList.addAll(list);
    }

    protected abstract int getRealViewType(int position);

    protected abstract U onCreateRealViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindRealViewHolder(U holder, int position);

    @Override
    public int getItemCount() {
        return headerViews.size() + dataList.size() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerViews.size()) {
            return TYPE_HEADER + position;
        }
        int footer = position - headerViews.size() - dataList.size();
        if (footer >= 0) {
            return TYPE_FOOTER + footer;
        }
        return getRealViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headerViews.size()) {
            return new RecyclerView.ViewHolder(headerViews.get(viewType - TYPE_HEADER)) {
            };
        }
        if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footerViews.size()) {
            return new RecyclerView.ViewHolder(footerViews.get(viewType - TYPE_FOOTER)) {
            };
        }
        return onCreateRealViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int index = position - headerViews.size();
        if (index >= 0 && index < dataList.size()) {
            onBindRealViewHolder((U) holder, position);
        }
    }

    /**
     * The item at an adapter position, or null for a header, a footer or a position out of range.
     */
    public T getItem(int position) {
        int index = position - headerViews.size();
        return index >= 0 && index < dataList.size() ? dataList.get(index) : null;
    }

    /**
     * The adapter's own list; changes to it show after a notify call.
     */
    public List<T> getDataList() {
        return dataList;
    }

    public boolean append2Bottom(T item) {
        dataList.add(item);
        notifyItemInserted(headerViews.size() + dataList.size() - 1);
        return true;
    }

    public boolean append2Bottom(List<T> items) {
        int start = headerViews.size() + dataList.size();
        dataList.addAll(items);
        notifyItemRangeInserted(start, items.size());
        return true;
    }

    public boolean append2Top(T item) {
        dataList.add(0, item);
        notifyItemInserted(headerViews.size());
        return true;
    }

    /**
     * Removes the item at an adapter position. Returns false when the position holds no item.
     */
    public boolean removeItem(int position) {
        int index = position - headerViews.size();
        if (index < 0 || index >= dataList.size()) {
            return false;
        }
        dataList.remove(index);
        notifyItemRemoved(position);
        return true;
    }

    /**
     * Replaces the items with a copy of the list (none for null).
     */
    public void reload(List<T> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        notifyDataSetChanged();
    }

    public boolean hasHeaderView() {
        return !headerViews.isEmpty();
    }

    public boolean hasFooterView() {
        return !footerViews.isEmpty();
    }

    public int getFooterExtraViewCount() {
        return footerViews.size();
    }
}
