/*
 * Shows the same icon-and-titles rows as AdapterCommon, built on BaseAdapter2, which takes the
 * click listeners and exposes them to the holders. It adds a long-press state: a long press marks
 * one row so its delete button shows when rebound, and a second long press clears it through
 * resumeLongClick, which every tap also calls. Check holders also listen on the indicator itself.
 * In modes other than CHECK a click goes to the multToggle hook so the subclass can flip that row,
 * and onChecked reports the result on the next bind.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.recycler.BaseAdapter2;
import com.recycler.BaseHolder2;

public class AdapterCommon2<B> extends BaseAdapter2<B, AdapterCommon2<B>.CommonHolder> {
    /**
     * Row modes as in AdapterCommon: CHECK keeps one selectId, while CHECK_MUL defers to
     * multToggle and onChecked.
     */
    public static final int COMMON_TYPE_DEFAULT = 0;
    public static final int COMMON_TYPE_INDEX = 1;
    public static final int COMMON_TYPE_CHECK = 2;
    public static final int COMMON_TYPE_CHECK_MUL = 3;

    /**
     * Every row uses this mode; the three-argument constructor leaves it at COMMON_TYPE_DEFAULT.
     */
    private int realViewType = COMMON_TYPE_DEFAULT;
    /**
     * Selected position in CHECK mode, or -1 for none.
     */
    private int selectId = -1;

    public AdapterCommon2(Context context, BaseHolder2.OnItemClick onItemClick, BaseHolder2.OnItemLongClick onItemLongClick, int realViewType) {
        super(context, onItemClick, onItemLongClick);
        this.realViewType = realViewType;
        this.selectId = -1;
    }

    public AdapterCommon2(Context context, BaseHolder2.OnItemClick onItemClick, BaseHolder2.OnItemLongClick onItemLongClick) {
        super(context, onItemClick, onItemLongClick);
    }

    @Override
    public int getRealViewType(int position) {
        return realViewType;
    }

    @Override
    public CommonHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        // onItemClick and onItemLongClick here are BaseAdapter2's fields, filled by the super
        // constructor calls above.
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
        holder.onRefresh(position);
    }

    public int getSelectId() {
        return selectId;
    }

    public void setSelectId(int selectId) {
        // Stores the value without asking for a rebind; visible rows update when they are next
        // bound.
        this.selectId = selectId;
    }

    public B getSelectItem() {
        // Only CHECK mode with a selection yields an item; otherwise the result is null.
        if (realViewType == COMMON_TYPE_CHECK && getSelectId() != -1) {
            return getItem(getSelectId());
        }
        return null;
    }

    protected int getIconResId(int position) {
        return 0;
    }

    protected String getMainTitle(int position) {
        return null;
    }

    protected String getSecondTitle(int position) {
        return null;
    }

    /**
     * Called when a check holder is clicked in any mode except CHECK. The default does nothing, so
     * multi-check rows never change state unless a subclass overrides this together with
     * onChecked.
     */
    protected void multToggle(int position) {

    }

    protected boolean onChecked(int position) {
        return false;
    }

    class CommonHolder extends BaseRoundCornerHolder2 {
        /**
         * Field initializers run right after the super constructor returns and before the
         * constructor body, so the setup calls below already see these views.
         */
        ImageView ivwIcon = getView(R.id.adapter_common_ivw_icon);
        TextView tvMainTitle = getView(R.id.adapter_common_tv_main_title);
        TextView tvSecondTitle = getView(R.id.adapter_common_tv_second_title);
        ImageView ibtMult = getView(R.id.adapter_common_ibt_mult);
        ImageButton ibtDelete = getView(R.id.adapter_common_ibt_delete);

        CommonHolder(ViewGroup parent, int layoutResId, BaseHolder2.OnItemClick onItemClick, BaseHolder2.OnItemLongClick onItemLongClick) {
            super(parent, layoutResId, onItemClick, onItemLongClick);
            ibtMult.setVisibility(View.GONE);
            // Clicks on the delete button are routed to this holder's onClick, which falls through
            // to the base handler.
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
            // Any tap on the row or its buttons first calls resumeLongClick, the same call
            // onLongClick uses to leave the long-press state; no rebind is requested here.
            resumeLongClick();
            B item = getItem(getAdapterPosition());
            switch (v.getId()) {
                case R.id.adapter_common_ibt_delete:

                    break;

                default:
                    break;
            }
            super.onClick(v);
        }

        /**
         * 刷新
         */
        @Override
        protected void onRefresh(int position) {
            // Visibility is set both ways on every bind because holders are recycled, and the
            // delete button (set after the subtitle) follows isLongClick() at bind time.
            super.onRefresh(position);
            // 图标
            int iconResId = getIconResId(position);
            ivwIcon.setVisibility(iconResId > 0 ? View.VISIBLE : View.GONE);
            if (iconResId > 0) {
                ivwIcon.setImageResource(iconResId);
            }
            // 标题
            String mainTitle = getMainTitle(position);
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
            // 删除按钮
            ibtDelete.setVisibility(isLongClick() ? View.VISIBLE : View.GONE);
        }


        @Override
        public boolean onLongClick(View v) {
            // A long press while in the long-press state remembers the marked row, clears the
            // state and rebinds that row so its delete button hides. It then returns true without
            // calling the base handler.
            if (isLongClick()) {
                int oldLongClick = onLongClickItem;
                resumeLongClick();
                notifyItemChanged(oldLongClick);
                return true;
            } else {
                // A first long press marks this row and rebinds it so onRefresh shows its delete
                // button; the base handler then runs.
                onLongClickItem = getAdapterPosition();
                notifyItemChanged(onLongClickItem);
            }
            return super.onLongClick(v);
        }
    }

    /**
     * Index mode shows the indicator as a right arrow and adds no other behaviour.
     */
    class CommonIndexHolder extends CommonHolder {
        CommonIndexHolder(ViewGroup parent, int layoutResId, BaseHolder2.OnItemClick onItemClick, BaseHolder2.OnItemLongClick onItemLongClick) {
            super(parent, layoutResId, onItemClick, onItemLongClick);
            ibtMult.setVisibility(View.VISIBLE);
            ibtMult.setBackgroundResource(R.drawable.selector_btn_arrow_right);
        }
    }

    /**
     * Check holder for CHECK and CHECK_MUL; the indicator is made visible with the check drawable.
     */
    class CommonCheckHolder extends CommonHolder {
        CommonCheckHolder(ViewGroup parent, int layoutResId, BaseHolder2.OnItemClick onItemClick, BaseHolder2.OnItemLongClick onItemLongClick) {
            super(parent, layoutResId, onItemClick, onItemLongClick);
            ibtMult.setVisibility(View.VISIBLE);
            ibtMult.setBackgroundResource(R.drawable.selector_btn_check);
            // Tapping the indicator runs this holder's onClick.
            ibtMult.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    // Single-select: tapping the selected row sets selectId to -1. Tapping another
                    // row, for example 3 while 1 is selected, rebinds 1 as unselected, then sets
                    // selectId to 3 and rebinds it.
                    if (realViewType == AdapterCommon2.COMMON_TYPE_CHECK) {
                        if (selectId == getAdapterPosition()) {
                            selectId = -1;
                            notifyItemChanged(getAdapterPosition());
                        } else {
                            if (selectId != -1) {
                                int oldId = selectId;
                                selectId = -1;
                                notifyItemChanged(oldId);
                            }
                            selectId = getAdapterPosition();
                            notifyItemChanged(getAdapterPosition());
                        }
                    } else {
                        // Other modes hand the row to the subclass; the indicator changes only
                        // when onChecked reports it on a later bind.
                        multToggle(getAdapterPosition());
                    }
                    break;
            }
            super.onClick(v);
        }

        /**
         * 刷新
         */
        @Override
        protected void onRefresh(int position) {
            super.onRefresh(position);
            // CHECK compares against selectId; the other modes ask onChecked.
            if (realViewType == COMMON_TYPE_CHECK) {
                ibtMult.setSelected(selectId == position);
            } else {
                ibtMult.setSelected(onChecked(position));
            }
        }
    }
}
