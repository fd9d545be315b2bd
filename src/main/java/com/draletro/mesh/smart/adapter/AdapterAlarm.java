/*
 * Lists alarm groups, with at most one row at a time marked by a long press. A marked row swaps
 * its arrow for a delete button. onLongClickItem holds the marked position, and every change to it
 * calls notifyItemChanged so onRefresh redraws the affected row. A short tap first clears any
 * mark, then passes the tapped view and position to the click listener.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.alarm.MeshAlarmGroup;
import com.recycler.BaseAdapter;

import java.util.Locale;

public class AdapterAlarm extends BaseAdapter<MeshAlarmGroup, AdapterAlarm.VHAlarm> {

    private MeshBaseHolder.OnItemClick onClickListener;
    private MeshBaseHolder.OnItemLongClick onLongClickListener;
    /**
     * -1 means no row is marked; any other value is the adapter position of the single marked row.
     */
    private int onLongClickItem = -1;

    public AdapterAlarm(Context context, MeshBaseHolder.OnItemClick onClickListener, MeshBaseHolder.OnItemLongClick onLongClickListener) {
        super(context);
        this.onClickListener = onClickListener;
        this.onLongClickListener = onLongClickListener;
    }

    @Override
    public VHAlarm onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VHAlarm(parent, R.layout.adapter_alarm, onClickListener, onLongClickListener);
    }

    @Override
    public void onBindRealViewHolder(VHAlarm holder, int position) {
        holder.onRefresh(position);
    }

    public boolean hasLongClick() {
        return onLongClickItem != -1;
    }

    /**
     * notifyItemChanged only schedules a rebind, and the position is reset to -1 before that
     * rebind runs, so the old row redraws unmarked. Returns whether anything was cleared, so a
     * caller can tell if the call undid a mark.
     */
    public boolean resumeLongItem() {
        if (hasLongClick()) {
            notifyItemChanged(onLongClickItem);
            resumeLongPosition();
            return true;
        }
        return false;
    }

    public void resumeLongPosition() {
        onLongClickItem = -1;
    }

    class VHAlarm extends MeshBaseHolder {
        ImageView ivwAlarmEnable = (ImageView) getView(R.id.adapter_alarm_ivw_enable);
        TextView tvTime = (TextView) getView(R.id.adapter_alarm_time), tvWeek = (TextView) getView(R.id.adapter_alarm_week)
                , tvCount = (TextView) getView(R.id.adapter_alarm_count);
        ImageButton ibtDel, ibtIndex = (ImageButton) getView(R.id.adapter_alarm_arrow);

        VHAlarm(ViewGroup parent, int layoutId, OnItemClick onClickListener, OnItemLongClick onLongClickListener) {
            super(parent, layoutId, onClickListener, onLongClickListener);
            ibtDel = (ImageButton) getView(R.id.adapter_alarm_ibt_del);
            // The delete button reports to this holder, so its taps reach onClick below with the
            // delete button's own id.
            ibtDel.setOnClickListener(this);
        }

        @Override
        protected void onRefresh(int position) {
            MeshAlarmGroup bean = getItem(position);
            if (bean != null) {
                ivwAlarmEnable.setSelected(bean.isEnable());
                tvTime.setText(bean.getTime());
                tvWeek.setText(bean.fromatWeek(context));
                // Only the marked row shows the delete button, and that same row hides its arrow;
                // every other row shows the reverse.
                ibtDel.setVisibility(position == onLongClickItem ? View.VISIBLE : View.GONE);
                ibtIndex.setVisibility(position != onLongClickItem ? View.VISIBLE : View.GONE);
                // The group count is followed by a label, so a count of 3 renders as "3" plus the
                // label text, with digits in the default locale.
                tvCount.setText(String.format(Locale.getDefault(), "%d%s", bean.getCount(), context.getString(R.string.lable_group_has_lights)));
            }
        }

        @Override
        public void onClick(View v) {
            // Any tap, including a tap on the delete button, ends long-press mode before the
            // listener sees it. The listener tells the buttons apart by v.getId().
            resumeLongItem();
            switch (v.getId()) {
                case R.id.adapter_alarm_ibt_del: {
                    if (onClickListener != null)
                        onClickListener.onItemClick(v, getAdapterPosition());
                }
                break;
                default: {
                    if (onClickListener != null)
                        onClickListener.onItemClick(v, getAdapterPosition());
                }
                break;
            }
        }


        @Override
        public boolean onLongClick(View view) {
            int resumePosition = -1;
            boolean consume = false;
            // A long press while a row is marked only unmarks that row and consumes the event; the
            // long-click listener is not called.
            if (hasLongClick()) {
                resumePosition = onLongClickItem;
                resumeLongPosition();
                notifyItemChanged(resumePosition);
                consume = true;
            } else {
                // Otherwise this row becomes the marked one and the base holder reports the long
                // click.
                onLongClickItem = getAdapterPosition();
                notifyItemChanged(onLongClickItem);
                consume = super.onLongClick(view);
            }
            return consume;
        }
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }
}
