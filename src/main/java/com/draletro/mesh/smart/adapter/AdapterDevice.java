/*
 * Shows mesh devices in a recycler list whose first row is always drawn as the all-lights row;
 * rows sorted as 1 are labelled by main type, the rest by the device's own name and icon. Adapter
 * fields shared by all holders hold the long-pressed row, whether long press is enabled, and
 * whether a brightness drag is running. Holders read them in onRefresh, change them from touch,
 * long-click and brightness callbacks, then ask for rows to be redrawn. Button taps go to the
 * item-click listener and slider moves to BrightnessItemCallback.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.BrightnessItemCallback;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.ui.widgets.BrightnessWidget;
import com.recycler.BaseAdapter;

public class AdapterDevice extends BaseAdapter<MeshDevice, MeshBaseHolder> {
    private static final String TAG = "AdapterDevice";
    private BrightnessItemCallback brightnessItemCallback;
    /**
     * Adapter position whose delete and settings buttons are revealed, or -1 when no row is
     * marked; every holder compares its own position to it when refreshing.
     */
    private int onLongClickItem = -1;
    /**
     * True while a brightness drag runs on any row but the first; exposed through isDrag().
     */
    private boolean isDrag = false;
    private MeshBaseHolder.OnItemClick onItemClick;
    private MeshBaseHolder.OnItemLongClick onItemLongClick;
    /**
     * Gate for long press: while false, onLongClick consumes the press without marking a row, so
     * delete and settings stay hidden.
     */
    private boolean isHightGrade = false;

    public AdapterDevice(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick, BrightnessItemCallback addLightItemCallback) {
        super(context);
        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
        this.brightnessItemCallback = addLightItemCallback;
        this.onLongClickItem = -1;
    }

    public AdapterDevice(Context context) {
        this(context, null, null, null);
    }


    @Override
    public int getRealViewType(int pos) {
        return getItem(pos).getSort();
    }

    @Override
    public MeshBaseHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        MeshBaseHolder holder;
        // The sort value doubles as the view type: 1 selects VHDeviceType and any other value
        // VHDevice, both inflating the same row layout.
        if (viewType != 1) {
            holder = new VHDevice(parent, R.layout.adapter_device, onItemClick, onItemLongClick);
        } else {
            holder = new VHDeviceType(parent, R.layout.adapter_device, onItemClick, onItemLongClick);
        }
        return holder;
    }

    @Override
    public void onBindRealViewHolder(MeshBaseHolder holder, int pos) {
        // Each holder class supplies its own onRefresh, so this call binds the row according to
        // the holder created for its type.
        int viewType = getItem(pos).getSort();
        if (viewType != 1) {
            holder.onRefresh(pos);
        } else {
            holder.onRefresh(pos);
        }
    }


    /**
     * Row for a device sorted as 1: named and iconed by main type instead of the device's own
     * name, and only position 0 reacts to long press.
     */
    class VHDeviceType extends VHDevice {

        public VHDeviceType(ViewGroup parent, int layoutRes, OnItemClick onItemClick, OnItemLongClick onItemLongClickLsn) {
            super(parent, layoutRes, onItemClick, onItemLongClickLsn);
        }

        @Override
        protected void onRefresh(int pos) {
            Log.e(TAG, "-----onRefresh-----:" + pos);
            MeshDevice item = getItem(pos);
            Log.e(TAG, "-----onRefresh-----getMacs:" + item.getMacs());
            Log.e(TAG, "-----onRefresh-----getMainType:" + item.getMainType());
            // Main type 3 gets the CCT label and icon, 4 and 5 the colours label with the RGB
            // icon, 6 the colours label with the RGBWC icon, anything else the lights_all_sigle
            // label and common icon.
            switch (item.getMainType()) {
                case 3:
                    tvName.setText(R.string.lights_all_cct);
                    ivwIcon.setBackgroundResource(R.drawable.icon_light_cct);
                    break;
                case 4:
                case 5:
                    tvName.setText(R.string.lights_all_colors);
                    ivwIcon.setBackgroundResource(R.drawable.icon_light_rgb);
                    break;
                case 6:
                    tvName.setText(R.string.lights_all_colors);
                    ivwIcon.setBackgroundResource(R.drawable.icon_light_rgbwc);
                    break;
                default:
                    tvName.setText(R.string.lights_all_sigle);
                    ivwIcon.setBackgroundResource(R.drawable.icon_light_common);
                    break;

            }
            ibtSwitch.setSelected(item.isOpen());

            // Progress is set here whatever the online state, unlike VHDevice, which sets it only
            // for online devices whose main type is not 49.
            brightnessWidget.setProgress(item.getLevel());


            if (item.onLine()) {
                ibtSwitch.setVisibility(pos == onLongClickItem ? View.INVISIBLE : View.VISIBLE);
                ibtSwitch.setSelected(item.isOpen());
                ibtDel.setVisibility(isHightGrade && pos == onLongClickItem ? View.VISIBLE : View.INVISIBLE);
                // Unlike VHDevice, the settings button is GONE rather than INVISIBLE when not
                // shown, so it gives up its layout space.
                ibtSettings.setVisibility((pos == onLongClickItem && pos != 0) ? View.VISIBLE : View.GONE);
                if(item.getMainType() != 49){
                    brightnessWidget.setVisibility(item.isOpen() ? (pos == onLongClickItem ? View.INVISIBLE : View.VISIBLE) : View.INVISIBLE);
                }else {
                    brightnessWidget.setVisibility(View.INVISIBLE);
                }
                tvName.setAlpha(1f);
                ivwIcon.setAlpha(1f);
            } else {
                ibtSwitch.setVisibility(View.INVISIBLE);
                ibtSettings.setVisibility(View.INVISIBLE);
                brightnessWidget.setVisibility(View.INVISIBLE);
                ibtDel.setVisibility(isHightGrade && pos == onLongClickItem ? View.VISIBLE : View.INVISIBLE);
                tvName.setAlpha(0.4f);
                ivwIcon.setAlpha(0.4f);
            }
            // Applied last so it overrides the type label and icon chosen above for the first row.
            if (pos == 0) {
                tvName.setText(R.string.lights_all);
                ivwIcon.setBackgroundResource(R.drawable.icon_light_all);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Every row except position 0 consumes the long press here, so only the first row of
            // this type reaches VHDevice's marking logic.
            if (getAdapterPosition() != 0) return true;
            return super.onLongClick(view);
        }
    }

    /**
     * Base device row: binds name, icon, switch, brightness slider and the hidden delete and
     * settings buttons, and forwards taps and brightness drags to the adapter's listeners.
     */
    public class VHDevice extends MeshBaseHolder implements BrightnessWidget.OnChangeListener {
        TextView tvName;
        ImageView ivwIcon;
        BrightnessWidget brightnessWidget;
        ImageButton ibtSwitch;
        ImageButton ibtDel;
        ImageButton ibtSettings;

        VHDevice(ViewGroup parent, int layoutRes, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClickLsn) {
            super(parent, layoutRes, onItemClick, onItemLongClickLsn);
            isDrag = false;
            tvName = getView(R.id.adapter_device_name);
            ivwIcon = getView(R.id.adapter_device_icon);
            brightnessWidget = getView(R.id.adapter_device_widget_birghtness);
            brightnessWidget.setListener(this);

            ibtSwitch = getView(R.id.adapter_device_ibt_switch);
            ibtSwitch.setOnClickListener(this);

            ibtDel = getView(R.id.adapter_device_ibt_del);
            ibtDel.setOnClickListener(this);

            ibtSettings = getView(R.id.adapter_device_ibt_settings);
            ibtSettings.setOnClickListener(this);


            // A finger-down anywhere on a row first dismisses an existing long-press mark;
            // returning true then consumes that touch, so the same tap does not also click the
            // row.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) return false;
                    return resumeLongItem();
                }
            });
        }

        @Override
        protected void onRefresh(int pos) {
            MeshDevice item = getItem(pos);
            String name = item.getName();
            name = TextUtils.isEmpty(name) ? context.getResources().getString(R.string.light_name) : name;
            tvName.setText(name);
            ivwIcon.setBackgroundResource(item.getIcon());
            // The first row is always the all-lights row, whatever device sits at position 0.
            if (pos == 0) {
                tvName.setText(R.string.lights_all);
                ivwIcon.setBackgroundResource(R.drawable.icon_light_all);
            }
            if (item.onLine()) {
                // On the marked row the switch and slider give way to the delete button (only with
                // long press enabled) and the settings button (never on row 0).
                ibtSwitch.setVisibility(pos == onLongClickItem ? View.INVISIBLE : View.VISIBLE);
                ibtSwitch.setSelected(item.isOpen());
                ibtDel.setVisibility(isHightGrade && pos == onLongClickItem ? View.VISIBLE : View.INVISIBLE);
                ibtSettings.setVisibility((pos == onLongClickItem && pos != 0) ? View.VISIBLE : View.INVISIBLE);
                // Main type 49 never shows the slider; for other types it appears only when the
                // device is on and the row is not marked.
                if(item.getMainType() != 49){
                    Log.e(TAG,  "-----------getLevel---------------:" + item.getLevel());
                    brightnessWidget.setProgress(item.getLevel());
                    brightnessWidget.setVisibility(item.isOpen() ? (pos == onLongClickItem ? View.INVISIBLE : View.VISIBLE) : View.INVISIBLE);
                }else {
                    brightnessWidget.setVisibility(View.INVISIBLE);
                }
                if(item.getMainType() == 48){
                    Log.e(TAG,  "-----------getLevel---------------:" + item.getLevel());
                }
                tvName.setAlpha(1f);
                ivwIcon.setAlpha(1f);
            } else {
                ibtSwitch.setVisibility(View.INVISIBLE);
                ibtSettings.setVisibility(View.INVISIBLE);
                brightnessWidget.setVisibility(View.INVISIBLE);
                ibtDel.setVisibility(isHightGrade && pos == onLongClickItem ? View.VISIBLE : View.INVISIBLE);
                tvName.setAlpha(0.4f);
                ivwIcon.setAlpha(0.4f);
            }
        }

        @Override
        public void onClick(View view) {
            // Delete, settings and switch taps all reach the same item-click listener with the row
            // position, so the listener tells them apart by view id; other views fall through to
            // the base row click.
            switch (view.getId()) {
                case R.id.adapter_device_ibt_del:
                    if (onClickListener != null)
                        onClickListener.onItemClick(view, getAdapterPosition());

                    break;
                case R.id.adapter_device_ibt_settings:
                    if (onClickListener != null)
                        onClickListener.onItemClick(view, getAdapterPosition());

                    break;
                case R.id.adapter_device_ibt_switch:
                    int position = getAdapterPosition();
                    if (onClickListener != null)
                        onClickListener.onItemClick(view, position);
                    break;
                default:
                    super.onClick(view);
            }

        }

        @Override
        public boolean onLongClick(View view) {
            if (!isHightGrade) return true;
            // A long press while any row is marked only clears that mark and redraws the old row:
            // with row 2 marked, a long press on row 5 unmarks 2 without marking 5.
            if (hasLongClick()) {
                int pos = onLongClickItem;
                resumeLongPosition();
                notifyItemChanged(pos);
                return true;
            }
            onLongClickItem = getAdapterPosition();
            notifyItemChanged(onLongClickItem);
            return super.onLongClick(view);
        }

        @Override
        public void onBirghtnessChanged(BrightnessWidget w, int progress) {
            tvName.setVisibility(View.INVISIBLE);
            ivwIcon.setVisibility(View.INVISIBLE);
            if (brightnessItemCallback != null)
                brightnessItemCallback.onBrightnessChange(w, getAdapterPosition(), progress);
        }

        @Override
        public void onBirghtnessStart(BrightnessWidget w) {
            // Starting a drag clears any long-press mark; the drag flag is set for every row
            // except the first.
            isDrag = getAdapterPosition() != 0;
            resumeLongItem();
            if (brightnessItemCallback != null)
                brightnessItemCallback.onBrightnessStart(w, getAdapterPosition());
        }

        @Override
        public void onBirghtnessStop(BrightnessWidget w) {
            tvName.setVisibility(View.VISIBLE);
            ivwIcon.setVisibility(View.VISIBLE);
            if (brightnessItemCallback != null)
                brightnessItemCallback.onBrightnessStop(w, getAdapterPosition());
            isDrag = false;
        }
    }


    public boolean isDrag() {
        return isDrag;
    }

    public void setDrag(boolean visiable) {
        this.isDrag = visiable;
    }


    public void resumeLongPosition() {
        onLongClickItem = -1;
    }

    public boolean hasLongClick() {
        return onLongClickItem != -1;
    }

    /**
     * Asks for the marked row to be redrawn and clears the mark; returns whether a row was marked,
     * which the touch listener uses to consume the tap.
     */
    public boolean resumeLongItem() {
        if (hasLongClick()) {
            notifyItemChanged(onLongClickItem);
            resumeLongPosition();
            return true;
        }
        return false;
    }

    public void setHightGrade(boolean hightGrade) {
        isHightGrade = hightGrade;
    }
}
