/*
 * Lists mesh devices, each with a name, an icon and a check button, and keeps the checked devices'
 * short addresses in a SparseIntArray that callers read through getCheckAddrs. The constructor
 * seeds that set from an address array. Tapping a check button toggles the device's membership,
 * rebinds its row and reports the tap to the click callback.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.recycler.BaseAdapter;

public class AdapterSelectDevice extends BaseAdapter<MeshDevice, AdapterSelectDevice.VHSelectDevice> {

    private MeshBaseHolder.OnItemClick onItemClick;
    /**
     * Maps each checked short address to itself. A row counts as checked only when the stored
     * value is above 0, so an address of 0 or below never shows as checked.
     */
    private SparseIntArray checkAddrs = new SparseIntArray();

    public AdapterSelectDevice(Context context, MeshBaseHolder.OnItemClick onItemClick, int[] addrs) {
        super(context);
        this.onItemClick = onItemClick;

        if (null != addrs) {
            // Duplicate addresses in the array collapse to one entry.
            for (int addr : addrs) checkAddrs.append(addr, addr);
        }
    }

    @Override
    public VHSelectDevice onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VHSelectDevice(parent, R.layout.adapter_select_device, onItemClick, null);
    }

    @Override
    public void onBindRealViewHolder(VHSelectDevice holder, int position) {
        holder.onRefresh(position);
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }

    public SparseIntArray getCheckAddrs() {
        return checkAddrs;
    }

    class VHSelectDevice extends MeshBaseHolder {
        TextView tvName;
        ImageView ivwIcon;
        ImageButton ibtCheck;

        VHSelectDevice(ViewGroup parent, int layoutId, OnItemClick click, OnItemLongClick click1) {
            super(parent, layoutId, click, click1);
            tvName = getView(R.id.adapter_select_device_name);
            ivwIcon = getView(R.id.adapter_select_device_icon);
            ibtCheck = getView(R.id.adapter_select_device_check);
            // Routes the check button's taps to onClick below.
            ibtCheck.setOnClickListener(this);
        }

        @Override
        protected void onRefresh(int position) {
            MeshDevice device = getItem(position);
            String name = device.getName();
            // A device with no name falls back to a generic light name.
            if (TextUtils.isEmpty(name))
                name = context.getResources().getString(R.string.light_name);
            tvName.setText(name);
            ivwIcon.setBackgroundResource(device.getIcon());
            int index = checkAddrs.get(getItem(position).getShortAddr());
            // A missing key reads as 0, so the button is selected only for an address stored in
            // the set.
            ibtCheck.setSelected(index > 0);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.adapter_select_device_check:
                    // Toggles this device's address: removes it if present, otherwise adds it. The
                    // row is then rebound so the button state follows.
                    boolean select = checkAddrs.get(getItem(getAdapterPosition()).getShortAddr()) > 0;
                    if (select) checkAddrs.delete(getItem(getAdapterPosition()).getShortAddr());
                    else checkAddrs.append(getItem(getAdapterPosition()).getShortAddr(), getItem(getAdapterPosition()).getShortAddr());
                    notifyItemChanged(getAdapterPosition());
                    if (null != onClickListener) onClickListener.onItemClick(view, getAdapterPosition());
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning false leaves long presses unconsumed.
            return false;
        }
    }


}
