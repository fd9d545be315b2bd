package com.draletro.mesh.smart.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterGroups;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.BrightnessItemCallback;
import com.draletro.mesh.smart.bean.MeshAgent;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.bean.event.EventAbs;
import com.draletro.mesh.smart.bean.event.EventCommon;
import com.draletro.mesh.smart.bean.event.EventGroup;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.base.XFragment;
import com.draletro.mesh.smart.ui.widgets.BrightnessWidget;
import com.draletro.mesh.smart.utils.DialogHelp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Groups tab: the mesh groups of the region, each with switch and brightness. A tap opens the
 * light detail page for the group, or the group editor while the group has no lights; in
 * long-press mode a group offers its editor and, for a high-grade region, clearing it.
 */
public class GroupsFragment extends XFragment implements MeshBaseHolder.OnItemClick,
        MeshBaseHolder.OnItemLongClick, BrightnessItemCallback {

    /** Request codes of the light detail page and the group editor; both return the group. */
    public static final int REQUESTCODE_DETAIL = 11;
    public static final int REQUESTCODE_EDIT = 12;

    RecyclerView xRecyclerView;

    private AdapterGroups mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups, container, false);
        ButterKnife.bind(this, view);

        mAdapter = new AdapterGroups(getContext(), this, this, this);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        xRecyclerView.setItemAnimator(null);
        xRecyclerView.setAdapter(mAdapter);
        xRecyclerView.setOnTouchListener(new RecycleTouch());

        load();
        // Registered here and unregistered in onDestroyView, while the bound views exist.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    private void load() {
        if (meshBle == null) return;
        mAdapter.setHightGrade(meshBle.isHighGrade());
        // The region's cache load replaces the group list, so the list is fetched anew each time.
        mAdapter.reload(meshBle.getGroupList());
    }

    private void gotoEditGroup(MeshGroup group) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(GroupEditFragment.TAG_GROUP, group);
        SingleBackActivity.showSimpleBackForResult(this, REQUESTCODE_EDIT, SingleBackPage.GROUP_EDIT, bundle);
    }

    /**
     * The detail page shows the tabs of the lights' main type when all lights of the group share
     * one, and the general tabs otherwise.
     */
    private void gotoGroupDetail(int position, MeshGroup group) {
        int mainType = -1;
        for (int addr : group.getDeviceArray()) {
            MeshDevice device = meshBle.getMeshDevice(addr);
            if (device == null) continue;
            if (mainType == -1) {
                mainType = device.getMainType();
            } else if (mainType != device.getMainType()) {
                mainType = 0;
                break;
            }
        }
        MeshAgent agent = new MeshAgent(position, Math.max(mainType, 0), group);
        agent.setFrom(MeshAgent.From.OTHER);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag_device", agent);
        SingleBackActivity.showSimpleBackForResult(this, REQUESTCODE_DETAIL, SingleBackPage.LIGHT_DETAIL, bundle);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommon(EventCommon eventCommon) {
        switch (eventCommon.event) {
            case CONNECT_START:
            case CONNECT:
                load();
                break;
            case CLEAR:
                mAdapter.clear();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeshDeviceGroup(EventGroup event) {
        if (event.event == EventAbs.EVENT.REFRESH) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUESTCODE_DETAIL && requestCode != REQUESTCODE_EDIT) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || mAdapter == null) return;
        int groupId;
        String name;
        if (requestCode == REQUESTCODE_DETAIL) {
            MeshAgent agent = (MeshAgent) data.getSerializableExtra("tag_device");
            if (agent == null) return;
            groupId = agent.getShortAddr();
            name = agent.getName();
        } else {
            MeshGroup group = (MeshGroup) data.getSerializableExtra(GroupEditFragment.TAG_GROUP);
            if (group == null) return;
            groupId = group.getGroupId();
            name = group.getGroupName();
            // The editor pulls the groups of the lights it added only; the lights it removed are
            // asked too, so the list shows who is in each group now.
            for (MeshDevice device : meshBle.getDevicesByOnline()) {
                meshBle.addEventForGroup(device.getShortAddr());
            }
        }
        // The pages work on copies; a new name is put on the listed group and stored.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            MeshGroup group = mAdapter.getItem(i);
            if (group.getGroupId() != groupId) continue;
            if (!TextUtils.isEmpty(name) && !name.equals(group.getGroupName())) {
                group.setGroupName(name);
                appDb.updateGroupName(group);
                mAdapter.notifyItemChanged(i);
            }
            break;
        }
    }

    @Override
    public void onItemClick(View view, final int position) {
        if (position < 0 || position >= mAdapter.getItemCount()) return;
        final MeshGroup group = mAdapter.getItem(position);
        switch (view.getId()) {
            case R.id.adapter_group_ibt_switch:
                group.setState(group.isOpen() ? 0 : 1);
                mAdapter.notifyItemChanged(position);
                meshBle.callSwitch(group);
                break;
            case R.id.adapter_group_ibt_settings:
                mAdapter.resumeLongItem();
                gotoEditGroup(group);
                break;
            case R.id.adapter_group_ibt_del:
                DialogHelp.getMessageDialog(getContext(), R.string.message_del_device, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which != DialogInterface.BUTTON_POSITIVE) return;
                        // Every light leaves the group; the group itself stays, empty.
                        mAdapter.resumeLongItem();
                        meshBle.deleteGroup(group);
                        mAdapter.notifyItemChanged(position);
                    }
                }).show();
                break;
            default:
                if (group.getDeviceArray() == null || group.getDeviceArray().isEmpty()) {
                    gotoEditGroup(group);
                } else {
                    gotoGroupDetail(position, group);
                }
                break;
        }
    }

    /**
     * Long presses are handled by the adapter (long-press mode); here they are only consumed, so
     * no tap follows.
     */
    @Override
    public boolean onItemLongClick(View view, int position) {
        return true;
    }

    @Override
    public void onBrightnessStart(BrightnessWidget brightnessWidget, int pos) {
        sendLevel(pos, brightnessWidget.getProgress());
    }

    @Override
    public void onBrightnessChange(BrightnessWidget brightnessWidget, int pos, int brightness) {
        sendLevel(pos, brightness);
    }

    @Override
    public void onBrightnessStop(BrightnessWidget brightnessWidget, int pos) {
        sendLevel(pos, brightnessWidget.getProgress());
    }

    /**
     * Stores the level on the group and sends it with the switch on.
     */
    private void sendLevel(int pos, int level) {
        if (pos < 0 || pos >= mAdapter.getItemCount()) return;
        MeshGroup group = mAdapter.getItem(pos);
        group.setLevel(level);
        meshBle.callSwitchAndLevel(group.getGroupId(), true, level);
    }

    private class RecycleTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A new touch first leaves long-press mode; false keeps scrolling and taps working.
            if (event.getAction() == MotionEvent.ACTION_DOWN) mAdapter.resumeLongItem();
            return false;
        }
    }
}
