/*
 * Backs a RecyclerView list of mesh groups, one row per MeshGroup, showing name, light count, an
 * on/off switch and a brightness slider. The adapter keeps one piece of shared state,
 * onLongClickItem, which holds the position of the row in long-press mode or -1 when there is
 * none. VHGroup holders read it in onRefresh to swap the switch and slider for settings and delete
 * buttons. A long press sets it only when high-grade mode is on, and the next touch-down on any
 * row clears it. Button taps and slider drags go out with the row position to the listeners given
 * to the constructor.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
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
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.ui.widgets.BrightnessWidget;
import com.recycler.BaseAdapter;

import java.util.Locale;

public class AdapterGroups extends BaseAdapter<MeshGroup, AdapterGroups.VHGroup> {

    private static final String TAG = "AdapterGroups";
    private MeshBaseHolder.OnItemClick onItemClick;
    private MeshBaseHolder.OnItemLongClick onItemLongClick;
    private BrightnessItemCallback brightnessItemCallback;
    /**
     * -1 means no row is in long-press mode; any other value is an adapter position that onRefresh
     * compares against.
     */
    private int onLongClickItem = -1;//长按的item
    /**
     * Gates long-press mode: when false, onLongClick does nothing, and the delete button stays
     * hidden even for the long-pressed row.
     */
    private boolean isHightGrade = false;

    public AdapterGroups(Context context, MeshBaseHolder.OnItemClick onItemClick,
                         MeshBaseHolder.OnItemLongClick onItemLongClick, BrightnessItemCallback brightnessItemCallback) {
        super(context);
        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
        this.brightnessItemCallback = brightnessItemCallback;
        this.onLongClickItem = -1;
    }

    @NonNull
    @Override
    public VHGroup onCreateRealViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new VHGroup(viewGroup, R.layout.adapter_group, onItemClick, onItemLongClick);
    }

    @Override
    public void onBindRealViewHolder(@NonNull VHGroup VHGroup, int i) {
        VHGroup.onRefresh(i);
    }

    /**
     * The row is notified before the position is cleared. The rebind runs later, by which time
     * onLongClickItem is -1, so the row redraws in its normal state. Returns true only when there
     * was something to clear.
     */
    public boolean resumeLongItem() {
        if (hasLongClick()) {
            notifyItemChanged(onLongClickItem);
            resumeLongPosition();
            return true;
        }
        return false;
    }

    private void resumeLongPosition() {
        onLongClickItem = -1;
    }

    public int getOnLongClickItem() {
        return onLongClickItem;
    }

    public boolean hasLongClick() {
        return onLongClickItem != -1;
    }

    public void setHightGrade(boolean isHightGrade) {
        this.isHightGrade = isHightGrade;
    }

    public boolean isHightGrade() {
        return isHightGrade;
    }

    @Override
    public int getRealViewType(int position) {
        // Every row uses the same layout, so a single view type is enough.
        return 0;
    }

    class VHGroup extends MeshBaseHolder implements BrightnessWidget.OnChangeListener {

        TextView tvName;
        TextView tvCount;
        TextView tvTip;
        ImageButton ibtSwitch;
        BrightnessWidget brightnessWidget;
        ImageButton ibtArrowRight;
        ImageButton ibtDel;
        ImageButton ibtSettings;
        ImageView ivwIcon;

        VHGroup(@NonNull ViewGroup viewGroup, int layoutId, OnItemClick onItemClick, OnItemLongClick onItemLongClick) {
            super(viewGroup, layoutId, onItemClick, onItemLongClick);
            tvName = (TextView) getView(R.id.adapter_group_name);
            tvCount = (TextView) getView(R.id.adapter_group_count);
            tvTip = (TextView) getView(R.id.adapter_group_tip);
            ivwIcon = (ImageView) getView(R.id.adapter_group_icon);

            brightnessWidget = (BrightnessWidget) getView(R.id.adapter_group_widget_birghtness);
            brightnessWidget.setListener(this);

            ibtSwitch = (ImageButton) getView(R.id.adapter_group_ibt_switch);
            ibtSwitch.setOnClickListener(this);

            ibtArrowRight = (ImageButton) getView(R.id.adapter_group_ibt_arrow_right);

            ibtDel = (ImageButton) getView(R.id.adapter_group_ibt_del);
            ibtDel.setOnClickListener(this);

            ibtSettings = (ImageButton) getView(R.id.adapter_group_ibt_settings);
            ibtSettings.setOnClickListener(this);

            // On touch-down, a pending long-press row is cleared and the event is consumed (true).
            // The view then never sees the rest of that gesture, so the touch that dismisses
            // long-press mode cannot also trigger a click. With no long-press row, false lets the
            // touch through.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            return resumeLongItem();
                    }
                    return false;
                }
            });
        }

        @Override
        protected void onRefresh(int position) {
            Log.e(TAG, "-----onRefresh----position:" + position);
            MeshGroup group = AdapterGroups.this.getItem(position);
            String name = group.getGroupName();
            int devCount = group.getDeviceArray().size();
            // A nameless group gets the label plus its 1-based position, e.g. position 2 gives
            // label + "3". The name is written back into the MeshGroup, so it sticks even if the
            // row later moves.
            if (TextUtils.isEmpty(name)) {
                name = String.format(Locale.getDefault(), "%s%d", getContext().getResources().getString(R.string.lable_group), position + 1);
                group.setGroupName(name);
            }
            tvName.setText(name);
            tvCount.setText(String.format(Locale.getDefault(), "%d %s", devCount, getContext().getResources().getString(R.string.lable_group_has_lights)));
            // A group with lights shows its controls. In long-press mode the switch and slider
            // hide and settings appears; delete also needs high-grade mode. The slider shows only
            // while the group is on.
            if (devCount > 0) {
                ibtArrowRight.setVisibility(View.INVISIBLE);
                tvTip.setVisibility(View.INVISIBLE);
                ibtSwitch.setVisibility(position == onLongClickItem ? View.INVISIBLE : View.VISIBLE);
                ibtSwitch.setSelected(group.isOpen());
                ibtSettings.setVisibility(position == onLongClickItem ? View.VISIBLE : View.INVISIBLE);
                ibtDel.setVisibility(isHightGrade && position == onLongClickItem ? View.VISIBLE : View.INVISIBLE);
                brightnessWidget.setProgress(group.getLevel());
                brightnessWidget.setVisibility(group.isOpen() && position != onLongClickItem ? View.VISIBLE : View.INVISIBLE);
            } else {
                ibtArrowRight.setVisibility(View.VISIBLE);
                tvTip.setVisibility(View.VISIBLE);
                ibtSwitch.setVisibility(View.INVISIBLE);
                ibtSwitch.setSelected(false);
                ibtSettings.setVisibility(View.INVISIBLE);
                ibtDel.setVisibility(View.INVISIBLE);
                brightnessWidget.setProgress(group.getLevel());
                brightnessWidget.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Delete, switch and settings all report through the same item-click listener with the
            // row position. The caller tells them apart by the view's id, and any other view falls
            // through to the base handler.
            switch (v.getId()) {
                case R.id.adapter_group_ibt_del:
                    if (onClickListener != null) {
                        onClickListener.onItemClick(v, getAdapterPosition());
                    }
                    break;
                case R.id.adapter_group_ibt_switch:
                    if (onClickListener != null) {
                        onClickListener.onItemClick(v, getAdapterPosition());
                    }
                    break;
                case R.id.adapter_group_ibt_settings:
                    if (onClickListener != null) {
                        onClickListener.onItemClick(v, getAdapterPosition());
                    }
                    break;
                default:
                    super.onClick(v);
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Without high-grade mode the long press is consumed (true) but ignores the row, and
            // the base handler is never reached.
            if (!isHightGrade()) {
                return true;
            }
            // A second long press, on any row while one is active, only cancels long-press mode.
            // The old position is saved first, because resumeLongPosition overwrites it with -1.
            if (hasLongClick()) {
                int tmpItem = onLongClickItem;
                resumeLongPosition();
                notifyItemChanged(tmpItem);
                return true;
            }
            onLongClickItem = getAdapterPosition();
            notifyItemChanged(onLongClickItem);
            return super.onLongClick(view);
        }

        @Override
        public void onBirghtnessChanged(BrightnessWidget brightnessWidget, int lightness) {
            tvName.setVisibility(View.INVISIBLE);
            tvCount.setVisibility(View.INVISIBLE);
            ivwIcon.setVisibility(View.INVISIBLE);
            if (null != brightnessItemCallback) {
                brightnessItemCallback.onBrightnessChange(brightnessWidget, getAdapterPosition(), lightness);
            }
        }

        @Override
        public void onBirghtnessStart(BrightnessWidget brightnessWidget) {
            if (null != brightnessItemCallback) {
                brightnessItemCallback.onBrightnessStart(brightnessWidget, getAdapterPosition());
            }
        }

        @Override
        public void onBirghtnessStop(BrightnessWidget brightnessWidget) {
            tvName.setVisibility(View.VISIBLE);
            tvCount.setVisibility(View.VISIBLE);
            ivwIcon.setVisibility(View.VISIBLE);
            if (null != brightnessItemCallback) {
                brightnessItemCallback.onBrightnessStop(brightnessWidget, getAdapterPosition());
            }
        }
    }
}
