/*
 * Shows the mesh devices found by a scan and tracks which of them are selected. The selection is a
 * SparseArray keyed by each device's short address, kept beside the list. Devices added through
 * either append method are marked selected at once, the check button toggles a device in or out,
 * and clear empties both. setSearchStart and setSearchEnd flip a flag that every bind reads: while
 * searching, rows hide the prompt, the check button and the edit icon, and name and check clicks
 * are not forwarded. Each bind also fills in an empty device name and posts the name on the
 * EventBus.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.event.UpdateName;
import com.recycler.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 扫描结果入口
 */
public class AdapterScan extends BaseAdapter<MeshDevice, AdapterScan.LightViewHolder> {

    private Drawable drawableEidtIcon = null;
    private MeshBaseHolder.OnItemClick onItemClick;

    private boolean isSearch;

    /**
     * A device counts as selected when its short address maps to a non-null entry, so two devices
     * sharing an address share one entry and the later one replaces the earlier.
     */
    private SparseArray<MeshDevice> selectMeshDevices = new SparseArray<>();

    public AdapterScan(Context context, MeshBaseHolder.OnItemClick onItemClick) {
        this(context, new ArrayList<MeshDevice>(), onItemClick);
    }

    public AdapterScan(Context context, List<MeshDevice> list, MeshBaseHolder.OnItemClick onItemClick) {
        super(context, list);
        this.onItemClick = onItemClick;
        drawableEidtIcon = context.getResources().getDrawable(R.drawable.icon_edit);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here once to
        // the intrinsic size; without this the edit icon would be drawn with empty bounds.
        drawableEidtIcon.setBounds(0, 0, drawableEidtIcon.getIntrinsicWidth(), drawableEidtIcon.getIntrinsicHeight());
    }

    /**
     * Rebinds every row because the search flag changes what each row shows.
     */
    public void setSearchStart() {
        isSearch = true;
        notifyDataSetChanged();
    }

    public void setSearchEnd() {
        isSearch = false;
        notifyDataSetChanged();
    }

    /**
     * Returns the live array, so changes made by the caller alter which rows show as checked.
     */
    public SparseArray<MeshDevice> getSelectMeshDevices() {
        return selectMeshDevices;
    }

    /**
     * Replaces the selection set without rebinding rows; the check states follow on the next
     * refresh.
     */
    public void setSelectMeshDevices(SparseArray<MeshDevice> selectMeshDevices) {
        this.selectMeshDevices = selectMeshDevices;
    }

    public boolean isSearch() {
        return isSearch;
    }

    @Override
    public boolean append2Bottom(MeshDevice device) {
        // Newly added devices start out selected; re-adding a device with the same short address
        // overwrites its entry.
        selectMeshDevices.append(device.getShortAddr(), device);
        return super.append2Bottom(device);
    }

    @Override
    public boolean append2Top(MeshDevice device) {
        selectMeshDevices.append(device.getShortAddr(), device);
        return super.append2Top(device);
    }

    @Override
    public int getRealViewType(int position) {
        // The device's own type is passed as the view type, though onCreateRealViewHolder builds
        // the same layout for every type.
        return getItem(position).getType();
    }

    @Override
    public LightViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new LightViewHolder(parent, R.layout.adapter_scan, onItemClick);
    }

    @Override
    public void onBindRealViewHolder(LightViewHolder holder, int i) {
        holder.onRefresh(i);
    }

    @Override
    public void clear() {
        // Checked for null because setSelectMeshDevices accepts any reference.
        if (selectMeshDevices != null)
            selectMeshDevices.clear();
        super.clear();
    }

    class LightViewHolder extends MeshBaseHolder {
        TextView actvName;

        ImageView icon;

        TextView tvPrompt;

        ImageButton check;

        LightViewHolder(ViewGroup parent, int layoutRes, OnItemClick onItemClick) {
            super(parent, layoutRes, onItemClick);
            actvName = (TextView) getView(R.id.adapter_scan_device_name);
            actvName.setOnClickListener(this);

            icon = (ImageView) getView(R.id.adapter_scan_device_icon);

            check = (ImageButton) getView(R.id.adapter_scan_device_check);
            check.setOnClickListener(this);

            tvPrompt = (TextView) getView(R.id.adapter_scan_device_prompt);
        }

        @Override
        public void onClick(View v) {
            // The adapter position is read at click time, so a row that moved since binding still
            // resolves to its current item; a null item ends the click.
            MeshDevice data = getItem(getAdapterPosition());
            if (data == null) return;
            switch (v.getId()) {
                case R.id.adapter_scan_device_check:
                    // Toggles the selection: for a device with short address 12, a first tap
                    // appends key 12 and a second tap removes it.
                    boolean isSelect = selectMeshDevices.get(data.getShortAddr()) != null;
                    if (isSelect)
                        selectMeshDevices.remove(data.getShortAddr());
                    else
                        selectMeshDevices.append(data.getShortAddr(), data);
                    // Rebinds only this row so that check.setSelected picks up the new state.
                    notifyItemChanged(getAdapterPosition());
                    // The selection changes even while searching, but the listener is told only
                    // outside a search.
                    if (onClickListener != null && !isSearch)
                        onClickListener.onItemClick(v, getAdapterPosition());
                    break;
                case R.id.adapter_scan_device_name:
                    if (onClickListener != null && !isSearch)
                        onClickListener.onItemClick(v, getAdapterPosition());
                    break;
                default:
                    super.onClick(v);
            }
        }

        @Override
        protected void onRefresh(int position) {
            MeshDevice data = getItem(position);
            String defaultName = "";
            Log.e("onRefresh", "defaultName:" + data.getName());
            icon.setBackgroundResource(data.getIcon());
            // 按设备主类型生成默认名称
            if (TextUtils.isEmpty(data.getName()))
            switch (data.getMainType()) {
                // Main types 3, 4, 5, 6, 8 and 9 share the light name prefix; types without a case
                // keep their empty name.
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                case 9:
                    // The prefix is followed by the short address, so address 7 gives the
                    // light_name text followed by 7; writing it back with setName makes later
                    // binds skip this switch.
                    defaultName = context.getResources().getString(R.string.light_name) + data.getShortAddr();
                    data.setName(defaultName);
                    break;

                case 17:
                    defaultName = context.getResources().getString(R.string.onekey_name) + data.getShortAddr();
                    data.setName(defaultName);
                    break;
                case 18:
                case 19:
                    defaultName = context.getResources().getString(R.string.peripheral_name) + data.getShortAddr();
                    data.setName(defaultName);
                    break;
                case 32:
                    defaultName = context.getResources().getString(R.string.gateway_name) + data.getShortAddr();
                    data.setName(defaultName);
                    break;

                case 49:
                    defaultName = context.getResources().getString(R.string.switch_devices) + data.getShortAddr();
                    data.setName(defaultName);
                    break;
                case 48:
                    defaultName = context.getResources().getString(R.string.motor_cl) + data.getShortAddr();
                    data.setName(defaultName);
                    break;

                default:
                    break;
            }

            actvName.setText(data.getName());
            // Posted on every bind, including the rebind after a check toggle, and carries the
            // final name, which stays empty for types without a case.
            EventBus.getDefault().post(new UpdateName(data.getShortAddr(), data.getName()));
            if (isSearch) {
                tvPrompt.setVisibility(View.GONE);
                check.setVisibility(View.GONE);
                actvName.setCompoundDrawables(null, null, null, null);
            } else {
                // Outside a search the prompt shows only for devices whose isLight is true, and
                // the check state is read again from the selection set because holders are
                // recycled.
                tvPrompt.setVisibility(data.isLight() ? View.VISIBLE : View.GONE);
                check.setVisibility(View.VISIBLE);
                check.setSelected(selectMeshDevices.get(data.getShortAddr()) != null);
                actvName.setCompoundDrawables(null, null, drawableEidtIcon, null);
            }
        }
    }
}
