/*
 * Shows a list of mixed mesh items (agents, devices and groups) as rounded-corner rows, each with
 * a name and a left icon, and tracks one selected row. The selection can move by tapping a row, by
 * stepping with next/previous (which wrap around), or by jumping to an index. Each of these paths
 * updates curPosition, asks for the old and new rows to be rebound through oldPositon, and reports
 * the new index to the click callback. The inner holder reads the adapter's item count and
 * selection fields directly, so the two share that state.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.BaseBean;
import com.draletro.mesh.smart.bean.MeshAgent;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.recycler.BaseAdapter;

public class AdapterSelectControl extends BaseAdapter<BaseBean, AdapterSelectControl.VHAtmosphere> {

    private MeshBaseHolder.OnItemClick onItemClick;
    private MeshBaseHolder.OnItemLongClick onItemLongClick;
    private int onLongClickItem = -1;
    /**
     * Row last rebound as selected. It is -1 until the first selection.
     */
    private int oldPositon = -1;         // 之前选中的条目
    private int curPosition = -1;         // 当前选中的条目


    public AdapterSelectControl(Context context, MeshBaseHolder.OnItemClick click) {
        this(context, click, null);
    }

    public AdapterSelectControl(Context context, MeshBaseHolder.OnItemClick click, MeshBaseHolder.OnItemLongClick click1) {
        super(context);
        this.onItemClick = click;
        this.onItemLongClick = click1;
        this.onLongClickItem = -1;
    }

    @Override
    public VHAtmosphere onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VHAtmosphere(parent, R.layout.adapter_select_control, onItemClick, onItemLongClick);
    }

    @Override
    public void onBindRealViewHolder(VHAtmosphere holder, int position) {
        holder.onRefresh(position);
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }

    /**
     * Advances the selection by one and wraps from the last row back to 0. From the initial -1,
     * the first call lands on row 0; with 3 items and curPosition 2, the next call gives 0. The
     * callback receives a null view because no row was touched.
     */
    public void next() {
        if (getItemCount() == 0) return;
        curPosition++;
        if (curPosition >= getItemCount()) curPosition = 0;
        // Rebinds the previous row, then records the new one and rebinds it. The assignment inside
        // the call keeps oldPositon in step for the next move.
        notifyItemChanged(oldPositon);
        notifyItemChanged(oldPositon = curPosition);
        if (null != onItemClick) onItemClick.onItemClick(null, curPosition);
    }

    /**
     * Jumps straight to a given row. Indexes outside the list, which includes any index when the
     * list is empty, are ignored and fire no callback.
     */
    public void next(int selectedPosition) {
        if (selectedPosition < 0 || selectedPosition >= getItemCount()) return;
        curPosition = selectedPosition;
        notifyItemChanged(oldPositon);
        notifyItemChanged(oldPositon = curPosition);
        if (null != onItemClick) onItemClick.onItemClick(null, curPosition);
    }

    /**
     * Steps back one row and wraps from 0, or from the initial -1, to the last row. For example,
     * with 4 items and curPosition 0, curPosition becomes 3.
     */
    public void previous() {
        if (getItemCount() == 0) return;
        curPosition--;
        if (curPosition < 0) curPosition = getItemCount() - 1;
        notifyItemChanged(oldPositon);
        notifyItemChanged(oldPositon = curPosition);
        if (null != onItemClick) onItemClick.onItemClick(null, curPosition);
    }

    public int getCurPosition() {
        return curPosition;
    }

    /**
     * Only stores the index. No rows are rebound, no callback fires, and oldPositon keeps its old
     * value, so the next move rebinds that older row.
     */
    public void setCurPosition(int selectedPosition) {
        this.curPosition = selectedPosition;
    }


    /**
     * Row holder. getTotal returns the adapter count so the base class can pick the top, middle,
     * bottom or single-row background.
     */
    class VHAtmosphere extends BaseRoundCornerHolder {
        TextView tvName;

        VHAtmosphere(ViewGroup parent, int layoutId, MeshBaseHolder.OnItemClick onItemClick) {
            super(parent, layoutId, onItemClick, null);
            tvName = getView(R.id.adapter_music_select_control_tv_name);
        }

        VHAtmosphere(ViewGroup parent, int layoutId, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
            super(parent, layoutId, onItemClick, onItemLongClick);
            tvName = getView(R.id.adapter_music_select_control_tv_name);
        }

        @Override
        protected int getTotal() {
            return getItemCount();
        }

        @Override
        protected void onRefresh(int position) {
            // Sets the rounded-corner background first; the text and icon below are then set on
            // this row.
            super.onRefresh(position);

            BaseBean item = getItem(position);
            String name = "";
            Drawable drawable = null;

            // Each item type supplies its name differently, and a group uses a fixed all-lights
            // icon. Any other BaseBean shows an empty name, and its row keeps whatever left icon
            // the recycled view already had.
            if (item instanceof MeshAgent) {
                MeshAgent agent = (MeshAgent) item;
                name = agent.getName();
                drawable = getContext().getResources().getDrawable(agent.getIcon());
            } else if (item instanceof MeshDevice) {
                MeshDevice device = (MeshDevice) item;
                name = device.getName();
                drawable = getContext().getResources().getDrawable(device.getIcon());
            } else if (item instanceof MeshGroup) {
                MeshGroup group = (MeshGroup) item;
                name = group.getGroupName();
                drawable = getContext().getResources().getDrawable(R.drawable.icon_light_all);
            }

            tvName.setText(name);
            if (null != drawable){
                // setCompoundDrawables only draws a drawable whose bounds are set, so the bounds
                // are taken from the drawable's own size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tvName.setCompoundDrawables(drawable, null, null, null);//设置左图标
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }

            // A tap selects the holder's current adapter position and tells the listener. It then
            // rebinds the previously selected row and the new one.
            curPosition = getAdapterPosition();
            if (null != onClickListener) onClickListener.onItemClick(v, curPosition);
            notifyItemChanged(oldPositon);
            notifyItemChanged(oldPositon = curPosition);

        }

    }

}
