/*
 * Walks the user through setting up a one-key control for the device passed in the intent, showing
 * one fragment per step. The choices go into a MeshOneKey record, loaded from the database or
 * created fresh. Fragments report clicks through OnFragmentClick, which updates the record and
 * moves to the next step, and Back pops the fragment back stack. While the screen is visible and
 * the device is online, each heartbeat reply schedules the next send through UIHandler just before
 * the reported interval ends. Going offline or disconnecting stops that loop and shows a dialog
 * that closes the screen.
 */
package com.draletro.mesh.smart.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.SingleItem;
import com.draletro.mesh.smart.bean.BaseHandler;
import com.draletro.mesh.smart.bean.MeshAgent;
import com.draletro.mesh.smart.bean.MeshDelay;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.bean.MeshOneKey;
import com.draletro.mesh.smart.bean.MeshScene;
import com.draletro.mesh.smart.bean.event.EventAbs;
import com.draletro.mesh.smart.bean.event.EventCommon;
import com.draletro.mesh.smart.bean.event.EventDevice;
import com.draletro.mesh.smart.bean.event.EventHeart;
import com.draletro.mesh.smart.ui.base.XFragmentActivity;
import com.draletro.mesh.smart.ui.fragment.onekey.OneKeySelectDeviceFragment;
import com.draletro.mesh.smart.ui.fragment.onekey.OneKeySelectDynamicFragment;
import com.draletro.mesh.smart.ui.fragment.onekey.OneKeySelectFinishFragment;
import com.draletro.mesh.smart.ui.fragment.onekey.OneKeySelectFunctionFragment;
import com.draletro.mesh.smart.ui.fragment.onekey.OneKeySelectGroupFragment;
import com.draletro.mesh.smart.ui.fragment.onekey.OneKeySelectLongSceneFragment;
import com.draletro.mesh.smart.ui.fragment.onekey.OneKeySelectObjectFragment;
import com.draletro.mesh.smart.ui.fragment.onekey.OneKeySelectShortSceneFragment;
import com.draletro.mesh.smart.ui.fragment.onekey.OneKeySettingsSelectTimeFragment;
import com.draletro.mesh.smart.utils.DialogHelp;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneKeySettingsActivity extends XFragmentActivity {

    /**
     * Milliseconds taken off the reported heartbeat interval so the next beat goes out before the
     * interval ends.
     */
    private static final int REDUCTION = 1000;
    private static final int MSG_SEND_HEART = 5;

    public static final String BUNDLE_TAG_DEVICE = "bundle_tag_device";

    private Fragment currentFragment = null;
    private FragmentManager fragmentManager = null;

    private MeshOneKey meshOneKey = null;
    private MeshDevice meshDevice = null;

    private UIHandler uiHandler = null;

    /**
     * Set in onPause and cleared in onStart or onResume; sendHeartBeat sends nothing while it is
     * true.
     */
    private boolean isPausing = false;
    /**
     * Set to true when a matching heartbeat reply arrives and to false when the device is shown as
     * offline.
     */
    private boolean active = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the mesh, disconnect and heartbeat events that init registered for; onResume and
        // showOffLine check the handler for null once it is cleared.
        EventBus.getDefault().unregister(this);
        uiHandler = null;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        uiHandler = new UIHandler(this);

        // Without a device there is nothing to set up, so the screen closes before any setup or
        // event registration.
        meshDevice  = (MeshDevice) getIntent().getSerializableExtra(BUNDLE_TAG_DEVICE);
        if(meshDevice == null){
            finish();
            return;
        }

        // An existing one-key record for the device's macs is edited in place; otherwise a new
        // record with the same macs is started.
        meshOneKey = appDb.findMeshOneKey(meshDevice.getMacs());
        if(meshOneKey ==null){
            meshOneKey = new MeshOneKey();
            meshOneKey.setMacs(meshDevice.getMacs());
        }

        //toolbar里面代码
        toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arrow_left);
        tvTitle.setSupportGradient(true);
        StatusBarUtil.setColor(this, Color.WHITE, 105);

        String text = getString(R.string.title_light_setting);
        // The title resource is a format string filled in with the device name.
        text = String.format(Locale.getDefault(), text, meshDevice.getName());
        tvTitle.setText(text);

        fragmentManager = getSupportFragmentManager();
        // The object selection step becomes the first back stack entry, which onBackPressed uses
        // to decide when to leave the screen.
        switchFragment(new OneKeySelectObjectFragment(), OneKeySelectObjectFragment.class.getName());

        EventBus.getDefault().register(this);
    }

    public MeshDevice getMeshDevice() {
        return meshDevice;
    }

    public MeshOneKey getMeshOneKey() {
        return meshOneKey;
    }

    private void switchFragment(Fragment newFragment, String tag) {
        // Selecting the fragment instance that is already current does nothing, so no duplicate
        // back stack entry is made.
        if (this.currentFragment != newFragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            boolean newFragmentAttached = newFragment.isAdded();//防止重复添加
            if (!newFragmentAttached) {
                if (this.currentFragment == null) {
                    // Of the four animations, the first two play on this change and the last two
                    // when the entry is popped back.
                    transaction.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left, R.anim.slide_in_left,R.anim.slide_out_right);
                    transaction.replace(R.id.activity_onekey_settings_layout_container, newFragment, tag);
                    // The back stack entry is named with the fragment tag, which onBackPressed
                    // uses to find the fragment left on top after a pop.
                    transaction.addToBackStack(tag);
                } else {
                    transaction.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left, R.anim.slide_in_left,R.anim.slide_out_right);
                    transaction.hide(currentFragment).replace(R.id.activity_onekey_settings_layout_container, newFragment, tag);
                    transaction.addToBackStack(tag);
                }
            } else {
                // A fragment that is already added is only revealed, by hiding the current one and
                // showing it, and gets no new back stack entry.
                transaction.hide(currentFragment);
            }
            transaction.show(newFragment);
            currentFragment = newFragment;
            // Allowing state loss lets the step change go through even if the activity state was
            // already saved.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        if(currentFragment != null){
            // A single entry means only the first step is showing, so the edited record is dropped
            // and the screen closes without sending anything.
            if(fragmentManager.getBackStackEntryCount() == 1){
                this.meshOneKey = null;
                finish();
            }else{
                // The pop must run immediately so that the entry read next is the one now on top;
                // its name is the tag that finds the current fragment.
                fragmentManager.popBackStackImmediate();
                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
                currentFragment = fragmentManager.findFragmentByTag(entry.getName());
            }

        }else{
            finish();
        }
    }

    public void gotoSelectDevice(){
        switchFragment(new OneKeySelectDeviceFragment(), OneKeySelectDeviceFragment.class.getName());
    }

    private void gotoFinish(){
        switchFragment(new OneKeySelectFinishFragment(), OneKeySelectFinishFragment.class.getName());
    }

    private void gotoSelectGroup(){
        switchFragment(new OneKeySelectGroupFragment(), OneKeySelectDeviceFragment.class.getName());
    }

    private void gotoSelectFunction(){
        // Starts from 6 and keeps the smallest main type among the target devices; for example, a
        // group whose devices have main types 3 and 5 gives min(6,3)=3, then min(3,5)=3.
        int mainType = 6;
        if (this.meshOneKey != null){
            int controlType = meshOneKey.getMeshType();
            switch (controlType) {
                // A single device uses its own main type as is, even if that type is above 6.
                case 0:
                    MeshDevice meshDevice1 = appMesh.getMeshDevice(meshOneKey.getShortAddr());
                    mainType = meshDevice1.getMainType();
                    break;
                case 2:

                    MeshGroup meshGroup = appMesh.getGroup(meshOneKey.getShortAddr());
                    for (int address : meshGroup.getDeviceArray()){
                        // Slots equal to 0xFF are skipped and do not affect the minimum.
                        if(address != 0xFF) {
                            MeshDevice meshDevice = appMesh.getMeshDevice(address);
                            mainType = Math.min(mainType, meshDevice.getMainType());
                        }
                    }

                    break;
                // This target covers every online device, so the minimum is taken over all of
                // them; any other mesh type keeps 6.
                case Integer.MAX_VALUE:

                    List<MeshDevice> list = appMesh.getDevicesByOnline();
                    for (int i = 0; i < list.size(); i++) {
                        MeshDevice device = list.get(i);
                        mainType = Math.min(mainType, device.getMainType());
                    }
                    break;
            }
            // The minimum is stored on the record before the function step is shown.
            meshOneKey.setMinDeviceType(mainType);
            switchFragment(new OneKeySelectFunctionFragment(), OneKeySelectFunctionFragment.class.getName());
        }
    }

    /**
     * Fragement里面的点击事件
     *
     * @param view 按钮view
     */
    @Override
    public void OnFragmentClick(View view) {

        switch (view.getId()) {
            case R.id.fragment_base_select_btn_next:

                // What the Next button does depends on the current step; each branch reads that
                // step's selection from a view tag.
                if(currentFragment instanceof OneKeySelectObjectFragment) {
                    SingleItem item = (SingleItem) view.getTag(R.id.onekey_select_object);
                    meshOneKey.setMeshType((Integer) item.tag);
                    // Type 2 leads to group selection and 0 to device selection. Type 3 sets type
                    // 5 and address -1, then jumps to the finish step. Any other type uses address
                    // -1 and goes straight to function selection.
                    switch (meshOneKey.getMeshType()){
                        case 2:
                            gotoSelectGroup();
                            break;
                        case 0:
                            gotoSelectDevice();
                            break;
                        case 3:
                            meshOneKey.setType(5);
                            meshOneKey.setShortAddr(-1);
                            gotoFinish();
                            break;
                        default:
                            meshOneKey.setShortAddr(-1);
                            gotoSelectFunction();
                            break;
                    }

                }else if(currentFragment instanceof OneKeySelectGroupFragment){
                    MeshGroup group = (MeshGroup) view.getTag(R.id.onekey_select_group);
                    // A Next press with nothing selected is ignored, and the step stays the same.
                    if(group != null) {
                        meshOneKey.setShortAddr(group.getGroupId());
                        gotoSelectFunction();
                    }
                }else if(currentFragment instanceof OneKeySelectDeviceFragment){
                    MeshDevice device = (MeshDevice) view.getTag(R.id.onekey_select_device);
                    if(device != null) {
                        meshOneKey.setShortAddr(device.getShortAddr());
                        gotoSelectFunction();
                    }
                }else if(currentFragment instanceof OneKeySelectFunctionFragment){
                    gotoFinish();
                }else if(currentFragment instanceof OneKeySelectShortSceneFragment){

                    MeshScene scene = (MeshScene) view.getTag(R.id.onekey_select_scene);
                    // A scene choice stores the chosen id and goes back, returning to the step
                    // that opened the scene list.
                    meshOneKey.setShortClickSceneId(scene.getSceneId());
                    onBackPressed();
                }else if(currentFragment instanceof OneKeySelectLongSceneFragment){
                    MeshScene scene = (MeshScene) view.getTag(R.id.onekey_select_scene);
                    meshOneKey.setLongClickSceneId(scene.getSceneId());
                    onBackPressed();
                }
                break;
            case R.id.fragment_select_function_attach_root:
                switchFragment(new OneKeySettingsSelectTimeFragment(), OneKeySettingsSelectTimeFragment.class.getName());
                break;
            case R.id.fragment_one_key_select_finish_btn_finish:
                // Passes the finished record to updateOneKey with the short address of the device
                // being set up, then reports RESULT_OK to the caller.
                mAppContext.meshBle.updateOneKey(meshDevice.getShortAddr(), meshOneKey);
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.fragment_one_key_select_longclick_root:
                // Long-click scene selection opens only for mesh type 3; other types ignore the
                // tap.
                if(meshOneKey.getMeshType() != 3) {
                    return;
                }
                switchFragment(new OneKeySelectLongSceneFragment(), OneKeySelectLongSceneFragment.class.getName());

                break;
            case R.id.fragment_one_key_select_shortclick_root:
                if(meshOneKey.getMeshType() != 3){
                    // For mesh types other than 3, only type 4 opens the dynamic mode page. That
                    // page is seeded with the record's mode, fade and switch times, minimum device
                    // type and target address; otherwise the tap is ignored.
                    if(meshOneKey.getType() == 4){
                        Bundle bundle = new Bundle();
                        MeshAgent meshAgent = new MeshAgent();
                        meshAgent.setModeId(meshOneKey.getModeId());
                        meshAgent.setFaddTime(meshOneKey.getFadeTime());
                        meshAgent.setSwitchTime(meshOneKey.getSwitchTime());
                        meshAgent.setMainType(meshOneKey.getMinDeviceType());
                        meshAgent.setShortAddr(meshOneKey.getShortAddr());
                        bundle.putSerializable("tag_device", meshAgent);
                        switchFragment(OneKeySelectDynamicFragment.getInstance(meshAgent), OneKeySelectDynamicFragment.class.getName());
                    }
                    return;
                }
                switchFragment(new OneKeySelectShortSceneFragment(), OneKeySelectShortSceneFragment.class.getName());
                break;
            case R.id.fragment_onekey_select_dynamic_root:
                MeshAgent agent = (MeshAgent)view.getTag(R.id.onekey_select_dynamic);
                if(agent!=null){
                    // Copies the chosen mode and timings back into the record, then returns to the
                    // previous step.
                    meshOneKey.setModeId(agent.getModeId());
                    meshOneKey.setFadeTime(agent.getFaddTime());
                    meshOneKey.setSwitchTime(agent.getSwitchTime());
                    onBackPressed();
                }
                break;
            case R.id.fragment_one_key_settings_selecttime_recyclerView:
                MeshDelay delay = (MeshDelay)view.getTag(R.id.onekey_select_delay);
                if(delay != null){
                    // The chosen delay value is stored multiplied by 10, so a value of 3 is saved
                    // as 30.
                    meshOneKey.setDelayTime(delay.getValue()*10);
                    onBackPressed();
                }
              break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isPausing = false;
        // The heartbeat loop starts only when the device is online; later beats come from the
        // replies handled in onEventHeart.
        if(meshDevice.onLine()){
            sendHeartBeat(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause without a stop, onStart does not run, so the heartbeat chain restarts here.
        if(isPausing){
            isPausing = false;
            // Removing any pending send first keeps two beat chains from running side by side.
            if(uiHandler != null) uiHandler.removeMessages(MSG_SEND_HEART);
            if(meshDevice.onLine()){
                sendHeartBeat(0);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPausing = true;
    }

    /**
     * Sends one beat; the next one is scheduled only when its reply reaches onEventHeart.
     */
    private void sendHeartBeat(int delays){

        if(meshDevice == null) return;
        // While paused no beat is sent, which breaks the reply-driven chain until onStart or
        // onResume sends again.
        if(isPausing) return;

        //发送心跳
        appMesh.sendHeart(meshDevice.getShortAddr());
        LogUtils.i(String.format(Locale.getDefault(), "shortAddr[%d] 发送心跳包",
                meshDevice.getShortAddr()));

    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeshEvent(EventDevice event) {

        // Acts only on a refresh event for this device's short address that reports it offline,
        // and only when the mesh is normal or the event's device is a one-key device.
        if(!appMesh.isNormal() && !event.tag.isOneKeyDevice()) return;
        if(event.tag.getShortAddr() != meshDevice.getShortAddr()) return;
        if(event.tag.onLine()) return;
        if(event.event != EventAbs.EVENT.REFRESH) return;

        showOffLine();
    }

    private void showOffLine(){

        active = false;
        // Marks the device offline and removes every pending handler message, which ends the
        // heartbeat loop before the dialog appears.
        meshDevice.setStatus(0);

        if(uiHandler != null) uiHandler.removeCallbacksAndMessages(null);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        };

        // Confirming the dialog closes the settings screen.
        DialogHelp.getAffirmDialog(this, R.string.onekey_message_inactive, listener).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommon(EventCommon event) {
        switch (event.event){
            // A mesh disconnect is handled the same way as this device going offline.
            case DISCONNECT:
                showOffLine();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventHeart(EventHeart event) {

        if(event == null) return;
        if(meshDevice == null) return;
        // Replies for other short addresses are ignored.
        if(event.tag != meshDevice.getShortAddr()) return;

        active = true;
        LogUtils.i(String.format(Locale.getDefault(), "shortAddr[%d] 收到心跳包(%d)",
                meshDevice.getShortAddr(), event.delays));

        //在心跳间隔结束前再次发送心跳
        long delays = event.delays *1000 - REDUCTION;
        // With a reported interval of 5 seconds, the next beat is posted 5*1000-1000 = 4000 ms
        // later; arg1 carries the interval to sendHeartBeat.
        Message message = uiHandler.obtainMessage();
        message.what=MSG_SEND_HEART;
        message.arg1 = event.delays;
        uiHandler.sendMessageDelayed(message, delays);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_one_key_settings;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.app_name;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected boolean hasTitle() {
        return true;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    /**
     * Delivers the delayed heartbeat messages to the activity returned by BaseHandler's getTarget.
     */
    static class UIHandler extends BaseHandler<OneKeySettingsActivity> {
        UIHandler(OneKeySettingsActivity target) {
            super(target);
        }

        @Override
        protected OneKeySettingsActivity getTarget() {
            return super.getTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            // When getTarget returns null, the message is dropped.
            if(getTarget() == null) return;

            switch (msg.what){
                case MSG_SEND_HEART:
                    // Each MSG_SEND_HEART message sends one beat; other message codes are ignored.
                    getTarget().sendHeartBeat(msg.arg1);
                    break;
            }
        }
    }
}
