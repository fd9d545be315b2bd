/*
 * Generic RecyclerView adapter that shows each item as an icon, a main title and an optional
 * subtitle, with a trailing indicator whose style depends on a mode fixed at construction.
 * Subclasses supply the content through getIconResId, getMainTitle, getSecondTitle and onChecked,
 * which each holder's onRefresh calls on every bind. In the single-check mode the adapter keeps
 * one selected position in selectId. Check holders change it on click and ask for the old and new
 * rows to be rebound, and getSelectItem reads it back. The click listeners passed in are handed to
 * every holder it creates.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.recycler.BaseAdapter;

public class AdapterCommon<B> extends BaseAdapter<B, AdapterCommon<B>.CommonHolder> {
    /**
     * Row modes are plain, index (right-arrow indicator), single check and multi check; CHECK and
     * CHECK_MUL share the check holder, but only CHECK uses selectId.
     */
    public static final int COMMON_TYPE_DEFAULT = 0;
    public static final int COMMON_TYPE_INDEX = 1;
    public static final int COMMON_TYPE_CHECK = 2;
    public static final int COMMON_TYPE_CHECK_MUL = 3;

    /**
     * Stored only so they can be passed to each holder at creation.
     */
    private MeshBaseHolder.OnItemClick onItemClick;
    private MeshBaseHolder.OnItemLongClick onItemLongClick;

    /**
     * Mode for every item row: getRealViewType returns it whatever the position, so one adapter
     * never mixes row styles.
     */
    private int realViewType = COMMON_TYPE_DEFAULT;
    /**
     * Position of the single selected row in CHECK mode, or -1 for none; it is an item position,
     * not an item identifier.
     */
    private int selectId = -1;

    public AdapterCommon(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
        this(context, onItemClick, onItemLongClick, COMMON_TYPE_DEFAULT);
    }

    public AdapterCommon(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick, int realViewType) {
        super(context);
        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
        this.realViewType = realViewType;
        this.selectId = -1;
    }

    @Override
    public int getRealViewType(int position) {
        return realViewType;
    }

    @Override
    public CommonHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        // Holder class follows the view type; any value other than the three named modes gets a
        // plain holder, and all of them inflate the same layout.
        switch (viewType) {
            case COMMON_TYPE_INDEX:
                return new CommonIndexHolder(parent, R.layout.adapter_common, onItemClick, onItemLongClick);
            case COMMON_TYPE_CHECK:
            case COMMON_TYPE_CHECK_MUL:
                return new CommonCheckHolder(parent, R.layout.adapter_common, onItemClick, onItemLongClick);
            default:
                return new CommonHolder(parent, R.layout.adapter_common, onItemClick, onItemLongClick);
        }
    }

    @Override
    public void onBindRealViewHolder(CommonHolder holder, int position) {
        // All binding lives in the holder, so the subclass's content hooks decide what every row
        // shows.
        holder.onRefresh(position);
    }

    public int getSelectId() {
        return selectId;
    }

    public void setSelectId(int selectId) {
        // Only stores the value; rows already on screen show the new selection once they are next
        // rebound.
        this.selectId = selectId;
    }

    public B getSelectItem() {
        // Returns null in CHECK_MUL and the other modes, where checked state comes from onChecked
        // instead; in CHECK mode a selectId of 4 yields getItem(4).
        if (realViewType == COMMON_TYPE_CHECK && getSelectId() != -1) {
            return getItem(getSelectId());
        }
        return null;
    }

    /**
     * Content hooks whose defaults hide their views: an icon id of 0 or a null title leaves that
     * view GONE, and onChecked sets the indicator's selected state in modes other than CHECK.
     */
    protected int getIconResId(int position) {
        return 0;
    }

    protected String getMainTitle(int position) {
        return null;
    }

    protected String getSecondTitle(int position) {
        return null;
    }

    protected boolean onChecked(int position) {
        return false;
    }

    /**
     * Holder for one row: it looks up its views once and hides the indicator and delete button,
     * which subclasses show again after this constructor returns.
     */
    class CommonHolder extends BaseRoundCornerHolder {
        ImageView ivwIcon;
        TextView tvMainTitle;
        TextView tvSecondTitle;
        ImageView ibtMult;
        ImageButton ibtDelete;

        CommonHolder(ViewGroup parent, int layoutResId, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
            super(parent, layoutResId, onItemClick, onItemLongClick);
            ivwIcon = getView(R.id.adapter_common_ivw_icon);
            tvMainTitle = getView(R.id.adapter_common_tv_main_title);
            tvSecondTitle = getView(R.id.adapter_common_tv_second_title);
            ibtMult = getView(R.id.adapter_common_ibt_mult);
            ibtMult.setVisibility(View.GONE);
            ibtDelete = getView(R.id.adapter_common_ibt_delete);
            ibtDelete.setOnClickListener(this);
            ibtDelete.setVisibility(View.GONE);
        }

        @Override
        protected int getTotal() {
            return getItemCount();
        }

        @Override
        protected boolean hasHeader() {
            return hasHeaderView();
        }

        @Override
        protected boolean hasFooter() {
            return hasFooterView();
        }

        @Override
        public void onClick(View v) {
            B item = getItem(getAdapterPosition());
            switch (v.getId()) {
                case R.id.adapter_common_ibt_delete:
                    break;

                default:
                    break;
            }
            super.onClick(v);
        }

        @Override
        protected void onRefresh(int position) {
            // The parent bind runs first; each view's visibility is then set both ways on every
            // bind, because a recycled holder may still carry a previous row's state.
            super.onRefresh(position);
            // 图标
            int iconResId = getIconResId(position);
            // A positive resource id shows the icon; 0 hides it.
            ivwIcon.setVisibility(iconResId > 0 ? View.VISIBLE : View.GONE);
            if (iconResId > 0) {
                ivwIcon.setImageResource(iconResId);
            }
            // 标题
            String mainTitle = getMainTitle(position);
            // A null title hides the view; an empty string still shows it, blank.
            tvMainTitle.setVisibility(mainTitle != null ? View.VISIBLE : View.GONE);
            if (mainTitle != null) {
                tvMainTitle.setText(mainTitle);
            }
            // 子标题
            String secondTitle = getSecondTitle(position);
            tvSecondTitle.setVisibility(secondTitle != null ? View.VISIBLE : View.GONE);
            if (secondTitle != null) {
                tvSecondTitle.setText(secondTitle);
            }
        }
    }

    /**
     * Index mode shows the indicator as a right arrow and adds no click or bind behaviour.
     */
    class CommonIndexHolder extends CommonHolder {
        CommonIndexHolder(ViewGroup parent, int layoutResId, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
            super(parent, layoutResId, onItemClick, onItemLongClick);
            ibtMult.setVisibility(View.VISIBLE);
            ibtMult.setBackgroundResource(R.drawable.selector_btn_arrow_right);
        }
    }

    /**
     * Check holder for both CHECK and CHECK_MUL; only CHECK changes the selection on click.
     */
    class CommonCheckHolder extends CommonHolder {
        CommonCheckHolder(ViewGroup parent, int layoutResId, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
            super(parent, layoutResId, onItemClick, onItemLongClick);
            ibtMult.setVisibility(View.VISIBLE);
            ibtMult.setBackgroundResource(R.drawable.selector_btn_check);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    // Single-select toggle: with selectId 2, tapping row 5 clears selectId,
                    // rebinds row 2 as unselected, then sets selectId to 5 and rebinds row 5 as
                    // selected. Tapping row 5 again sets -1 and rebinds it.
                    if (realViewType == AdapterCommon.COMMON_TYPE_CHECK) {
                        if (selectId == getAdapterPosition()) {
                            selectId = -1;
                            notifyItemChanged(getAdapterPosition());
                        } else {
                            // The previous row is rebound so it loses its checked look; without
                            // this two rows could appear selected.
                            if (selectId != -1) {
                                int oldId = selectId;
                                selectId = -1;
                                notifyItemChanged(oldId);
                            }
                            selectId = getAdapterPosition();
                            notifyItemChanged(getAdapterPosition());
                        }
                    }
                    break;
            }
            // Selection is updated before the base click handling runs, so anything that handler
            // triggers already sees the new selectId.
            super.onClick(v);
        }

        /**
         * 刷新
         */
        @Override
        protected void onRefresh(int position) {
            super.onRefresh(position);
            // CHECK compares against the shared selectId; the other modes ask the subclass through
            // onChecked.
            if (realViewType == COMMON_TYPE_CHECK) {
                ibtMult.setSelected(selectId == position);
            } else {
                ibtMult.setSelected(onChecked(position));
            }
        }
    }
}
