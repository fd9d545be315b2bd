/*
 * Variant of the common icon-and-titles adapter that uses the adapter_common_ex layout, has no
 * delete button, and sets each row's height when its holder is created. Heights for normal and big
 * rows are read from dimension resources in the constructor, and setBigView chooses which one new
 * holders use. Mode handling matches AdapterCommon: one mode for all rows, selectId for single
 * check, and onChecked for the other check mode, whose constant here is 4.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.recycler.BaseAdapter;

public class AdapterCommonEx<B> extends BaseAdapter<B, AdapterCommonEx<B>.CommonHolder> {
    /**
     * Row modes; CHECK and CHECK_MUL both get the check holder.
     */
    public static final int COMMON_TYPE_DEFAULT = 0;
    public static final int COMMON_TYPE_INDEX = 1;
    public static final int COMMON_TYPE_CHECK = 2;
    public static final int COMMON_TYPE_CHECK_MUL = 4;

    /**
     * Stored only so they can be passed to each holder.
     */
    private MeshBaseHolder.OnItemClick onItemClick;
    private MeshBaseHolder.OnItemLongClick onItemLongClick;

    /**
     * Mode for every row, returned by getRealViewType for all positions.
     */
    private int realViewType = COMMON_TYPE_DEFAULT;
    /**
     * Selected position in CHECK mode, or -1 when nothing is selected.
     */
    private int selectId = -1;
    /**
     * Pixel heights for normal and big rows, truncated to int from the dimension resources.
     */
    private int heightView = 0;
    private int heightViewBig = 0;
    /**
     * Read when a holder is created, not when it is bound.
     */
    private boolean isBigView = false;

    public AdapterCommonEx(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
        this(context, onItemClick, onItemLongClick, COMMON_TYPE_DEFAULT);
    }

    public AdapterCommonEx(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick, int realViewType) {
        super(context);
        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
        this.realViewType = realViewType;
        this.selectId = -1;
        // Resources.getDimension returns a float in pixels; the cast drops the fraction, so 52.5
        // becomes 52.
        heightView = (int) context.getResources().getDimension(R.dimen.height_list_item_corner);
        heightViewBig = (int) context.getResources().getDimension(R.dimen.height_list_item_corner_big);
    }

    /**
     * Affects only holders created after the call; holders already built keep their height, so on
     * a populated list the change shows only as new holders are made.
     */
    public void setBigView(boolean bigView) {
        isBigView = bigView;
    }

    @Override
    public int getRealViewType(int position) {
        return realViewType;
    }

    @Override
    public CommonHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        // Every mode inflates adapter_common_ex; unknown view types fall back to the plain holder.
        switch (viewType) {
            case COMMON_TYPE_INDEX:
                return new CommonIndexHolder(parent, R.layout.adapter_common_ex, onItemClick, onItemLongClick);
            case COMMON_TYPE_CHECK:
            case COMMON_TYPE_CHECK_MUL:
                return new CommonCheckHolder(parent, R.layout.adapter_common_ex, onItemClick, onItemLongClick);
            default:
                return new CommonHolder(parent, R.layout.adapter_common_ex, onItemClick, onItemLongClick);
        }
    }

    @Override
    public void onBindRealViewHolder(CommonHolder holder, int position) {
        // Binding is delegated to the holder's onRefresh.
        holder.onRefresh(position);
    }

    public int getSelectId() {
        return selectId;
    }

    public void setSelectId(int selectId) {
        // Only stores the value; no rebind is requested.
        this.selectId = selectId;
    }

    public B getSelectItem() {
        // Returns null outside CHECK mode or when nothing is selected.
        if (realViewType == COMMON_TYPE_CHECK && getSelectId() != -1) {
            return getItem(getSelectId());
        }
        return null;
    }

    /**
     * Content hooks: an icon id of 0 or a null title hides its view, and onChecked drives the
     * indicator in modes other than CHECK.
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
     * Row holder: it looks up its views, hides the indicator and fixes the root layout height
     * once.
     */
    class CommonHolder extends BaseRoundCornerHolderEx {
        RelativeLayout layoutRoot;
        ImageView ivwIcon;
        TextView tvMainTitle;
        TextView tvSecondTitle;
        ImageView ibtMult;

        CommonHolder(ViewGroup parent, int layoutResId, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
            super(parent, layoutResId, onItemClick, onItemLongClick);
            layoutRoot = getView(R.id.adapter_common_layout_root);
            ivwIcon = getView(R.id.adapter_common_ivw_icon);
            tvMainTitle = getView(R.id.adapter_common_tv_main_title);
            tvSecondTitle = getView(R.id.adapter_common_tv_second_title);
            ibtMult = getView(R.id.adapter_common_ibt_mult);
            ibtMult.setVisibility(View.GONE);

            // The height is set only here, so a recycled holder keeps it across binds; if
            // isBigView was true when the holder was built, the row stays at heightViewBig.
            ViewGroup.LayoutParams layoutParams = layoutRoot.getLayoutParams();
            layoutParams.height = isBigView ? heightViewBig : heightView;
            layoutRoot.setLayoutParams(layoutParams);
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
                default:
                    break;
            }
            super.onClick(v);
        }

        @Override
        protected void onRefresh(int position) {
            // Each view's visibility is set both ways on every bind, since a recycled holder may
            // still show a previous row's state.
            super.onRefresh(position);
            // 图标
            int iconResId = getIconResId(position);
            // A positive id shows the icon; 0 hides it.
            ivwIcon.setVisibility(iconResId > 0 ? View.VISIBLE : View.GONE);
            if (iconResId > 0) {
                ivwIcon.setImageResource(iconResId);
            }
            // 子标题
            String secondTitle = getSecondTitle(position);
            // A null subtitle hides the view; an empty string shows it blank.
            tvSecondTitle.setVisibility(secondTitle != null ? View.VISIBLE : View.GONE);
            if (secondTitle != null) {
                tvSecondTitle.setText(secondTitle);
            }
            // 标题
            String mainTitle = getMainTitle(position);
            tvMainTitle.setVisibility(mainTitle != null ? View.VISIBLE : View.GONE);
            if (mainTitle != null) {
                tvMainTitle.setText(mainTitle);
            }
        }
    }

    /**
     * Index mode shows a right-arrow indicator and otherwise behaves like the plain holder.
     */
    class CommonIndexHolder extends CommonHolder {
        CommonIndexHolder(ViewGroup parent, int layoutResId, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
            super(parent, layoutResId, onItemClick, onItemLongClick);
            ibtMult.setVisibility(View.VISIBLE);
            ibtMult.setBackgroundResource(R.drawable.selector_btn_arrow_right);
        }
    }

    /**
     * Check holder for CHECK and CHECK_MUL; only CHECK updates selectId on click, while CHECK_MUL
     * leaves the state to the subclass.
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
                    // Single-selection toggle: tapping the selected row clears it. Tapping another
                    // row first clears and rebinds the old one, then selects and rebinds the
                    // tapped one, so at most one row shows checked.
                    if (realViewType == AdapterCommonEx.COMMON_TYPE_CHECK) {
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
                    }
                    break;
            }
            // The base handler runs after selectId has changed.
            super.onClick(v);
        }

        /**
         * 刷新
         */
        @Override
        protected void onRefresh(int position) {
            super.onRefresh(position);
            // CHECK reads selectId; the other modes ask onChecked.
            if (realViewType == COMMON_TYPE_CHECK) {
                ibtMult.setSelected(selectId == position);
            } else {
                ibtMult.setSelected(onChecked(position));
            }
        }
    }
}
