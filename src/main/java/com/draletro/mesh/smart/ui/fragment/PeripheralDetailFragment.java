/*
 * Shows one mesh device taken from the fragment arguments, with its name in the toolbar title and
 * a list of mesh groups below a banner header. initView must run first: it creates the handler,
 * the adapter and the EventBus registration that the click, long-click, brightness and event
 * callbacks rely on, and onDestroy ends that registration. Taps on a group toggle it, open its
 * editor or delete it, and the brightness widgets send level commands through meshBle. Renaming
 * goes through the editable title: the new name is sent, then a delayed handler message asks the
 * mesh for the name. EventDevice updates for the same short address refresh the title and online
 * state.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterGroups;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.BaseHandler;
import com.draletro.mesh.smart.bean.BrightnessItemCallback;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.bean.event.EventDevice;
import com.draletro.mesh.smart.bean.event.EventGroup;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.StatusBarUtil;
import com.draletro.mesh.smart.ui.widgets.BrightnessWidget;
import com.draletro.mesh.smart.utils.DialogHelp;
import com.draletro.utils.LeLogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 配件详情
 */

public class PeripheralDetailFragment extends SingleBackFragment implements MeshBaseHolder.OnItemClick,
        MeshBaseHolder.OnItemLongClick, BrightnessItemCallback {

    /**
     * Message code the UIHandler reacts to by calling readName.
     */
    public static final int MSG_READ_NAME = 0x155;
    RecyclerView recyclerView;

    private AdapterGroups mAdapter;

    private UIHandler uiHandler;

    /**
     * Device shown by this screen, read from the "MeshDevice" argument; onMeshEvent updates its
     * name and status in place.
     */
    private MeshDevice meshDevice;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the end of initView, so no EventBus events reach the
        // fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
        uiHandler = null;
    }

    //to group edit
    private void gotoEidtGroup(MeshGroup eidtGroup) {
        Bundle bundle = new Bundle();
        // The group travels under the "tag_group" key, so the edit page must read that same key.
        bundle.putSerializable("tag_group", eidtGroup);
        SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.GROUP_EDIT, bundle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_peripheral_detail;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uiHandler = new UIHandler(this);
        StatusBarUtil.setColor(getActivity(), 0xffffffff, 105);
        meshDevice = (MeshDevice) getArguments().getSerializable("MeshDevice");
        // Without a device nothing on this screen can be shown, so the host activity is closed and
        // the rest of setup is skipped.
        if (meshDevice == null) {
            getActivity().finish();
            return;
        }
        if (tagActivity != null) {
            Toolbar toolbar = tagActivity.toolbar;
            toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
            toolbar.setNavigationIcon(R.drawable.selector_btn_arrow_left);
            tagActivity.tvTitle.setText(meshDevice.getName());
            tagActivity.tvTitle.setSupportGradient(true);
        }

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.layout_banner_fitter, null, false);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the banner fills the width and takes its
        // content's height.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

        // The fragment itself serves as the item click, long-click and brightness callback for
        // every row.
        mAdapter = new AdapterGroups(getContext(), this, this, this);
        mAdapter.setHightGrade(meshBle.isHighGrade());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setOnTouchListener(new RecycleTouch());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Only the first four groups are listed; subList needs the group list to hold at least
        // four entries and returns a view backed by that list.
        mAdapter.reload(meshBle.getGroupList().subList(0, 4));
        mAdapter.addHeaderView(headerView);

        refreshTitle();
        // Registered last, so events only arrive once the adapter and the device are in place.
        EventBus.getDefault().register(this);
    }

    //刷新标题
    private void refreshTitle() {
        // Title editing is enabled only while the device is online; the rename listener below
        // checks this same flag.
        if (tagActivity != null)
            //是否可编辑
            tagActivity.tvTitle.setEnabled(meshDevice.onLine());

        // The edit icon follows the online state, giving the pressed-style icon when online and
        // the disabled one otherwise.
        int modifyId = meshDevice.onLine() ? R.drawable.btn_edit_press : R.drawable.btn_edit_unenabled;
        modifyTitle(meshDevice.getName(), modifyId, true, 9, new ModifyListener() {
            @Override
            public void onModify(String text, int btn) {
                // Only the positive button acts. When the title is enabled, the new name is sent
                // to the device's short address and MSG_READ_NAME is posted 400 ms later so
                // readName can ask the mesh for the name. In both branches the title goes back to
                // the current name until an EventDevice for this device brings a new one.
                if (btn == DialogInterface.BUTTON_POSITIVE) {
                    //标题可编辑状态
                    if (tagActivity.tvTitle.isEnabled()) {
                        tagActivity.tvTitle.setText(meshDevice.getName());
                        meshBle.updateName(meshDevice.getShortAddr(), text);
                        Message message = Message.obtain();
                        message.what = MSG_READ_NAME;
                        uiHandler.sendMessageDelayed(message, 400);
                    } else {
                        tagActivity.tvTitle.setText(meshDevice.getName());
                    }
                }
            }
        });
    }


    /**
     * Any touch-down on the list clears the adapter's long-pressed row; returning false leaves the
     * event to the RecyclerView's normal handling.
     */
    private class RecycleTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN)
                return false;
            mAdapter.resumeLongItem();
            return false;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        final MeshGroup tempGroup = mAdapter.getItem(position);
        switch (view.getId()) {
            case R.id.adapter_group_ibt_switch:
                // Flips the stored state first (an open group gets 0, a closed one 1), then
                // redraws the row and sends the new on/off value for the group id.
                tempGroup.setState(!tempGroup.isOpen() ? 1 : 0);
                mAdapter.notifyItemChanged(position);
                meshBle.callSwitch(tempGroup.getGroupId(), tempGroup.isOpen());
                break;
            case R.id.adapter_group_ibt_settings:
                gotoEidtGroup(tempGroup);
                // Leaving for the editor also clears any long-pressed row.
                mAdapter.resumeLongItem();
                break;
            case R.id.adapter_group_ibt_del:
                DialogHelp.getMessageDialog(getContext(), R.string.message_del_device, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion runs only after the user confirms with the positive button; the
                        // row is then redrawn at the same position.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            meshBle.deleteGroup(tempGroup);
                            mAdapter.notifyItemChanged(position);
                        }
                    }
                }).show();
                break;
        }
    }

    @Override
    public boolean onItemLongClick(View viewHolder, int pos) {
        MeshGroup editGroup = mAdapter.getItem(pos);
        // The long press is always consumed; only a group whose device array is null or empty
        // clears the long-press state and opens the group editor.
        if (editGroup.getDeviceArray() == null || editGroup.getDeviceArray().isEmpty()) {
            mAdapter.resumeLongItem();
            gotoEidtGroup(editGroup);
            return true;
        } else {
            return true;
        }
    }


    /**
     * Start and stop take the level from the widget's progress, while change uses the brightness
     * passed in. Each sends it with the switch on, so adjusting brightness also turns the group
     * on.
     */
    @Override
    public void onBrightnessStart(BrightnessWidget brightnessWidget, int pos) {
        MeshGroup editGroup = mAdapter.getItem(pos);
        if (null != editGroup) {
            editGroup.setLevel(brightnessWidget.getProgress());
            meshBle.callSwitchAndLevel(editGroup.getGroupId(), true, editGroup.getLevel());
        }
    }

    @Override
    public void onBrightnessChange(BrightnessWidget brightnessWidget, int pos, int brightness) {
        MeshGroup editGroup = mAdapter.getItem(pos);
        if (null != editGroup) {
            editGroup.setLevel(brightness);
            meshBle.callSwitchAndLevel(editGroup.getGroupId(), true, editGroup.getLevel());
        }
    }

    @Override
    public void onBrightnessStop(BrightnessWidget brightnessWidget, int pos) {
        MeshGroup editGroup = mAdapter.getItem(pos);
        if (null != editGroup) {
            editGroup.setLevel(brightnessWidget.getProgress());
            meshBle.callSwitchAndLevel(editGroup.getGroupId(), true, editGroup.getLevel());
        }
    }

    //读取名称
    private void readName() {
        // Skipped when the fragment is detached or the activity is closing, since the delayed
        // message can arrive after the screen has gone.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        meshBle.addEventForDeviceName(meshDevice.getShortAddr());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeshEvent(EventDevice event) {
        // Events are handled only while meshBle reports normal and the event carries a device;
        // events for a different short address are ignored.
        if (meshBle.isNormal() && null != event.tag) {
            if (event.tag.getShortAddr() != meshDevice.getShortAddr())
                return;

            // The name is copied only from an online device, while the status is always copied;
            // the list and the title's edit state then follow the new online flag.
            if (event.tag.onLine()) {
                meshDevice.setName(event.tag.getName());
                tagActivity.tvTitle.setText(event.tag.getName());
            }
            meshDevice.setStatus(event.tag.getStatus());
            recyclerView.setEnabled(meshDevice.onLine());
            refreshTitle();
        }
    }

    //events for meshGroup
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeshDeviceGroup(EventGroup event) {
        // Guards against events arriving before initView has created and attached the adapter;
        // only REFRESH is handled, and it redraws every row.
        if (null != mAdapter && null != recyclerView.getAdapter()) {
            switch (event.event) {
                case REFRESH:
                    LeLogUtils.i("group refresh...");
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Delivers delayed messages back to the fragment through BaseHandler's target and drops them
     * when getTarget returns null.
     */
    static class UIHandler extends BaseHandler<PeripheralDetailFragment> {
        UIHandler(PeripheralDetailFragment target) {
            super(target);
        }

        @Override
        protected PeripheralDetailFragment getTarget() {
            return super.getTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            if (getTarget() == null) return;
            switch (msg.what) {
                case MSG_READ_NAME:
                    getTarget().readName();
                    break;
            }
        }
    }
}
