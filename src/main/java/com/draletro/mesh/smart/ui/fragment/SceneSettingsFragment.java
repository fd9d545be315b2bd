/*
 * Lets the user choose which online devices belong to one scene and applies that choice to the
 * mesh. initView reads the scene from the arguments, and load builds the rows: one per group that
 * has online devices, plus an ungrouped bucket, with each device pre-selected when the scene
 * already holds its address. onClick compares the selection with the scene, removes unselected
 * devices at once, then asks each selected device for its info and waits.
 * acceptDeviceInfoFromScene counts the replies on a background thread and schedules setScene on
 * the main thread for each success. After the last reply it stops the loading dialog; the dialog's
 * dismiss listener leaves through onBackPressed, which returns the scene to the caller.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterSceneSettings;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.bean.MeshScene;
import com.draletro.mesh.smart.bean.MeshSelectGroup;
import com.draletro.mesh.smart.bean.event.EventAbs;
import com.draletro.mesh.smart.bean.event.EventCommon;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.mesh.smart.ui.StatusBarUtil;
import com.draletro.mesh.smart.ui.widgets.LoadingDialog;
import com.draletro.utils.LeLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SceneSettingsFragment extends SingleBackFragment {

    /**
     * Key under which the scene arrives in the arguments and goes back in the result intent;
     * SceneFragment reads the same key.
     */
    public static final String TAG_SCENE = "TAG_SCENE";



    RecyclerView xRecyclerView;


    private AdapterSceneSettings mAdapter;


    private MeshScene tagScene = null;
    /**
     * Both maps stay null until the first onClick and are rebuilt on every click.
     */
    private SparseArray<MeshDevice> addDevices = null;
    private SparseArray<MeshDevice> deleteDevices = null;


    private LoadingDialog mLoadingDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_scene_settings;
    }
    /**
     * Set once the last expected reply arrives, so acceptDeviceInfoFromScene ignores any later
     * events.
     */
    boolean isOver=false;
    public void onClick(View v) {

        // Both maps are keyed by short address, so a device listed under two groups is stored only
        // once. A device leaves the scene only when it is unselected and already in tagScene;
        // every selected device goes into addDevices.
        addDevices = new SparseArray<>();
        deleteDevices = new SparseArray<>();
        for (MeshSelectGroup meshGroup : mAdapter.getGroupList()) {
            for (MeshDevice device : meshGroup.getDeviceList()) {
                boolean hasSelect = hasSelect(device.getShortAddr());
                if (device.isSceneSelect() && !hasSelect) {
                    addDevices.put(device.getShortAddr(),device);
                } else if (!device.isSceneSelect() && hasSelect) {
                    deleteDevices.put(device.getShortAddr(),device);
                }else if (device.isSceneSelect())
                    addDevices.put(device.getShortAddr(),device);
            }
        }


        // 删除设备
        for (int i = 0; i < deleteDevices.size(); i++) {
            // Each removed device gets delDeviceFromScene followed by addEventForScene, both with
            // its short address.
            meshBle.delDeviceFromScene(deleteDevices.valueAt(i).getShortAddr(), tagScene.getSceneId());
            meshBle.addEventForScene(deleteDevices.valueAt(i).getShortAddr());
        }

        // eventCount starts at 1, so the wait ends once it exceeds addDevices.size(): with 3
        // devices it reaches 4 after the third reply.
        eventCount=1;
        // 设置设备
        if (addDevices.size()==0){
            // With nothing to set, the page closes at once, without the dialog and without
            // registering for events.
            onBackPressed();
            return;
        }
        mLoadingDialog.start();
        LeLogUtils.i(String.format(Locale.getDefault(),"devicce(=%d) must pull scene",addDevices.size()));
        isOver=false;

        // The check avoids a second registration when onClick runs again while this object is
        // still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Requests go out only after registering, so replies to them find this object listening.
        for (int i = 0; i < addDevices.size(); i++) {
            int addr=addDevices.valueAt(i).getShortAddr();
            meshBle.pullDeviceInfoForScene(addr);
        }
    }

    /**
     * Counts replies from 1; it is changed only inside the synchronized handler.
     */
    private int eventCount;
    /**
     * Runs on an EventBus background thread, and synchronized keeps eventCount and isOver
     * consistent when replies arrive together. Every EventCommon reaches this method while it is
     * registered; only the two pull events for scene are counted.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public synchronized void acceptDeviceInfoFromScene(final EventCommon eventCommon) {
        if (isOver)
            return;
        if (eventCommon == null)
            return;
        LeLogUtils.i(String.format(Locale.getDefault(),"accept[addr=0X%x] DeviceInfo from scene ",eventCommon.tag));
        // Success and error replies both count toward the total, so a failing device does not keep
        // the dialog open.
        if (eventCommon.event == EventAbs.EVENT.PULL_DEVICE_INFO_FOR_SCENE_SUC
                || EventAbs.EVENT.PULL_DEVICE_INFO_FOR_SCENE_ERROR==eventCommon.event) {
            ++eventCount;
            if (eventCommon.event==EventAbs.EVENT.PULL_DEVICE_INFO_FOR_SCENE_SUC){
                // setScene and addEventForScene run on the main looper 50 ms later, using tag,
                // which is logged as the device address.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        meshBle.setScene(tagScene.getSceneId(), (int) eventCommon.tag);
                        meshBle.addEventForScene((int) eventCommon.tag);
                    }
                },50);
            }
            // After the last reply, listening stops at once. The dialog stop is posted 100 ms
            // later on the same looper, so it runs after the last 50 ms setScene call.
            if (eventCount > addDevices.size()){
               isOver=true;
                EventBus.getDefault().unregister(this);
               new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       // getActivity returns null once the fragment is detached, and then the
                       // dialog is left alone.
                       Activity activity = getActivity();
                       if (activity != null) activity.runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               mLoadingDialog.stop();
                           }
                       });
                   }
               },100);
            }
        }
    }


    private void exitPage() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the scene, with any new name, under TAG_SCENE and RESULT_OK, then closes the hosting
     * activity.
     */
    @Override
    public void onBackPressed() {
        exitPage();
        Intent intent = new Intent();
        intent.putExtra(TAG_SCENE, tagScene);
        mBaseActivity.setResult(Activity.RESULT_OK, intent);
        mBaseActivity.finish();
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);

        mLoadingDialog = new LoadingDialog(getContext());
        // Dismissing the loading dialog, for any reason, leaves the page the same way the back
        // button does.
        mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onBackPressed();
            }
        });

        tagScene = (MeshScene) getArguments().getSerializable(TAG_SCENE);
        // Without a scene there is nothing to edit, so the activity closes and the rest of the
        // setup is skipped.
        if (tagScene == null) {
            mBaseActivity.finish();
            return;
        }

        mAdapter = new AdapterSceneSettings(new ItemClick());

        StatusBarUtil.setColor(getActivity(), Color.WHITE, 105);
        if (tagActivity != null) {
            Toolbar toolbar = tagActivity.toolbar;
            toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
            toolbar.setNavigationIcon(R.drawable.btn_arrow_left_press);
            tagActivity.tvTitle.setSupportGradient(true);
        }

        // On the positive button, the new name is read from the title view rather than from the
        // name argument, stored in tagScene and saved through appDb.
        modifyTitle(tagScene.getSceneName(), R.drawable.btn_edit_press, true, 12, new ModifyListener() {
            @Override
            public void onModify(String name, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    tagScene.setSceneName(tagActivity.tvTitle.getText().toString());
                    appDb.updateSceneName(tagScene);
                }
            }
        });


        xRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        xRecyclerView.setAdapter(mAdapter);


        load();
    }


    /**
     * Keeps each device's select flag and each group's all-select flag in step; onClick later
     * reads only the device flags.
     */
    private class ItemClick implements MeshBaseHolder.OnItemClick {
        @Override
        public void onItemClick(View view, int position) {

            switch (view.getId()) {
                case R.id.adapter_scene_setting_head_btn_select:
                    MeshSelectGroup meshGroup = mAdapter.getMeshGroup(position);
                    if (meshGroup == null)
                        return;
                    // The header button sets the whole group to the opposite of its all-select
                    // flag: a group with 2 of 3 devices selected becomes fully selected.
                    boolean isSelect = !meshGroup.isAllSelect();
                    boolean isAllSelect;
                    for (MeshDevice device : meshGroup.getDeviceList()) {
                        device.setSceneSelect(isSelect);
                    }
                    meshGroup.setAllSelect(isSelect);
                    // Each group's flag is recomputed from its own devices after the change, so
                    // every header matches its devices.
                    for (MeshSelectGroup meshSelectGroup : mAdapter.getGroupList()) {
                        isAllSelect = true;
                        for (MeshDevice device : meshSelectGroup.getDeviceList()) {
                            isAllSelect &= device.isSceneSelect();
                        }
                        meshSelectGroup.setAllSelect(isAllSelect);
                    }


                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.adapter_scene_setting_desc_btn_select:
                    // The device button carries an Integer tag that, together with the position,
                    // identifies the device; a click without such a tag is ignored.
                    if (!(view.getTag() instanceof Integer))
                        return;
                    int id = (int) view.getTag();
                    MeshDevice device = mAdapter.getMeshDeviece(id, position);
                    device.setSceneSelect(!device.isSceneSelect());
                    for (MeshSelectGroup meshSelectGroup : mAdapter.getGroupList()) {
                        isAllSelect = true;
                        for (MeshDevice meshDevice : meshSelectGroup.getDeviceList()) {
                            isAllSelect &= meshDevice.isSceneSelect();
                        }
                        meshSelectGroup.setAllSelect(isAllSelect);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
            }


        }
    }



    /**
     * Scans the scene's device array in order; returns false when tagScene is null or the address
     * is absent.
     */
    private boolean hasSelect(int id) {
        boolean select = false;
        if (tagScene != null)
            for (int i : tagScene.getDeviceArray()) {
                if (id == i) {
                    select = true;
                    break;
                }
            }
        return select;
    }

    private void load() {
        if (tagScene == null){
            return;
        }

        List<MeshGroup> meshGroups = meshBle.getGroupList();
        List<MeshSelectGroup> selectGroups = new ArrayList<>();
        for (int i = 0; i < meshGroups.size(); i++) {
            MeshGroup meshGroup = meshGroups.get(i);
            // Groups with a null or empty device array are skipped.
            if (meshGroup.getDeviceArray() == null || meshGroup.getDeviceArray().isEmpty())
                continue;

            MeshSelectGroup selectGroup = new MeshSelectGroup(meshGroup);
            boolean groupOnLine=false;
            for (int id : meshGroup.getDeviceArray()) {
                // Entries equal to 0XFF are skipped.
                if (id == 0XFF)
                    continue;
                MeshDevice meshDeviece = meshBle.getMeshDevice(id);
               // Only online devices are listed, each pre-selected when the scene already holds
               // its address; a group with no online device is left out.
               if ( meshDeviece.onLine()) {
                   meshDeviece.setSceneSelect(hasSelect(meshDeviece.getShortAddr()));
                   groupOnLine=true;
                   selectGroup.addDevice(meshDeviece);
               }
            }
            if (groupOnLine)
            selectGroups.add(selectGroup);
        }
        // The ungrouped bucket gets every online device whose address appears in no kept group's
        // device array.
        List<MeshDevice> devices = meshBle.getDevices();
        MeshSelectGroup selectGroup = new MeshSelectGroup();
        selectGroup.setGroupName(getString(R.string.lable_ungroup));
        int selectCount=0;
        for (MeshDevice device : devices) {
            boolean hasSelected = false;
            for (MeshSelectGroup selectGroup1 : selectGroups) {
                if (selectGroup1.getDeviceArray() == null || selectGroup1.getDeviceArray().isEmpty())
                    continue;

                for (int i : selectGroup1.getDeviceArray()) {
                    if (i == device.getShortAddr()) {
                        hasSelected = true;
                        break;
                    }
                }
                if (hasSelected)
                    break;
            }
            if (!hasSelected) {
                MeshDevice meshDeviece=meshBle.getMeshDevice(device.getShortAddr());
                if (meshDeviece.onLine()) {
                    ++selectCount;
                    meshDeviece.setSceneSelect(hasSelect(meshDeviece.getShortAddr()));
                    selectGroup.addDevice(meshDeviece);
                }
            }
        }
        // The bucket is added last, and only when it holds at least one online device.
        if (selectCount>0)
         selectGroups.add(selectGroup);
        boolean isAllSelect;
        // Each flag starts true and is cleared by any unselected device, so a group is marked all
        // selected only when every device in it is selected.
        for (MeshSelectGroup meshSelectGroup : selectGroups) {
            isAllSelect = true;
            for (MeshDevice mDevice : meshSelectGroup.getDeviceList()) {
                isAllSelect &= mDevice.isSceneSelect();
            }
            meshSelectGroup.setAllSelect(isAllSelect);
        }

        // Replaces the adapter's rows with the groups built above.
        mAdapter.reload(selectGroups);

    }
}
