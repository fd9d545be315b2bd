/*
 * Shows a collapsible list for picking devices for a scene, with each MeshSelectGroup as a section
 * header and its devices as the rows under it. Expanded state is kept per section index, and a
 * collapsed section reports zero rows, so toggling a header's arrow changes row counts and
 * triggers a full refresh. Header and row check buttons send clicks to one shared OnItemClick. For
 * a header the position passed is the section index; for a device row it is the index within the
 * section, and the section is put in the clicked view's tag.
 */
package com.draletro.mesh.smart.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.bean.MeshSelectGroup;
import com.recycler.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdapterSceneSettings extends SectionedRecyclerViewAdapter<AdapterSceneSettings.HeaderHolder,
        AdapterSceneSettings.DescHolder, RecyclerView.ViewHolder> {

    private MeshBaseHolder.OnItemClick onItemClick;
    private List<MeshSelectGroup> groupList = new ArrayList<>();
    /**
     * Keyed by section index and false by default, so every section starts collapsed; reload does
     * not clear it, so expansion stays with the index rather than with the group.
     */
    private SparseBooleanArray mBooleanMap;

    public AdapterSceneSettings(MeshBaseHolder.OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
        mBooleanMap = new SparseBooleanArray();
    }

    /**
     * Copies the given groups into the adapter's own list, so later changes to the caller's list
     * do not reach the adapter; passing null empties the list.
     */
    public void reload(List<MeshSelectGroup> groupList) {
        if (this.groupList == null) this.groupList = new ArrayList<>();

        this.groupList.clear();
        if (groupList != null)
            this.groupList.addAll(groupList);
        notifyDataSetChanged();
    }

    public List<MeshSelectGroup> getGroupList() {
        return groupList;
    }


    /**
     * Out-of-range positions give null instead of throwing.
     */
    public MeshSelectGroup getMeshGroup(int position) {
        if (position < 0 || position >= groupList.size()) return null;
        return groupList.get(position);
    }

    /**
     * Returns null when the group or child index is out of range, or when the group has no device
     * list.
     */
    public MeshDevice getMeshDeviece(int group, int child) {
        MeshSelectGroup tempGroup = getMeshGroup(group);
        if (tempGroup != null) {
            List<MeshDevice> tempDeviceList = tempGroup.getDeviceList();
            if (tempDeviceList != null && child >= 0 && child < tempDeviceList.size()) {
                return tempDeviceList.get(child);
            }
        }
        return null;
    }


    @Override
    protected int getSectionCount() {
        if (this.groupList == null) return 0;
        return this.groupList.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        // Collapsed sections add no rows; an expanded section needs a non-null device list.
        if (!mBooleanMap.get(section))
            return 0;
        return groupList.get(section).getDeviceList().size();
    }

    @Override
    protected HeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        return new HeaderHolder(parent, R.layout.adapter_scene_setting_head, onItemClick);
    }

    @Override
    protected DescHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new DescHolder(parent, R.layout.adapter_scene_setting_desc, onItemClick);
    }


    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderHolder holder, final int section) {

        final MeshSelectGroup tempScene = getMeshGroup(section);
        if (tempScene != null) {
            String groupName = tempScene.getGroupName();
            if (TextUtils.isEmpty(groupName)) {
                // A group without a name is labelled by its 1-based index, so section 0 shows the
                // lable_group text followed by 1; unlike scene names, this is not stored back.
                groupName = String.format(Locale.getDefault(), "%s%d",
                        holder.ibtArrowDown.getContext().getResources().getString(R.string.lable_group),
                        (section + 1));

            }
            holder.tvwName.setText(groupName);
            holder.ibtCheck.setSelected(tempScene.isAllSelect());

            // This replaces the listener the holder set on the button, so header check clicks
            // reach onItemClick with the section index, not the holder's adapter position.
            holder.ibtCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null)
                        onItemClick.onItemClick(v, section);
                }
            });


            // Expanded headers use the up background so they join the mid and down pieces drawn on
            // the rows below.
            holder.layoutRoot.setBackgroundResource(mBooleanMap.get(section) ? R.drawable.up : R.drawable.list_item_bg);

            holder.ibtArrowDown.setSelected(mBooleanMap.get(section));
            holder.ibtArrowDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only groups with devices can be expanded, so this path never expands a
                    // section whose list is empty or null.
                    if (tempScene.getDeviceList() != null && !tempScene.getDeviceList().isEmpty()) {
                        boolean state = mBooleanMap.get(section);
                        mBooleanMap.put(section, !state);
                        // A full refresh is needed because the section's row count switches
                        // between 0 and its device count.
                        notifyDataSetChanged();
                    }
                }
            });

        }

    }

    @Override
    protected void onBindItemViewHolder(DescHolder holder, final int section, final int position) {
        MeshSelectGroup tempDeviceList = groupList.get(section);
        if (tempDeviceList != null) {

            // Here position is the index inside the section, not the adapter position.
            final MeshDevice mSingleLight = tempDeviceList.getDeviceList().get(position);
            holder.ibtCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null) {
                        // The section goes in the view's tag, because the listener receives only
                        // the in-section position.
                        v.setTag(section);
                        onItemClick.onItemClick(v, position);
                    }

                }
            });
            if (mSingleLight != null) {
                String name = mSingleLight.getName();
                if (TextUtils.isEmpty(name)) {
                    name = holder.tvwName.getContext().getResources().getString(R.string.light_name);
                }
                holder.tvwName.setText(name);
                // The check state comes from the device's own isSceneSelect flag; the adapter
                // keeps no selection of its own.
                holder.ibtCheck.setSelected(mSingleLight.isSceneSelect());
                holder.ivwIcon.setBackgroundResource(mSingleLight.getIcon());
            }

            // Picks the background piece by place in the section: a single device gets down, and
            // with three devices rows 0, 1 and 2 get mid, mid and down.
            if (position == 0) {
                if (tempDeviceList.getDeviceList().size() == 1) {
                    holder.rootLayout.setBackgroundResource(R.drawable.down);

                } else {
                    holder.rootLayout.setBackgroundResource(R.drawable.mid);

                }
            } else if (position == tempDeviceList.getDeviceList().size() - 1) {
                holder.rootLayout.setBackgroundResource(R.drawable.down);
            } else {
                holder.rootLayout.setBackgroundResource(R.drawable.mid);

            }
        }
    }


    /**
     * No section has a footer, so the footer binder below has nothing to fill.
     */
    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    @Override
    protected void onBindSectionFooterViewHolder(final RecyclerView.ViewHolder holder, final int section) {
    }


    /**
     * Holds the views for a group header; the adapter binds them in onBindSectionHeaderViewHolder,
     * so onRefresh is left empty.
     */
    class HeaderHolder extends MeshBaseHolder {
        TextView tvwName;
        FrameLayout layoutRoot;
        ImageButton ibtCheck;
        ImageButton ibtArrowDown;

        ImageView ivwIcon;


        public HeaderHolder(ViewGroup parent, int layoutRes,
                            MeshBaseHolder.OnItemClick onItemClick) {
            super(parent, layoutRes, onItemClick);
            layoutRoot = (FrameLayout) getView(R.id.adapter_scene_setting_head_root);
            tvwName = (TextView) getView(R.id.adapter_scene_setting_head_name);
            ivwIcon = (ImageView) getView(R.id.adapter_scene_setting_head_btn_icon);
            ibtCheck = (ImageButton) getView(R.id.adapter_scene_setting_head_btn_select);
            ibtArrowDown = (ImageButton) getView(R.id.adapter_scene_setting_head_btn_arrow);
            // This listener is overwritten on every bind, and the arrow button gets its listener
            // only from the bind.
            ibtCheck.setOnClickListener(this);
        }

        @Override
        protected void onRefresh(int position) {

        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.adapter_scene_setting_head_btn_arrow:
                    if (onClickListener != null)
                        onClickListener.onItemClick(v, getAdapterPosition());
                    break;
                case R.id.adapter_scene_setting_head_btn_select:
                    if (onClickListener != null)
                        onClickListener.onItemClick(v, getAdapterPosition());

                    break;
                default:
                    super.onClick(v);
                    break;
            }
        }

        /**
         * Returning true consumes long presses on headers without calling the base handler.
         */
        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    /**
     * Holds the views for one device row; the adapter binds them in onBindItemViewHolder.
     */
    class DescHolder extends MeshBaseHolder {
        TextView tvwName;

        FrameLayout rootLayout;

        ImageButton ibtCheck;


        ImageView ivwIcon;

        public DescHolder(ViewGroup parent, int layoutRes, OnItemClick onItemClick) {
            super(parent, layoutRes, onItemClick);
            ivwIcon = (ImageView) getView(R.id.adapter_scene_setting_desc_btn_icon);
            tvwName = (TextView) getView(R.id.adapter_scene_setting_desc_name);
            ibtCheck = (ImageButton) getView(R.id.adapter_scene_setting_desc_btn_select);
            // Also replaced by the listener set in onBindItemViewHolder.
            ibtCheck.setOnClickListener(this);
            rootLayout = (FrameLayout) getView(R.id.adapter_scene_setting_desc_root);
        }

        @Override
        protected void onRefresh(int position) {

        }

        void onRefresh(int gPos, int cPos) {
            final MeshGroup tempGroup = (MeshGroup) groupList.get(gPos);
        }

    }
}
