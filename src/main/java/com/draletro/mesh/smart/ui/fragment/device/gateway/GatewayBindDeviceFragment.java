/*
 * Shows the devices and groups a gateway has bound and lets the user add or remove bindings. The
 * gateway is found from the MAC passed in the arguments, and refresh expands its bind values into
 * adapter rows while rowBindIndex records which bind entry each row came from. Adding or deleting
 * re-encodes the whole row list with gateway.bind and writes it as byte-array data point 2 to the
 * gateway device. A successful write triggers a read-back through pull, and a data-point event for
 * this gateway reparses the bind array and redraws the list and menu.
 */
package com.draletro.mesh.smart.ui.fragment.device.gateway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListener;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.datapoint.XLinkGetDataPointTask;
import cn.aldevia.sdk.v5.module.datapoint.XLinkSetDataPointTask;

import com.lidroid.xutils.util.LogUtils;
import com.draletro.mesh.smart.AppXLink;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterBindDevice;
import com.draletro.mesh.smart.bean.BaseDevice;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.bean.event.EventAbs;
import com.draletro.mesh.smart.bean.event.gateway.EventGateway;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewayDataPoint;
import com.draletro.mesh.smart.bean.gateway.Gateway;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.recycler.BaseHolder2;
import com.recycler.XRecycleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 网关绑定的设备
 */
public class GatewayBindDeviceFragment extends BaseGatewayFragment implements
        BaseHolder2.OnItemClick,
        BaseHolder2.OnItemLongClick {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_gateway_bind_device;
    }
    /**
     * Request code sent with the device chooser opened from the add item and matched again in
     * onActivityResult.
     */
    private static final int REQ_CHOICE_DEVICE = 9;
    /**
     * Set in onCreate from the argument MAC; it stays null when there are no arguments, and
     * initView then skips the first refresh.
     */
    private Gateway gateway = null;
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The add item shows only while fewer children are bound than the gateway has, e.g. 2
        // bound of 3 children shows it, while 3 of 3 hides it.
        menu.findItem(R.id.add).setVisible(gateway.getBindChildCount() < gateway.getArrayChildDevice().size());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or empty MAC, or one with no known gateway, closes the host activity instead
        // of showing an empty list.
        if(getArguments() != null){
            String mac = getArguments().getString(GatewayBindDeviceFragment.X_DEVICE);
            if(TextUtils.isEmpty(mac)){
                mBaseActivity.finish();
            } else {
                gateway = meshBle.getGateway(mac);
                if(gateway == null){
                    mBaseActivity.finish();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick from the chooser that carries a BaseDevice under base_device
        // starts a bind.
        if(requestCode == REQ_CHOICE_DEVICE && resultCode == Activity.RESULT_OK && data != null){
            BaseDevice baseDevice = (BaseDevice) data.getSerializableExtra("base_device");
            if(baseDevice != null){
                bindDevice(baseDevice);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.add){
            // Opens the device chooser; the picked device comes back through onActivityResult.
            SingleBackActivity.showSimpleBackForResult(this, REQ_CHOICE_DEVICE, SingleBackPage.DEVICE_CHOICE, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Argument key under which the gateway's MAC is passed in.
     */
    public static final String X_DEVICE = "x_device";
    XRecycleView xRecycleView;
    private AdapterBindDevice adapter;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        adapter = new AdapterBindDevice(getContext(),this, this);
        xRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        xRecycleView.setAdapter(adapter);
        if(gateway != null){
            refresh();
        }
    }

    /**
     * Rebuilds the rows from the gateway's bind values in iteration order. 0xFFFF expands to every
     * mesh device, values above 0x8000 are looked up as groups, and 0x8000 or below as single
     * devices; an id with no known group or device adds no rows.
     */
    private void refresh() {
        adapter.clear();
        rowBindIndex.clear();
        int index = 0;
        for (Integer key :
                gateway.getArrayBind().values()) {
            int before = adapter.getDataList().size();
            if(key == 0xFFFF){
                adapter.append2Bottom(MeshDevice.getAllMeshDevice());
            } else if(key > 0x8000){
                MeshGroup group = meshBle.getGroup(key);
                if(group != null){
                    adapter.append2Bottom(group);
                }
            } else {
                MeshDevice device = meshBle.getMeshDevice(key);
                if(device != null){
                    adapter.append2Bottom(device);
                }
            }
            // Every row added for this entry records the entry's position. With values [5, 0xFFFF,
            // 0x8002], three mesh devices and all lookups found, rowBindIndex becomes [0, 1, 1, 1,
            // 2]. An entry that added no rows still advances index.
            for (int i = before; i < adapter.getDataList().size(); i++) {
                rowBindIndex.add(index);
            }
            index++;
        }
    }

    /** Bind-array index of the entry each adapter row was built from. */
    private final List<Integer> rowBindIndex = new ArrayList<>();

    @Override
    public void onItemClick(View itemView, int position) {

        switch (itemView.getId()) {
            case R.id.adapter_gateway_bind_device_ibt_delete:
                // The row and its rowBindIndex entry are removed together so later positions still
                // map to the right bind entry. The remaining rows are then written as the new bind
                // list.
                adapter.resumeLongClick();
                adapter.removeItem(position);
                rowBindIndex.remove(position);
                List<BaseDevice> arrayList = adapter.getDataList();
                byte[] bytes = gateway.bind(arrayList);

                XLinkDataPoint xLinkDataPoint = new XLinkDataPoint(2, DataPointValueType.BYTE_ARRAY, bytes);
                processTask(gateway.getDevice(), xLinkDataPoint);

                break;

            case R.id.adapter_gateway_bind_device_ibt_switch:
                // Takes the bind key for this row and appends it in two decimal digits to the
                // gateway MAC to name the child, e.g. key 3 gives the MAC followed by 03. That
                // child gets boolean data point 1 set to false, and nothing is sent if no child
                // has that name.
                int address = gateway.getArrayBind().keyAt(rowBindIndex.get(position));
                String mac = String.format(Locale.getDefault(), "%s%02d", gateway.getMac(), address);
                XDevice xDevice = gateway.getArrayChildDevice().get(mac);
                if(xDevice != null){
                    processTask(xDevice,
                            new XLinkDataPoint(1, DataPointValueType.BOOL, false));
                }
                break;
        }
    }
    /**
     * Holds the most recently built set task.
     */
    private XLinkSetDataPointTask taskSetDataPoint = null;

    /**
     * Task callbacks post their UI work here; once the fragment is detached, getActivity returns
     * null and the work is dropped.
     */
    private void runOnUi(Runnable runnable){
        Activity activity = getActivity();
        if(activity != null){
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Writes one data point to the given device and shows the loading dialog while the task runs.
     * On success the device is read back through pull; on error a toast is shown, and the dialog
     * is stopped in both cases.
     */
    private void processTask(XDevice xDevice, XLinkDataPoint xLinkDataPoint){
        List<XLinkDataPoint> xLinkDataPoints = new ArrayList<>();
        xLinkDataPoints.add(xLinkDataPoint);

        taskSetDataPoint = XLinkSetDataPointTask
                .newBuilder()
                .setXDevice(xDevice)
                .setDataPoints(xLinkDataPoints)
                .setListener(new TaskListener<XDevice>() {
                    @Override
                    public void onStart(Task<XDevice> task) {
                        LogUtils.i("XLinkSetDataPointTask-onStart");
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingDialog.start();
                            }
                        });
                    }

                    @Override
                    public void onRetry(Task<XDevice> task, XDevice xDevice) {
                        LogUtils.i("XLinkSetDataPointTask-onRetry");
                    }

                    @Override
                    public void onComplete(Task<XDevice> task, XDevice device) {
                        LogUtils.i("XLinkSetDataPointTask-onComplete");
                        pull(device);
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingDialog.stop();
                            }
                        });
                    }

                    @Override
                    public void onError(Task<XDevice> task, Throwable throwable) {
                        LogUtils.i("XLinkSetDataPointTask-onError");
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                mBaseActivity.showShortToast("error");
                                mLoadingDialog.stop();
                            }
                        });
                    }
                })
                .build();
        AppXLink.startTask(taskSetDataPoint);
    }

    /**
     * Reads the device's data points with a 40 000 ms total timeout, tagged with its MAC. Start
     * and error set or clear the gateway's loading flag and post an EventGatewayDataPoint for its
     * MAC; onComplete does not use the returned list.
     */
    private void pull(XDevice device) {
        AppXLink.startTask(XLinkGetDataPointTask.newBuilder()
                .setXDevice(device)
                .setTag(device.getMacAddress())
                .setTotalTimeout(1000 * 40)
                .setListener(new TaskListener<List<XLinkDataPoint>>() {

                    @Override
                    public void onStart(Task<List<XLinkDataPoint>> task) {
                        LogUtils.i("XLinkGetDataPointTask-onStart");
                        gateway.setLoadDataPoint(true);
                        EventBus.getDefault().post(new EventGatewayDataPoint(gateway.getMac(), EventGateway.EVEN_GATEWAY.START));
                    }

                    @Override
                    public void onRetry(Task<List<XLinkDataPoint>> task, List<XLinkDataPoint> xLinkDataPoints) {
                        LogUtils.i("XLinkGetDataPointTask-onRetry");
                    }

                    @Override
                    public void onComplete(Task<List<XLinkDataPoint>> task, List<XLinkDataPoint> xLinkDataPoints) {
                        LogUtils.i("XLinkGetDataPointTask-onComplete");
                    }

                    @Override
                    public void onError(Task<List<XLinkDataPoint>> task, Throwable throwable) {
                        LogUtils.i("XLinkGetDataPointTask-onError");
                        gateway.setLoadDataPoint(false);
                        EventBus.getDefault().post(new EventGatewayDataPoint(gateway.getMac(), throwable));
                    }
                }).build());
    }
    @Override
    public boolean onItemLongClick(View itemView, int position) {
        // Consumes every long press without further action.
        return true;
    }

    private void bindDevice(BaseDevice device){

        // Works on a copy, so the adapter rows are not changed here; they change only when refresh
        // runs.
        List<BaseDevice> arrayList = new ArrayList<>(adapter.getDataList());
        arrayList.add(device);

        // Passes gateway.getUnBindDevice() and the picked device's display name to
        // AppXLink.updateDeviceName before the bind list is written.
        AppXLink.updateDeviceName(gateway.getUnBindDevice(), device.getName(getActivity()));

        byte[] bytes = gateway.bind(arrayList);

        XLinkDataPoint xLinkDataPoint = new XLinkDataPoint(2, DataPointValueType.BYTE_ARRAY, bytes);
        processTask(gateway.getDevice(), xLinkDataPoint);
    }

    @Override
    public void onEventGateway(EventGateway eventGateway) {
        super.onEventGateway(eventGateway);
        // Only data-point events for this gateway's MAC are handled, and a null point list returns
        // without redrawing.
        if(eventGateway.event == EventAbs.EVENT.GW_DATA_POINT){
            EventGatewayDataPoint event = (EventGatewayDataPoint) eventGateway;

            String mac = event.address;
            if(gateway.getMac().equals(mac)){
                List<XLinkDataPoint> list = event.list;
                if(list == null){
                    return;
                }
                for (XLinkDataPoint point :
                        list) {
                    // The first byte-array point at index 2 is parsed as the new bind array. The
                    // menu and list are rebuilt again after the loop, so they also redraw when no
                    // such point is present.
                    if(point.getIndex() == 2 && point.getType().equals(DataPointValueType.BYTE_ARRAY)){
                        gateway.parseBindChildDevice((byte[])point.getValue());
                        getActivity().invalidateOptionsMenu();
                        refresh();
                        break;
                    }
                }
                getActivity().invalidateOptionsMenu();
                refresh();
            }
        }
    }
}
