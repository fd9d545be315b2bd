/*
 * Lists devices with an icon, a name, a switch image and a delete button. The base adapter
 * supplies the click listeners, the long-press position and the long-press helpers. A long press
 * toggles that mark, and onRefresh shows the delete button in place of the switch while
 * isLongClick() reports long-press mode. Any tap clears the mark before the base holder handles
 * the click.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.BaseDevice;
import com.recycler.BaseAdapter2;
import com.recycler.BaseHolder2;

public class AdapterBindDevice extends BaseAdapter2<BaseDevice, AdapterBindDevice.VhHolder> {

    public AdapterBindDevice(Context context, BaseHolder2.OnItemClick onItemClick, BaseHolder2.OnItemLongClick onItemLongClick) {
        super(context, onItemClick, onItemLongClick);
    }

    @Override
    public VhHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VhHolder(parent, onItemClick, onItemLongClick);
    }

    @Override
    public void onBindRealViewHolder(VhHolder holder, int position) {
        holder.onRefresh(position);
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }

    final class VhHolder extends BaseRoundCornerHolder2 {
        ImageView ivwIcon = (ImageView) getView(R.id.adapter_gateway_bind_device_icon);
        TextView deviceTitle = (TextView) getView(R.id.adapter_gateway_bind_device_name);
        ImageView ibtSwitch;

        ImageButton ibtDelete;

        VhHolder(ViewGroup parent, OnItemClick onItemClick, OnItemLongClick onItemLongClick) {
            super(parent, R.layout.adapter_gateway_bind_device, onItemClick, onItemLongClick);
            ibtSwitch = (ImageView) getView(R.id.adapter_gateway_bind_device_ibt_switch);
            // Both the switch and the delete button report to this holder, so their taps go
            // through onClick below with their own ids.
            ibtSwitch.setOnClickListener(this);
            ibtDelete = (ImageButton) getView(R.id.adapter_gateway_bind_device_ibt_delete);
            ibtDelete.setOnClickListener(this);
            // Hidden at creation; onRefresh then sets the state that matches the long-press mode.
            ibtDelete.setVisibility(View.GONE);
        }

        @Override
        protected int getTotal() {
            return getItemCount();
        }

        @Override
        public void onClick(View v) {
            // Long-press mode is cleared before super.onClick forwards the tap, so a tap on delete
            // also ends the mode.
            resumeLongClick();
            BaseDevice bean = getItem(getAdapterPosition());
            super.onClick(v);
        }

        @Override
        protected void onRefresh(int position) {
            super.onRefresh(position);
            BaseDevice item = getItem(position);
            ivwIcon.setBackgroundResource(item.getIcon());
            deviceTitle.setText(item.getName(context));
            // INVISIBLE keeps each view's space, so toggling between switch and delete does not
            // shift the row layout.
            ibtSwitch.setVisibility(isLongClick() ? View.INVISIBLE : View.VISIBLE);
            ibtDelete.setVisibility(isLongClick() ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public boolean onLongClick(View view) {
            int resumePosition = -1;
            boolean consume = false;
            // A long press while in long-press mode only clears it and consumes the event;
            // otherwise this row is marked and the base holder handles the long click.
            if (isLongClick()) {
                resumePosition = onLongClickItem;
                resumeLongClick();
                notifyItemChanged(resumePosition);
                consume = true;
            } else {
                onLongClickItem = getAdapterPosition();
                notifyItemChanged(onLongClickItem);
                consume = super.onLongClick(view);
            }
            return consume;
        }

        @Override
        protected boolean hasFooter() {
            return false;
        }

        @Override
        protected boolean hasHeader() {
            return false;
        }
    }
}
