/*
 * Lists mesh shares, each with a name, access-level text, a tip, a select button and a delete
 * button. A long press puts one row into a delete state tracked by onLongClickItem, which swaps
 * the select button and tip for the delete button. A second long press, or a touch-down on any
 * row, clears that state again. The row whose user name equals curMeshName shows as selected. Taps
 * on the name, select or delete controls go to the click callback, except a tap on a select button
 * that is already selected.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshShare;
import com.recycler.BaseAdapter;

import java.util.Locale;

public class AdapterShare extends BaseAdapter<MeshShare, AdapterShare.VHShare> {

    private MeshBaseHolder.OnItemLongClick onItemLongClick;
    private MeshBaseHolder.OnItemClick onItemClick;
    /**
     * Adapter position of the row in the delete state, or -1 when there is none.
     */
    private int onLongClickItem = -1;
    /**
     * Compared with each share's user name to mark the active share; setting it rebinds every row.
     */
    private String curMeshName;

    public AdapterShare(Context context) {
        this(context, null);
    }

    public AdapterShare(Context context, MeshBaseHolder.OnItemClick onItemClick) {
        this(context, onItemClick, null);
    }

    public AdapterShare(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
        super(context);
        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
        this.onLongClickItem = -1;
    }

    @Override
    public VHShare onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VHShare(parent, R.layout.adapter_share, onItemClick, onItemLongClick);
    }

    @Override
    public void onBindRealViewHolder(VHShare holder, int position) {
        holder.onRefresh(position);
    }

    public void resumeLongPosition() {
        this.onLongClickItem = -1;
    }

    public boolean hasLongClick() {
        return onLongClickItem != -1 ? true : false;
    }

    /**
     * Clears the delete state and rebinds the row that had it. It returns whether there was such a
     * row, which lets the touch listener consume the touch-down.
     */
    public boolean resumeLongItem() {
        if (hasLongClick()) {
            notifyItemChanged(onLongClickItem);
            resumeLongPosition();
            return true;
        } else {
            return false;
        }
    }

    public void setCurMeshName(String curMeshName) {
        this.curMeshName = curMeshName;
        notifyDataSetChanged();
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }

    class VHShare extends MeshBaseHolder {
        ImageView icon;
        TextView tvName, tvGradeDes, tvTip;
        ImageButton itbSelct, ibtDel;

        VHShare(ViewGroup parent, int layoutId, OnItemClick click, OnItemLongClick click1) {
            super(parent, layoutId, click, click1);
            icon = this.getView(R.id.adapter_share_icon);
            tvName = this.getView(R.id.adapter_share_name);
            tvGradeDes = this.getView(R.id.adapter_share_grade_des);
            tvTip = this.getView(R.id.adapter_share_tip);
            itbSelct = this.getView(R.id.adapter_share_btn_select);
            ibtDel = this.getView(R.id.adapter_share_btn_del);

            tvName.setOnClickListener(this);
            itbSelct.setOnClickListener(this);
            ibtDel.setOnClickListener(this);

            // While a row is in the delete state, a touch-down on any row only cancels that state.
            // Returning true consumes the event, so it does not go on to become a click or long
            // press on this row.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            return resumeLongItem();
                    }
                    return false;
                }
            });
        }

        @Override
        protected void onRefresh(int position) {
            MeshShare share = getItem(position);
            if (share != null) {
                String name = share.getName();
                // A share with no name gets the region title plus its 1-based position; position
                // 2, for example, gives the title followed by 3. The name is written back into the
                // share object.
                if (TextUtils.isEmpty(name)) {
                    name = String.format(Locale.getDefault(), "%s%d", tvName.getContext().getResources().getString(R.string.title_region), (position + 1));
                    share.setName(name);
                }
                tvName.setText(name);
                String gradeText = getContext().getResources().getString(share.isHighGrade() ? R.string.share_high : R.string.share_low);
                // Line breaks in the access-level string are removed so it shows on one line.
                tvGradeDes.setText(gradeText.replace("\n", ""));
                tvTip.setText(share.isHighGrade() ? R.string.lable_region_to_share : R.string.lable_region_low_group_not_to_share);
                // In the delete state the select button and tip become INVISIBLE, keeping their
                // space, and the delete button appears. Otherwise the delete button is GONE.
                itbSelct.setVisibility(onLongClickItem != position ? View.VISIBLE : View.INVISIBLE);
                tvTip.setVisibility(onLongClickItem != position ? View.VISIBLE : View.INVISIBLE);
                ibtDel.setVisibility(onLongClickItem != position ? View.GONE : View.VISIBLE);
                itbSelct.setSelected(share.getUserName().equals(curMeshName));
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.adapter_share_btn_select:
                    // A tap on an already selected share is dropped. Any other tap on the select
                    // button falls through to the shared callback path.
                    if (view.isSelected()) return;
                case R.id.adapter_share_name:
                default:
                    if (null != onClickListener) onClickListener.onItemClick(view, getAdapterPosition());
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // A long press toggles the delete state. If any row has it, that state is cleared,
            // even when it belongs to a different row; otherwise this row enters it. Returning
            // true keeps a click from following.
            if (hasLongClick()) {
                int old = onLongClickItem;
                resumeLongPosition();
                notifyItemChanged(old);
            } else {
                onLongClickItem = getAdapterPosition();
                notifyItemChanged(onLongClickItem);
            }
            return true;
        }
    }


}
