/*
 * Pop-up list that hands PopMenu its layout, the ListView found in that layout, an adapter, and a
 * width and height. Each row shows the string resource whose id is the Integer item. The adapter
 * remembers one checked index, and isSingle reports whether that index is SORT_SINGLE. isSingle
 * reads the adapter created in onCreateAdapter, so that call has to have happened first.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;
import com.recycler.XAdapter;

public class FittinPop extends PopMenu {

    private AdapterFittinSearch mAdapter;

    public FittinPop(Activity context) {
        super(context);
    }

    @Override
    protected View onCreateView() {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_sort_pop, null);
    }

    @Override
    protected ListView findListView(View root) {
        return (ListView) root.findViewById(R.id.sort_menu_list);
    }

    @Override
    protected BaseAdapter onCreateAdapter() {
        mAdapter = new AdapterFittinSearch(mContext);
        return mAdapter;
    }

    @Override
    public int popWidth() {
        // getDimension returns pixels as a float, and the cast drops any fraction.
        return (int) mContext.getResources().getDimension(R.dimen.pop_menu_width);
    }

    public boolean isSingle() {
        return mAdapter.isSingle();
    }

    @Override
    public int popHeight() {
        // The height follows the content, so the pop-up grows with the number of rows.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    class AdapterFittinSearch extends XAdapter<Integer> {
        /**
         * Compared with checkId in isSingle, so index 0 means single.
         */
        public static final int SORT_SINGLE = 0;

        public static final int SORT_TYPE = 1;

        /**
         * Starts at 0, so isSingle is true until a different valid index is set.
         */
        private int checkId = 0;

        public AdapterFittinSearch(Context context) {

        }

        @Override
        protected View getRealView(int position, View v, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in their tag instead of looking up the views
            // again.
            if (v == null) {
                v = getLayoutInflater(parent.getContext()).inflate(R.layout.adapter_sort, parent, false);
                holder = new ViewHolder(v);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // The item is a string resource id, and setText(int) resolves it to text.
            int item = (Integer) getItem(position);
            holder.sortName.setText(item);
            // The check icon is hidden on every row, whatever checkId holds.
            holder.sortCheck.setVisibility(View.GONE);

            return v;
        }

        public void setCheckId(int checkId) {
            // Out-of-range ids are ignored: with three items, 3 is dropped and 2 is stored.
            // notifyDataSetChanged then asks the list to redraw.
            if (checkId < 0 || checkId >= getCount()) {
                return;
            }
            this.checkId = checkId;
            notifyDataSetChanged();
        }

        public int getCheckId() {
            return checkId;
        }

        public boolean isSingle() {
            return checkId == SORT_SINGLE;
        }

        class ViewHolder {
            TextView sortName;
            ImageButton sortCheck;

            ViewHolder(View view) {
                // Uses the generated ViewBinder to fill sortName and sortCheck from the row.
                ButterKnife.bind(this, view);
            }
        }
    }
}
