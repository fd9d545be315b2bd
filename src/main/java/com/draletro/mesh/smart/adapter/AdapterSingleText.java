/*
 * Shows a list of strings as rounded-corner rows and tracks the tapped row. Each tap stores the
 * row in curPosition and passes it to the click callback. It then asks for the old and new rows to
 * be rebound, using oldPositon to remember the previous one.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.recycler.BaseAdapter;

public class AdapterSingleText extends BaseAdapter<String, AdapterSingleText.DeviceHolder> {

    private MeshBaseHolder.OnItemClick onItemClick;
    private MeshBaseHolder.OnItemLongClick onItemLongClick;
    private int onLongClickItem = -1;
    private int oldPositon = -1;         // 之前选中的条目
    private int curPosition = -1;         // 当前选中的条目


    public AdapterSingleText(Context context, MeshBaseHolder.OnItemClick click) {
        this(context, click, null);
    }

    public AdapterSingleText(Context context, MeshBaseHolder.OnItemClick click, MeshBaseHolder.OnItemLongClick click1) {
        super(context);
        this.onItemClick = click;
        this.onItemLongClick = click1;
        this.onLongClickItem = -1;
    }

    @Override
    public DeviceHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new DeviceHolder(parent, R.layout.adapter_single_text, onItemClick);
    }

    @Override
    public void onBindRealViewHolder(DeviceHolder holder, int position) {
        holder.onRefresh(position);
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }

    /**
     * getTotal returns the adapter count so the base class can choose the corner background by
     * position.
     */
    class DeviceHolder extends BaseRoundCornerHolder {
        TextView tvName;

        DeviceHolder(ViewGroup parent, int layoutId, MeshBaseHolder.OnItemClick onItemClick) {
            this(parent, layoutId, onItemClick, null);
        }

        DeviceHolder(ViewGroup parent, int layoutId, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
            super(parent, layoutId, onItemClick, onItemLongClick);
            tvName = getView(R.id.adapter_single_text_tv_context);
        }

        @Override
        protected int getTotal() {
            return getItemCount();
        }

        @Override
        protected void onRefresh(int position) {
            super.onRefresh(position);

            String string = getItem(position);
            // A null or empty string skips setText, leaving the view's current text in place.
            if (!TextUtils.isEmpty(string)) {
                tvName.setText(string);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }

            // The callback runs before the rebinds, so it sees curPosition already updated while
            // oldPositon still names the previous row.
            curPosition = getAdapterPosition();
            if (null != onClickListener) onClickListener.onItemClick(v, curPosition);
            notifyItemChanged(oldPositon);
            notifyItemChanged(oldPositon = curPosition);

        }

    }

}
