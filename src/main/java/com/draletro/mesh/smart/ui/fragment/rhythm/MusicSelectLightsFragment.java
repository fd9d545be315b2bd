/*
 * Shows a list of either mesh groups or online mesh devices and returns the one the user taps to
 * the activity that hosts it. initView reads the select type from the fragment arguments, fills
 * the matching adapter from meshBle and attaches it to mList, which the view binder must have set
 * first. A tap in either holder calls back into onItemClick, which wraps the chosen item in a
 * MeshAgent, puts it in a result intent with RESULT_OK and finishes the hosting activity. The two
 * private adapters share one row layout and differ only in item type and in how the name and icon
 * are picked.
 */
package com.draletro.mesh.smart.ui.fragment.rhythm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.BaseRoundCornerHolder;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.MeshAgent;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;
import com.recycler.BaseAdapter;

import java.util.Locale;

/**
 * Describe: 音乐闪灯灯选择
 */

public class MusicSelectLightsFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick{

    /**
     * Bundle key for the int that initView copies into tagType.
     */
    public static final String SELECT_TYPE = "select_type";

    private AdapterDevice mAdapterDevice;
    private AdapterGroup mAdapterGroup;

    /**
     * Package-private so the generated view binder can assign it before initView uses it.
     */
    RecyclerView mList;

    /**
     * Stays 0 when the fragment has no arguments, which gives the device list; onItemClick reads
     * it again to know which adapter a position belongs to.
     */
    private int tagType = 0;

    @Override
    public String getTitle() {
        return getString(R.string.title_music_recythm_setting);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Both adapters are built each time, but only the one chosen below is filled and attached.
        mAdapterGroup = new AdapterGroup(getContext(), this);
        mAdapterDevice = new AdapterDevice(getContext(), this);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));

        Bundle arg = getArguments();
        if (arg != null){
            // getInt returns 0 when the key is absent, so a bundle without it also gives the
            // device list.
            tagType = arg.getInt(SELECT_TYPE);
        }
        // type 2 selects groups, anything else selects online devices
        if(tagType == 2){
            mAdapterGroup.reload(meshBle.getGroupList());
            mList.setAdapter(mAdapterGroup);
        }else {
            mAdapterDevice.reload(meshBle.getDevicesByOnline());
            mList.setAdapter(mAdapterDevice);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_select_lights;
    }

    /**
     * Turns the tapped row into a MeshAgent and hands it back to the hosting activity; the
     * position is looked up in the same adapter initView attached, picked again by tagType.
     */
    @Override
    public void onItemClick(View v, int position) {
        MeshAgent meshAgent = null;
        if(tagType == 2){
            MeshGroup meshGroup = mAdapterGroup.getItem(position);
            // Groups get 6 as the second constructor argument and the shared all-lights icon,
            // while devices below get 0 and keep their own icon.
            meshAgent = new MeshAgent(0, 6, meshGroup);
            meshAgent.setIcon(R.drawable.icon_light_all);
        }else {
            MeshDevice meshDevice = mAdapterDevice.getItem(position);
            meshAgent = new MeshAgent(0, 0, meshDevice);
            meshAgent.setIcon(meshDevice.getIcon());
        }
        Intent meshIntent = new Intent();
        meshIntent.putExtra("music_select_angle", meshAgent);
        // The result is set before finish so the activity delivers RESULT_OK with this intent to
        // the one that started it for a result.
        mBaseActivity.setResult(Activity.RESULT_OK, meshIntent);
        mBaseActivity.finish();
    }

    /**
     * Adapter over mesh groups; the fragment uses only the two-argument constructor, so
     * onItemLongClick stays null.
     */
    private class AdapterGroup extends BaseAdapter<MeshGroup,AdapterGroup.GroupHolder> {
        private int onLongClickItem = -1;
        /**
         * Previous and current tapped rows, kept so both can be redrawn after a tap; -1 means no
         * row yet.
         */
        private int oldPositon = -1;
        private int curPosition = -1;
        private MeshBaseHolder.OnItemClick onItemClick;
        private MeshBaseHolder.OnItemLongClick onItemLongClick;

        public AdapterGroup(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
            super(context);
            this.onItemClick = onItemClick;
            this.onItemLongClick = onItemLongClick;
            onLongClickItem = -1;
        }

        public AdapterGroup(Context context, MeshBaseHolder.OnItemClick onItemClick) {
            this(context, onItemClick,null);
        }
        @Override
        public GroupHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
            // Only the click listener is passed on, so the holder is built with a null long-click
            // listener.
            return new GroupHolder(parent, R.layout.adapter_select_control,onItemClick);
        }

        @Override
        public void onBindRealViewHolder(GroupHolder holder, int position) {
            holder.onRefresh(position);
        }

        @Override
        public int getRealViewType(int position) {
            // A single row type, since every group row uses the same layout.
            return 0;
        }

        class GroupHolder extends BaseRoundCornerHolder{

            TextView tvName;
            GroupHolder(ViewGroup parent, int layoutId, OnItemClick onItemClick) {
                super(parent, layoutId, onItemClick, null);
                tvName = (TextView) getView(R.id.adapter_music_select_control_tv_name);
            }

            GroupHolder(ViewGroup parent, int layoutId, OnItemClick onItemClick, OnItemLongClick onItemLongClick) {
                super(parent, layoutId, onItemClick, onItemLongClick);
                tvName = (TextView) getView(R.id.adapter_music_select_control_tv_name);
            }

            @Override
            protected int getTotal() {
                // Gives the base holder the adapter's item count through this override.
                return getItemCount();
            }

            /**
             * Fills the row for position after the base holder's own refresh.
             */
            @Override
            protected void onRefresh(int position) {
                super.onRefresh(position);
                MeshGroup meshGroup = getItem(position);
                String name = meshGroup.getGroupName();
                Drawable drawable = null;
                drawable = getContext().getResources().getDrawable(R.drawable.icon_light_all);
                // An unnamed group is shown as the group label followed by its 1-based position,
                // so position 2 gives the label plus 3, and that name is written back to the
                // MeshGroup so later reads see it.
                if(TextUtils.isEmpty(name)){
                    name = String.format(Locale.getDefault(), "%s%d"
                            , getContext().getResources().getString(R.string.lable_group)
                            , position + 1);
                    meshGroup.setGroupName(name);
                }
                tvName.setText(name);
                if (drawable != null) {
                    // setCompoundDrawables draws with the drawable's current bounds, so they are
                    // set to its intrinsic size first; without bounds the icon would not show.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    tvName.setCompoundDrawables(drawable, null, null, null);
                }
            }

            /**
             * Every click runs the default branch: it reports the adapter position to the base
             * holder's listener, then redraws the previously and newly tapped rows and remembers
             * the new one.
             */
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    default:
                        curPosition = getAdapterPosition();
                        if (onClickListener != null) {
                            onClickListener.onItemClick(v, curPosition);
                        }
                        notifyItemChanged(oldPositon);
                        oldPositon = curPosition;
                        notifyItemChanged(curPosition);
                        break;
                }
            }
        }
    }

    /**
     * Device counterpart of AdapterGroup with the same tap bookkeeping; names and icons come
     * straight from each MeshDevice.
     */
    private class AdapterDevice extends BaseAdapter<MeshDevice,AdapterDevice.DeviceHolder> {
        private int onLongClickItem = -1;
        private int oldPositon = -1;
        private int curPosition = -1;
        private MeshBaseHolder.OnItemClick onItemClick;
        private MeshBaseHolder.OnItemLongClick onItemLongClick;

        public AdapterDevice(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
            super(context);
            this.onItemClick = onItemClick;
            this.onItemLongClick = onItemLongClick;
            onLongClickItem = -1;
        }

        public AdapterDevice(Context context, MeshBaseHolder.OnItemClick onItemClick) {
            this(context, onItemClick,null);
        }
        @Override
        public DeviceHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
            return new DeviceHolder(parent, R.layout.adapter_select_control,onItemClick);
        }

        @Override
        public void onBindRealViewHolder(DeviceHolder holder, int position) {
            holder.onRefresh(position);
        }

        @Override
        public int getRealViewType(int position) {
            return 0;
        }

        class DeviceHolder extends BaseRoundCornerHolder{

            TextView tvName;
            DeviceHolder(ViewGroup parent, int layoutId, OnItemClick onItemClick) {
                super(parent, layoutId, onItemClick, null);
                tvName = (TextView) getView(R.id.adapter_music_select_control_tv_name);
            }

            DeviceHolder(ViewGroup parent, int layoutId, OnItemClick onItemClick, OnItemLongClick onItemLongClick) {
                super(parent, layoutId, onItemClick, onItemLongClick);
                tvName = (TextView) getView(R.id.adapter_music_select_control_tv_name);
            }

            @Override
            protected int getTotal() {
                return getItemCount();
            }

            @Override
            protected void onRefresh(int position) {
                super.onRefresh(position);
                // The icon comes from the device's own resource id and the name is shown as is,
                // with no fallback for empty names.
                MeshDevice meshGroup = getItem(position);
                String name = meshGroup.getName();
                Drawable drawable = getContext().getResources().getDrawable(meshGroup.getIcon());
                tvName.setText(name);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    tvName.setCompoundDrawables(drawable, null, null, null);
                }
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    default:
                        // Same sequence as the group holder: report the tap, redraw the old row,
                        // then store and redraw the new one.
                        curPosition = getAdapterPosition();
                        if (onClickListener != null) {
                            onClickListener.onItemClick(v, curPosition);
                        }
                        notifyItemChanged(oldPositon);
                        oldPositon = curPosition;
                        notifyItemChanged(curPosition);
                        break;
                }
            }
        }
    }

}
