/*
 * Lists MeshDevice peripherals, showing each one's name and icon, with an arrow that a delete
 * button replaces in long-press mode. The long-press state lives in BaseAdapter2: onLongClick
 * toggles it and redraws the affected row. It is cleared again by any touch-down on a row or any
 * click. Every click, including the delete and settings buttons, goes to the adapter's item-click
 * listener with the row position.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.recycler.BaseAdapter2;
import com.recycler.BaseHolder2;

public class AdapterPeripheral extends BaseAdapter2<MeshDevice, AdapterPeripheral.VHPeripheral> {

    private boolean isHightGrade = false;

    public AdapterPeripheral(Context context, BaseHolder2.OnItemClick onItemClick, BaseHolder2.OnItemLongClick onItemLongClick) {
        super(context, onItemClick, onItemLongClick);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @NonNull
    @Override
    public VHPeripheral onCreateRealViewHolder(@NonNull ViewGroup viewGroup, int realViewType) {
        return new VHPeripheral(viewGroup, R.layout.vh_peripheral);
    }

    @Override
    public void onBindRealViewHolder(@NonNull VHPeripheral VHPeripheral, int position) {
        VHPeripheral.onRefresh(position);
    }

    class VHPeripheral extends BaseHolder2 {

        private TextView actvName;
        private ImageView ivIcon;
        private ImageButton ibtDe;
        private ImageView ivwArrow;
        private ImageButton ibtSetting;

        VHPeripheral(@NonNull ViewGroup viewGroup, int layout) {
            // The holder uses the item-click listener stored by the adapter, not a listener of its
            // own.
            super(viewGroup, layout, AdapterPeripheral.this.onItemClick);
            actvName = (TextView) getView(R.id.vh_peripheral_name);
            ivIcon = (ImageView) getView(R.id.vh_peripheral_icon);
            ibtDe = (ImageButton) getView(R.id.vh_peripheral_ibt_del);
            ibtDe.setOnClickListener(this);
            ivwArrow = (ImageView) getView(R.id.vh_peripheral_arrow_right);
            ibtSetting = (ImageButton) getView(R.id.vh_peripheral_ibt_settings);
            ibtSetting.setOnClickListener(this);
            // Touch-down clears long-press mode but returns false, so the same gesture can still
            // become a click or long click.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            resumeLongClick();
                            break;
                    }
                    return false;
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Any click ends long-press mode before the position goes to the listener; the caller
            // uses the view's id to tell row, delete and settings apart.
            resumeLongClick();
            if (AdapterPeripheral.this.onItemClick != null) {
                AdapterPeripheral.this.onItemClick.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        protected void onRefresh(int position) {
            MeshDevice meshDevice = AdapterPeripheral.this.getItem(position);
            String deviceName = meshDevice.getName();
            // Unnamed devices get a default name by kind, checked in order: one-key, then gateway,
            // then generic peripheral. The name is written back to the MeshDevice.
            if (TextUtils.isEmpty(deviceName)) {
                if (meshDevice.isOneKeyDevice()) {
                    deviceName = AdapterPeripheral.this.context.getResources().getString(R.string.onekey_name);
                } else if (meshDevice.isGateway()) {
                    deviceName = AdapterPeripheral.this.context.getResources().getString(R.string.gateway_name);
                } else {
                    deviceName = AdapterPeripheral.this.context.getResources().getString(R.string.peripheral_name);
                }
                meshDevice.setName(deviceName);
            }
            actvName.setText(deviceName);
            ivIcon.setBackgroundResource(meshDevice.getIcon());
            // Arrow and delete button swap places depending on whether long-press mode is active.
            ivwArrow.setVisibility(isLongClick() ? View.INVISIBLE : View.VISIBLE);
            ibtDe.setVisibility(isLongClick() ? View.VISIBLE : View.INVISIBLE);

            // Opacity is reset to full on each bind, so a reused view starts at alpha 1.
            ivIcon.setAlpha(1f);
            actvName.setAlpha(1f);
        }

        @Override
        public boolean onLongClick(View v) {
            // Long press toggles: a second one saves and clears the stored position, then redraws
            // that row. It always returns true, so the press counts as handled.
            if (isLongClick()) {
                int long_Clicked_position = onLongClickItem;
                resumeLongClick();
                notifyItemChanged(long_Clicked_position);
            } else {
                onLongClickItem = getAdapterPosition();
                notifyItemChanged(onLongClickItem);
            }
            return true;
        }
    }


    public boolean isHightGrade() {
        return isHightGrade;
    }

    public void setHightGrade(boolean hightGrade) {
        isHightGrade = hightGrade;
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }
}
