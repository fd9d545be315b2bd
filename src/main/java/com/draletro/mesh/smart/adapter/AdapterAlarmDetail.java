/*
 * Lists the actions of one alarm, with each row showing the target device's icon and name plus a
 * summary of its command. onRefresh picks the summary from getCmd(): on/off text, a brightness
 * percentage, a color-temperature label, a dynamic-mode name with a jump or shade suffix, or a
 * color swatch in place of the text. onLongClickItem tracks a single long-pressed row, set and
 * cleared the same way as in the alarm list. Every change to it triggers notifyItemChanged for the
 * affected row.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.Dynamic;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.alarm.MeshAlarm;
import com.recycler.BaseAdapter;

import java.util.Locale;

public class AdapterAlarmDetail extends BaseAdapter<MeshAlarm, AdapterAlarmDetail.VHAlarmDetail> {

    private MeshBaseHolder.OnItemClick onClickListener;
    private MeshBaseHolder.OnItemLongClick onLongClickListener;
    private int onLongClickItem = -1;

    public AdapterAlarmDetail(Context context, MeshBaseHolder.OnItemClick onClickListener, MeshBaseHolder.OnItemLongClick onLongClickListener) {
        super(context);
        this.onClickListener = onClickListener;
        this.onLongClickListener = onLongClickListener;
    }

    @Override
    public VHAlarmDetail onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VHAlarmDetail(parent, R.layout.adapter_alarm_detail, onClickListener, onLongClickListener);
    }

    @Override
    public void onBindRealViewHolder(VHAlarmDetail holder, int position) {
        holder.onRefresh(position);
    }

    public boolean hasLongClick() {
        return onLongClickItem != -1;
    }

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

    class VHAlarmDetail extends BaseRoundCornerHolder {
        ImageView ivwIcon = (ImageView) getView(R.id.adapter_alarm_detail_ivw_icon);
        TextView tvName = (TextView) getView(R.id.adapter_alarm_detail_tv_name), tvContent = (TextView) getView(R.id.adapter_alarm_detail_tv_content);
        View tvColor = getView(R.id.adapter_alarm_detail_vw_color);

        VHAlarmDetail(ViewGroup parent, int layoutId, OnItemClick onClickListener, OnItemLongClick onLongClickListener) {
            super(parent, layoutId, onClickListener, onLongClickListener);

        }

        @Override
        protected void onRefresh(int position) {
            // The base round-corner holder refreshes first with the same position; it gets the
            // list size through getTotal below.
            super.onRefresh(position);
            MeshAlarm bean = getItem(position);
            // Each alarm shown here must carry a target device, because its icon and name are read
            // without a null check.
            MeshDevice device = bean.getTagDevice();
            ivwIcon.setBackgroundResource(device.getIcon());
            tvName.setText(device.getName());
            // Holders are recycled, so visibility and text are reset before the switch. A row that
            // last showed a swatch would otherwise keep it, and an unknown command leaves the text
            // blank.
            tvColor.setVisibility(View.GONE);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText("");
            // 1: on/off, 2: level, 3: color, 4: color temperature, 5: dynamic mode
            switch (bean.getCmd()) {
                case 1: {
                    tvContent.setText(bean.isOpen()
                            ? R.string.lable_alarm_open
                            : R.string.lable_alarm_close);
                }
                break;
                case 4: {
                    tvContent.setText(R.string.title_cct);
                }
                break;
                case 2: {
                    // Masking with 0xFF reads the level as unsigned 0–255. A byte of -1 becomes
                    // 255, giving "100%", and 128 gives 128*100/255 = 50.19, which the int cast
                    // truncates to "50%".
                    float level = (bean.getLevel() & 0xFF);
                    float percentage = level * 100 / 255;
                    tvContent.setText(String.format(Locale.getDefault(), "%d%%", (int) percentage));
                }
                break;
                case 5: {
                    Dynamic dynamicSelect = null;
                    // Linear search of the default modes by id; if no mode matches, the text stays
                    // blank from the reset above.
                    for (Dynamic dynamic : Dynamic.getDefaults()) {
                        if (dynamic.getModeId() == bean.getDynamicId()) {
                            dynamicSelect = dynamic;
                            break;
                        }
                    }
                    if (dynamicSelect != null) {
                        // A fade time of 0 selects the jump suffix, and any other value selects
                        // the shade suffix.
                        int modeStr = bean.getFadeTime() == 0 ? R.string.lable_dynamic_mode_jump : R.string.lable_dynamic_mode_shade;
                        String text = String.format(Locale.getDefault(), "%s%s", context.getString(dynamicSelect.getNameId()), context.getString(modeStr));
                        tvContent.setText(text);
                    }
                }
                break;
                case 3: {
                    // The color command hides the text and shows a swatch filled with getColor()
                    // as a packed ARGB int.
                    tvColor.setVisibility(View.VISIBLE);
                    tvContent.setVisibility(View.GONE);
                    tvColor.setBackgroundColor(bean.getColor());
                }
                break;
            }
        }

        @Override
        public void onClick(View v) {
            // A tap clears any long-press mark before the listener receives the view and position.
            resumeLongItem();
            if (onClickListener != null)
                onClickListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            int resumePosition = -1;
            boolean consume = false;
            // A second long press anywhere only unmarks the current row and consumes the event;
            // the first long press marks this row and delegates to the base holder.
            if (hasLongClick()) {
                resumePosition = onLongClickItem;
                resumeLongPosition();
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
        protected int getTotal() {
            return getItemCount();
        }
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }
}
