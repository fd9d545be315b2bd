/*
 * Shows one key device's name, its online state and what its short and long presses control, and
 * runs a heartbeat with the remote while the page is open. initView reads the device from the
 * arguments and the key's saved configuration from appDb, then refreshUI turns that configuration
 * into the four press texts through refreshDes and show. EventBus events on the main thread update
 * the name, the online state and the configuration. The title's enabled flag gates renaming,
 * reading the name and opening settings. UIHandler drives the timing: sendHeartBeat and checkHeart
 * share checkCount and atmoicCheck, and heartbeat answers in onEventHeart schedule the next round.
 */
package com.draletro.mesh.smart.ui.fragment.onekey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.BaseHandler;
import com.draletro.mesh.smart.bean.Dynamic;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.bean.MeshOneKey;
import com.draletro.mesh.smart.bean.MeshScene;
import com.draletro.mesh.smart.bean.event.EventCommon;
import com.draletro.mesh.smart.bean.event.EventDevice;
import com.draletro.mesh.smart.bean.event.EventHeart;
import com.draletro.mesh.smart.bean.event.EventOnekey;
import com.draletro.mesh.smart.ui.OneKeySettingsActivity;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;
import com.draletro.mesh.smart.utils.DialogHelp;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 一键功能详情
 */
public class OneKeyDetailFragment extends SingleBackFragmentEx {

    /**
     * These eight views are filled by the generated ViewBinder before initView runs, which uses
     * them directly.
     */
    TextView tvDeviceName;
    TextView tveDeviceDes;
    TextView tvShortClickObject;
    TextView tvShortClickAction;
    TextView tvLongClickObject;
    TextView tvLongClickAction;
    TextView tvOnline;
    TextView tvBannerContent;

    private MeshDevice meshDevice;
    private MeshOneKey meshOneKey;

    /* 设置界面 */
    private final static int REQ_ONEKEY_SET = 0x32;

    //客户端心跳检测
    public static final int MSG_SEND_HEART = 0x12;
    public static final int MSG_HEART_CHECK = 0x13;
    public static final int MSG_READ_NAME = 0x14;

    /**
     * Subtracted from the remote's interval so the next send or check runs before that interval
     * ends: 3 seconds becomes 3000 − 500 = 2500 ms.
     */
    private static final int REDUCTION = 500; // 500ms的通讯时间
    private static final int CHECK_IDLE = 0;
    private static final int CHECK_ING = 1;
    private static final int CHECK_END = 2;
    private static final int CHECK_COUNT_MAX = 3; // 重复三次未获取到心跳
    /**
     * Holds CHECK_ING while a heartbeat awaits its answer and CHECK_END once the inactive dialog
     * has shown; only the final step of checkHeart reads it.
     */
    private AtomicInteger atmoicCheck = null;
    private int checkCount = 0;
    private AlertDialog inactiveDialog = null;
    private boolean sendHeart = false;

    /**
     * Before initView has read a device, the base class title is used.
     */
    @Override
    public String getTitle() {
        return meshDevice != null ? meshDevice.getName() : super.getTitle();
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        // The device comes serialized under the key "MeshDevice"; without it the activity closes
        // and no handler, dialog or event registration is set up.
        meshDevice = (MeshDevice) getArguments().getSerializable("MeshDevice");
        if (meshDevice == null) {
            getActivity().finish();
            return;
        }
        // Lets a long banner text scroll inside its TextView.
        tvBannerContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        uiHandler = new UIHandler(this);
        atmoicCheck = new AtomicInteger(0);
        // Built once here and shown only by checkHeart after the last missed heartbeat.
        inactiveDialog = DialogHelp.getAffirmDialog(getContext(),R.string.onekey_message_inactive,null).create();

        EventBus.getDefault().register(this);
        tvDeviceName.setText(meshDevice.getName());
        tveDeviceDes.setText(R.string.onekey_configured);
        // The saved configuration is found by the device MACs; when none exists a new empty one
        // carrying those MACs is used, so refreshUI always has an object to read.
        meshOneKey = appDb.findMeshOneKey(meshDevice.getMacs());
        if (meshOneKey == null) {
            meshOneKey = new MeshOneKey();
            meshOneKey.setMacs(meshDevice.getMacs());
        }
        refreshUI();
        // Only an online device is asked for its one-key event and name and gets a heartbeat; this
        // first message has arg1 0, so no checks are scheduled until an answer brings an interval.
        if (meshDevice.onLine()) {
            meshBle.addEventForOneKey(meshDevice.getShortAddr());
            readName();
            // the heartbeat starts; the remote's answers keep it going
            uiHandler.sendEmptyMessage(MSG_SEND_HEART);
        }
        tagActivity.tvTitle.setEnabled(false); // 置灰，保证加载完成后才能修改名称
        // Must follow the enable change, because refreshTitle picks the edit icon from that flag.
        refreshTitle();
    }

    private void refreshTitle() {
        int resId = tagActivity.tvTitle.isEnabled() ? R.drawable.btn_edit_press : R.drawable.btn_edit_unenabled;
        modifyTitle(meshDevice.getName(), resId, true, 9, new SingleBackFragment.ModifyListener() {
            @Override
            public void onModify(String modifyStr, int which) {
                // Only a call with which equal to -1 acts. The title is set back to the stored
                // name, not modifyStr; the new name goes to the device, and the stored name
                // changes only when a later EventDevice reports it.
                if (which == -1) {
                    if (tagActivity.tvTitle.isEnabled()) {
                        tagActivity.tvTitle.setText(meshDevice.getName());
                        meshBle.updateName(meshDevice.getShortAddr(), modifyStr);
                        // 延迟后重新读取设备名称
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in initView.
        EventBus.getDefault().unregister(this);
        if (uiHandler != null) {
            // Dropping queued send, check and name messages keeps them from running on a destroyed
            // fragment; onEventHeart then sees the null uiHandler and returns.
            uiHandler.removeCallbacksAndMessages(null);
        }
        uiHandler = null;
        inactiveDialog = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_one_key_detail;
    }

    /**
     * 收到一键配置后保存并刷新界面
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeshOneKey(EventOnekey event) {
        if (!meshBle.isNormal() && event == null) return;
        // The event's configuration replaces the current one and gets this device's MACs, so the
        // saved row matches the lookup in initView.
        meshOneKey = event.tag;
        meshOneKey.setMacs(meshDevice.getMacs());
        appDb.saveOrUpdateMeshOneKey(meshOneKey); // 数据库保存一份
        // Status 1 is set before the onLine() checks below read it.
        meshDevice.setStatus(1);
        tagActivity.tvTitle.setEnabled(meshDevice.onLine());
        tvOnline.setText(meshDevice.onLine() ? R.string.onekey_configure : R.string.onekey_inactive);
        // 新的一键控制命令获得
        refreshUI();
        refreshTitle();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommon(EventCommon event) {
        switch (event.event) {
            case DISCONNECT:
                meshDevice.setStatus(0);
                tagActivity.tvTitle.setEnabled(meshDevice.onLine()); //不可点击
                refreshTitle();
                tvOnline.setText(meshDevice.onLine() ? R.string.onekey_configure : R.string.onekey_inactive);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeshEvent(EventDevice event) {
        if (!meshBle.isNormal() && !event.tag.isOneKeyDevice()) return;
        // Events for other short addresses are ignored.
        if (event.tag.getShortAddr() != meshDevice.getShortAddr())
            return;
        boolean isFirst = meshDevice.onLine(); // 之前的状态
        // An empty name in the event keeps the current name.
        if (!TextUtils.isEmpty(event.tag.getName())) {
            meshDevice.setName(event.tag.getName());
        }
        meshDevice.setStatus(event.tag.getStatus());
        tagActivity.tvTitle.setEnabled(meshDevice.onLine());
        tvDeviceName.setText(meshDevice.getName());
        tagActivity.tvTitle.setText(meshDevice.getName());
        refreshTitle();
        tvOnline.setText(meshDevice.onLine() ? R.string.onekey_configure : R.string.onekey_inactive);
        // Only a change from offline to online asks again for the one-key event, as initView does
        // for a device that is already online.
        if (!isFirst && event.tag.onLine()) {
            meshBle.addEventForOneKey(meshDevice.getShortAddr());
        }
    }

    /**
     * The remote's answer to a heartbeat: the misses count from 0 again, and the next heartbeat
     * goes before the interval the remote asks for ends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventHeart(EventHeart event) {
        // Answers for other devices, or answers that arrive after onDestroy cleared uiHandler, are
        // ignored.
        if (uiHandler == null || event.tag != meshDevice.getShortAddr()) return;
        checkCount = 0;
        Message message = uiHandler.obtainMessage(MSG_SEND_HEART, event.delays, 0);
        // Example: delays 3 posts MSG_SEND_HEART with arg1 3 after 3 × 1000 − 500 = 2500 ms; the
        // handler sends, then starts checking because arg1 is positive.
        uiHandler.sendMessageDelayed(message, event.delays * 1000 - REDUCTION);
    }

    /**
     * 打开一键已配置设备设置界面
     */
    public void onClickSet() {
        // Settings open only while the title is enabled, which the event handlers tie to the
        // device's online state.
        if (!tagActivity.tvTitle.isEnabled()) return;
        gotoSetting = true;
        Intent intent = new Intent(mBaseActivity, OneKeySettingsActivity.class);
        intent.putExtra("bundle_tag_device", meshDevice);
        startActivityForResult(intent, REQ_ONEKEY_SET);
    }

    private boolean gotoSetting = false;

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        switch (requestCode) {
            case REQ_ONEKEY_SET:
                gotoSetting = false;
                if (result == Activity.RESULT_OK) {
                    // A confirmed change asks the device for its one-key event again, as initView
                    // does.
                    meshBle.addEventForOneKey(meshDevice.getShortAddr());
                }
                break;
            default:
                super.onActivityResult(requestCode, result, data);
        }
    }

    /**
     * 检查心跳，连续三次后停止检测
     * The last check shows inactiveDialog.
     *
     * @param delay 检测间隔(秒)
     */
    private void checkHeart(int delay) {
        // The check that follows each send also increments, so with delay 3 and no answer the
        // checks run at about 2500 ms (count 2) and 5000 ms (count 3, dialog).
        checkCount++;
        if (checkCount >= CHECK_COUNT_MAX) {
            // The CHECK_ING test lets the dialog show once per round; CHECK_END stays set until
            // the next sendHeartBeat.
            if (atmoicCheck.get() == CHECK_ING) {
                uiHandler.removeMessages(0);
                // Clearing the queue ends the cycle; nothing runs again until a heartbeat answer
                // schedules a send.
                uiHandler.removeCallbacksAndMessages(null);
                atmoicCheck.set(CHECK_END);
                LogUtils.e("断开链接");
                inactiveDialog.show();
            }
        } else {
            Message msg = uiHandler.obtainMessage();
            msg.what = MSG_HEART_CHECK;
            msg.arg1 = delay;
            uiHandler.sendMessageDelayed(msg, (delay * 1000) - REDUCTION);
        }
    }

    /**
     * 主动发送心跳
     *
     * @param delay 延迟
     */
    private void sendHeartBeat(int delay) {
        if (meshDevice != null && uiHandler != null) {
            checkCount = 0;
            // Clearing between IDLE and ING starts a fresh round, and it also drops any pending
            // check or delayed MSG_READ_NAME.
            atmoicCheck.set(CHECK_IDLE);
            uiHandler.removeMessages(0);
            uiHandler.removeCallbacksAndMessages(null);
            atmoicCheck.set(CHECK_ING);
            meshBle.addEventForHeart(meshDevice.getShortAddr());
            LogUtils.i(String.format(Locale.getDefault(),"shortAddr[%d] 发送心跳包(%d)",meshDevice.getShortAddr(),System.currentTimeMillis()));
        }
    }

    /**
     * 刷新按键描述详情
     */
    private void show(String shortClickObject, String shortClickAction,
                      String longClickObject, String longClickAction) {
        tvShortClickObject.setText(shortClickObject);
        tvShortClickAction.setText(shortClickAction);
        tvLongClickObject.setText(longClickObject);
        tvLongClickAction.setText(longClickAction);
    }

    /**
     * 按一键类型生成短按和长按的操作描述
     *
     * @param shortClickDes 短按对象
     * @param longClickDes  长按对象
     */
    private void refreshDes(String shortClickDes, String longClickDes) {
        // If either name is null, the four press texts stay as they were.
        if (shortClickDes == null || longClickDes == null) return;
        String shortClickAction, longClickAction;
        // The delay label is added only when getDelayTime() > 0; for example, delayTime 5 shows
        // the open/close text followed by the delay text in parentheses.
        String delay = getString(R.string.onekey_delay_close);
        // Types 1, 2, 3 and any other share the short-press text and differ only in the long-press
        // string: 1 and other use switch_level, 2 warm_and_clod, 3 colors_change.
        switch (meshOneKey.getType()) {
            case 1:
                shortClickAction = getString(R.string.onekey_open_and_close);
                if (meshOneKey.getDelayTime() > 0) {
                    shortClickAction = String.format(Locale.getDefault(), "%s(%s)", shortClickAction, delay);
                }
                longClickAction = getString(R.string.onekey_function_switch_level);
                break;
            case 4:
                //动态，特殊处理
                Dynamic targetDynamic = null;
                // Type 4 matches modeId against Dynamic.getDefaults(); fadeTime 0 appends the jump
                // label to the mode name and any other value appends the shade label; no match
                // gives the undefined text.
                for (Dynamic dynamic : Dynamic.getDefaults()) {
                    if (dynamic.getModeId() == meshOneKey.getModeId()) {
                        targetDynamic = dynamic;
                        break;
                    }
                }
                if (targetDynamic != null) {
                    String action = meshOneKey.getFadeTime() == 0 ? getString(R.string.lable_dynamic_mode_jump)
                            : getString(R.string.lable_dynamic_mode_shade);
                    shortClickAction = String.format(Locale.getDefault(), "%s%s", getString(targetDynamic.getNameId()), action);
                } else {
                    shortClickAction = getString(R.string.onekey_dynamic_undefined);
                }
                longClickAction = getString(R.string.onekey_fast_and_slow);
                break;
            case 2:
                shortClickAction = getString(R.string.onekey_open_and_close);
                if (meshOneKey.getDelayTime() > 0) {
                    shortClickAction = String.format(Locale.getDefault(), "%s(%s)", shortClickAction, delay);
                }
                longClickAction = getString(R.string.onekey_warm_and_clod);
                break;
            case 3:
                shortClickAction = getString(R.string.onekey_open_and_close);
                if (meshOneKey.getDelayTime() > 0) {
                    shortClickAction = String.format(Locale.getDefault(), "%s(%s)", shortClickAction, delay);
                }
                longClickAction = getString(R.string.onekey_colors_change);
                break;
            default:
                shortClickAction = getString(R.string.onekey_open_and_close);
                if (meshOneKey.getDelayTime() > 0) {
                    shortClickAction = String.format(Locale.getDefault(), "%s(%s)", shortClickAction, delay);
                }
                longClickAction = getString(R.string.onekey_function_switch_level);
                break;
        }
        show(shortClickDes, shortClickAction, longClickDes, longClickAction);
    }

    /**
     * 读取设备名称
     */
    private void readName() {
        if (tagActivity.tvTitle.isEnabled()) {
            meshBle.addEventForDeviceName(meshDevice.getShortAddr());
        }
    }

    private void refreshUI() {
        String shortClickObjectName = "";
        meshOneKey.getType();
        // meshType picks the target: 2 a group, 0 a device, 3 two scenes, 4 nothing, any other
        // value all lights.
        switch (meshOneKey.getMeshType()) {
            case 2:
                MeshGroup meshGroup = meshBle.getGroup(meshOneKey.getShortAddr());
                if (meshGroup != null) {
                    shortClickObjectName = meshGroup.getGroupName();
                    if (TextUtils.isEmpty(shortClickObjectName)) {
                        // An unnamed group shows the tab_group text followed by its id, for
                        // example "3" for group 3; a missing group leaves an empty name.
                        shortClickObjectName = String.format(Locale.getDefault(), "%s%d", getString(R.string.tab_group), meshGroup.getGroupId());
                    }
                }
                refreshDes(shortClickObjectName, shortClickObjectName);
                break;
            case 0:
                // This local meshDevice hides the field: it is the key's target, found by the
                // key's short address, not the device this page shows.
                MeshDevice meshDevice = meshBle.getMeshDevice(meshOneKey.getShortAddr());
                if (meshDevice != null) {
                    shortClickObjectName = meshDevice.getName();
                }
                refreshDes(shortClickObjectName, shortClickObjectName);
                break;
            case 3:
                String shortClickAction, longClickAction, longClickObjectName;
                // Short and long press each name their own scene by id with the same open-scene
                // action; an unnamed scene shows tab_scene plus the id, and a missing one shows
                // the undefined text.
                MeshScene meshScene = meshBle.getScene(meshOneKey.getShortClickSceneId());
                shortClickAction = getString(R.string.onekey_scene_open);
                if (meshScene != null) {
                    shortClickObjectName = meshScene.getSceneName();
                    if (TextUtils.isEmpty(shortClickObjectName)) {
                        shortClickObjectName = String.format(Locale.getDefault(), "%s%d", getString(R.string.tab_scene), meshOneKey.getShortClickSceneId());
                    }
                } else {
                    shortClickObjectName = getString(R.string.onekey_scene_undefined);
                }

                meshScene = meshBle.getScene(meshOneKey.getLongClickSceneId());
                longClickAction = getString(R.string.onekey_scene_open);
                if (meshScene != null) {
                    longClickObjectName = meshScene.getSceneName();
                    if (TextUtils.isEmpty(longClickObjectName)) {
                        longClickObjectName = String.format(Locale.getDefault(), "%s%d", getString(R.string.tab_scene), meshOneKey.getLongClickSceneId());
                    }
                } else {
                    longClickObjectName = getString(R.string.onekey_scene_undefined);
                }
                show(shortClickObjectName, shortClickAction, longClickObjectName, longClickAction);
                break;
            case 4:
                // The press texts keep whatever the layout or an earlier refresh put there.
                break;
            default:
                shortClickObjectName = getString(R.string.lights_all);
                refreshDes(shortClickObjectName, shortClickObjectName);
                break;
        }
    }

    //handler
    private UIHandler uiHandler;
    /**
     * Handles MSG_SEND_HEART (a heartbeat, checked once its interval is known), MSG_HEART_CHECK
     * and MSG_READ_NAME. Messages arriving after the target is gone are dropped.
     */
    static class UIHandler extends BaseHandler<OneKeyDetailFragment> {
        UIHandler(OneKeyDetailFragment target) {
            super(target);
        }

        @Override
        protected OneKeyDetailFragment getTarget() {
            return super.getTarget();
        }

        @Override
        public void handleMessage(Message message) {
            if (getTarget() == null) return;
            switch (message.what) {
                case MSG_SEND_HEART:
                    // Every MSG_SEND_HEART sends; a positive arg1 can only come from onEventHeart,
                    // so the first send from initView waits for an answer before checking.
                    getTarget().sendHeartBeat(message.arg1);
                    if (message.arg1 > 0) {
                        getTarget().checkHeart(message.arg1);
                    }
                    break;
                case MSG_HEART_CHECK:
                    // Each check reschedules itself until checkHeart reaches CHECK_COUNT_MAX.
                    getTarget().checkHeart(message.arg1);
                    break;
                case MSG_READ_NAME:
                    getTarget().readName();
                    break;
            }
        }
    }
}
