/*
 * Scans for nearby mesh peripherals and then sets up each selected one in turn, one connection at
 * a time. The scan button toggles `start`, and onLeScan lists each new MAC once while `start` is
 * true. Checking rows fills `adapter.array`. The add button posts MSG_START, and HandlerRefresh
 * then walks `adapter.array` by `index`: connect, log in when the controller reports event 3,
 * write the PDK from `meshShare` after a successful login, then disconnect and advance. The run
 * ends with MSG_END once `index` passes the selection size.
 */
package com.draletro.mesh.smart.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.draletro.ble.lib.mesh.MeshController;
import com.draletro.ble.lib.mesh.MeshEvent;
import com.draletro.ble.lib.mesh.MeshParameters;
import com.draletro.ble.lib.mesh.MeshPeripheral;
import com.draletro.ble.lib.mesh.MeshScan1;
import com.draletro.ble.lib.scan.ScanCallback;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterCommon2;
import com.draletro.mesh.smart.bean.BaseHandler;
import com.draletro.mesh.smart.bean.MeshShare;
import com.draletro.mesh.smart.ui.base.XActivity;
import com.recycler.BaseHolder2;

import java.util.Arrays;
import java.util.Locale;

public class ScanActivity extends XActivity {

    /**
     * Steps handled by HandlerRefresh; each device goes CONNECT, then login on controller event 3,
     * PDK, DISCONNECT, NEXT, until connect() finds no slot and posts END.
     */
    static final int MSG_CONNECT = 0;
    static final int MSG_LOGIN = 1;
    static final int MSG_PDK = 2;
    static final int MSG_DISCONNECT = 3;
    static final int MSG_NEXT = 4;
    static final int MSG_END = 9;
    static final int MSG_START = 10;
    private RecyclerView listScan;
    private Adapter adapter;
    private Button btnScan, btnAdd;
    private HandlerRefresh handlerRefresh;
    private MeshScan1 meshScan1 = MeshScan1.getInstance();
    private TextView tvTips;
    /**
     * Loaded once in onCreate; its user name and key are what setPdk writes into every device in
     * the batch.
     */
    private MeshShare meshShare = null;
    /**
     * True while the scan button reads "stop"; onLeScan discards results while false, and the add
     * button refuses to start a batch while true.
     */
    private boolean start = false;
    /**
     * Set by MSG_START and cleared by MSG_END, so it is true only while a batch runs.
     */
    private boolean adding = false;
    /**
     * Position in adapter.array of the device being worked on; reset to 0 by the scan button and
     * MSG_START, and incremented only by next().
     */
    private int index = 0;
    private MeshController meshController;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        handlerRefresh = new HandlerRefresh(this);
        // The database must exist before appDb is read on the next lines.
        mAppContext.createDb();
        adapter = new Adapter(this);
        meshShare = mAppContext.appDb.getNewMeshShare();
        tvTips = (TextView) findViewById(R.id.activity_scan_tips);
        tvTips.setVisibility(View.GONE);
        listScan = (RecyclerView) findViewById(R.id.activity_scan_list);
        listScan.setLayoutManager(new LinearLayoutManager(this));
        listScan.setAdapter(adapter);
        btnScan = (Button) findViewById(R.id.activity_scan_btn_scan);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = 0;
                // First press (start false) clears both the shown list and the selection, then
                // starts scanning; a second press only flips the flag, which makes onLeScan drop
                // further results.
                if (!start) {
                    adapter.clear();
                    adapter.array.clear();
                    meshScan1.getAdapter(ScanActivity.this);
                    meshScan1.startScan(null);
                }
                start = !start;
                show();
            }
        });
        btnAdd = (Button) findViewById(R.id.activity_scan_btn_start);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A batch may run only while results are not changing, that is after the scan is
                // toggled off.
                if (start) {
                    showShortToast("请先停止扫描");
                    return;
                }
                handlerRefresh.sendEmptyMessage(MSG_START);
            }
        });

        meshScan1.setParameters(new MeshParameters());
        meshScan1.setLeScanCallback(new ScanCallback<MeshPeripheral>() {
            @Override
            public void onStartedScan() {
            }

            @Override
            public void onStoppedScan() {
            }

            @Override
            public void onLeScan(MeshPeripheral device) {
                if (!start) {
                    return;
                }
                // Linear check against every listed device by MAC, so a peripheral seen many times
                // is added only once.
                boolean isContain = false;
                for (MeshPeripheral item : adapter.getDataList()) {
                    if (item.getMac().equals(device.getMac())) {
                        isContain = true;
                        break;
                    }
                }
                if (!isContain) {
                    adapter.append2Bottom(device);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScanFail(int reason) {
            }
        });

        meshController = new MeshController(new MeshController.ControllerCallback() {
            @Override
            public void onMeshEvent(MeshEvent event) {
                // Event 0 counts as login success, 1 as login failure, 3 starts login, 4 is a
                // connect failure, 50 the acknowledged PDK write; other events are ignored.
                switch (event.event) {
                    case 0:
                        onLogin(true);
                        break;
                    case 1:
                        onLogin(false);
                        break;
                    case 3:
                        login();
                        break;
                    case 4:
                        onConnectFail();
                        break;
                    case 50:
                        // The PDK write went out: disconnect and move on to the next device.
                        handlerRefresh.sendEmptyMessage(MSG_DISCONNECT);
                        break;
                }
            }
        });

        findViewById(R.id.activity_scan_btn_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual connect needs exactly one checked device; connect() takes it from the
                // current index, which the scan button resets to 0.
                if (adapter.array.size() != 1) {
                    showShortToast("只能连接一个设备");
                    return;
                }
                connect();
            }
        });

        findViewById(R.id.activity_scan_btn_disconnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false disconnects without posting MSG_NEXT, so a manual disconnect never
                // advances a batch.
                if (meshController == null) {
                    return;
                }
                MeshPeripheral peripheral = meshController.getMeshPeripheral();
                if (peripheral != null && peripheral.isConnected()) {
                    disConnect(false);
                }
            }
        });
    }

    /**
     * Bounds-checked lookup; any index outside 0..size-1 gives null instead of throwing.
     */
    private MeshPeripheral getCurMeshPeripheral() {
        if (index >= 0 && index < adapter.array.size()) {
            return adapter.array.valueAt(index);
        }
        return null;
    }

    private void show() {
        btnScan.setText(start ? "停止" : "扫描");
    }

    /**
     * Incrementing before connect() makes it pick the next slot; with 3 checked devices, the third
     * call leaves index 3, and connect() posts MSG_END.
     */
    private void next() {
        index++;
        connect();
        Log.i("开始连接灯具", "第" + index);
    }

    /**
     * 用户名密码登录
     */
    private void login() {
        MeshPeripheral peripheral = meshController.getMeshPeripheral();
        // Login is sent only over a live link; otherwise the event is ignored and the batch waits
        // for another controller event.
        if (peripheral != null && peripheral.isConnected()) {
            LogUtils.e(String.format(Locale.getDefault(), "mac[%s] 开始登录", meshController.getMeshPeripheral().getMac()));
            // copyOf truncates or zero-pads to exactly 16 bytes: a 5-byte name becomes those 5
            // bytes followed by 11 zeros.
            byte[] meshShareName = Arrays.copyOf(peripheral.getMeshName(), 16);
            byte[] meshSharePass = Arrays.copyOf(peripheral.getPassWord(), 16);
            meshController.login(meshShareName, meshSharePass);
        }
    }


    private void setPdk(boolean reset) {
        LogUtils.w(String.format(Locale.getDefault(), "mac[%s] 设置pdk", meshController.getMeshPeripheral().getMac()));
        // Name and key are encoded with the platform default charset; the controller reports
        // completion as event 50, which continues the chain.
        meshController.setPDK(0, meshShare.getUserName().getBytes(), meshShare.getUserKey().getBytes());
    }

    private void connect() {
        // valueAt walks ArrayMap in its internal key-hash order, not the order rows were checked;
        // an empty selection goes straight to the else branch and MSG_END.
        if (index >= 0 && index < adapter.array.size()) {
            MeshPeripheral mWorkPeripheral = adapter.array.valueAt(index);
            LogUtils.i(String.format(Locale.getDefault(), "开始连接[%s] [%s]", mWorkPeripheral.getMac(), mWorkPeripheral.getName()));
            meshController.connect(this, mWorkPeripheral, 0);
        } else {
            showShortToast("没有可以加的设备了");
            handlerRefresh.sendEmptyMessage(MSG_END);
        }
    }

    private void onLogin(boolean login) {
        if (login) {
            LogUtils.e(String.format(Locale.getDefault(), "mac[%s] 登录完成", meshController.getMeshPeripheral().getMac()));
            // The PDK write is posted so that it runs from the handler queue rather than inside
            // the controller callback.
            handlerRefresh.sendEmptyMessage(MSG_PDK);
        } else {
            LogUtils.e(String.format(Locale.getDefault(), "mac[%s] 登录失败", meshController.getMeshPeripheral().getMac()));
            // A failed login is not retried: the device is disconnected and the batch moves to the
            // next index.
            handlerRefresh.sendEmptyMessage(MSG_DISCONNECT);
        }
    }

    /**
     * 连接错误
     */
    private void onConnectFail() {
        // A connect failure is handled like a finished device: disconnect, then advance.
        disConnect(true);
    }

    private void disConnect(boolean next) {
        meshController.disconnect();
        if (next) {
            // Zero delay still queues MSG_NEXT behind messages already waiting, so the next
            // connect starts after the disconnect call returns.
            handlerRefresh.sendEmptyMessageDelayed(MSG_NEXT, 0);
        }
    }


    /**
     * Runs every batch step on its thread and drops any message once getTarget() returns null.
     */
    static class HandlerRefresh extends BaseHandler<ScanActivity> {

        HandlerRefresh(ScanActivity target) {
            super(target);
        }

        @Override
        protected ScanActivity getTarget() {
            return super.getTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            if (getTarget() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_START:
                    getTarget().adding = true;
                    getTarget().tvTips.setVisibility(View.VISIBLE);
                    getTarget().index = 0;
                    getTarget().handlerRefresh.sendEmptyMessage(MSG_CONNECT);
                    LogUtils.e(String.format(Locale.getDefault(), "开始 [%d]", System.currentTimeMillis()));
                    break;
                case MSG_END:
                    getTarget().adding = false;
                    getTarget().tvTips.setVisibility(View.GONE);
                    LogUtils.e(String.format(Locale.getDefault(), "结束 [%d]--- 供[%d]", System.currentTimeMillis(), getTarget().index));
                    break;
                case MSG_CONNECT:
                    getTarget().connect();
                    break;
                case MSG_PDK:
                    getTarget().setPdk(false);
                    break;
                case MSG_DISCONNECT:
                    getTarget().disConnect(true);
                    break;
                case MSG_NEXT:
                    getTarget().next();
                    break;
            }
        }

    }

    /**
     * Rows come from the base list in scan order, while the checked set lives in `array`, keyed by
     * MAC, so clearing `array` unchecks every row.
     */
    final class Adapter extends AdapterCommon2<MeshPeripheral> {

        public ArrayMap<String, MeshPeripheral> array = new ArrayMap<>();

        Adapter(Context context) {
            super(context, new BaseHolder2.OnItemClick() {
                @Override
                public void onItemClick(View view, int viewType) {

                }
            }, null);
        }

        @Override
        protected String getMainTitle(int position) {
            // Row label is the 1-based position.
            return String.valueOf(position + 1);
        }

        @Override
        protected String getSecondTitle(int position) {
            return ((MeshPeripheral) getItem(position)).getMac();
        }

        @Override
        protected boolean onChecked(int position) {
            MeshPeripheral peripheral = (MeshPeripheral) getItem(position);
            return array.containsKey(peripheral.getMac());
        }

        @Override
        protected void multToggle(int position) {
            MeshPeripheral peripheral = (MeshPeripheral) getItem(position);
            // Toggles membership by MAC, and redraws only the changed row so its checked state
            // updates.
            if (array.containsKey(peripheral.getMac())) {
                array.remove(peripheral.getMac());
            } else {
                array.put(peripheral.getMac(), peripheral);
            }
            notifyItemChanged(position);
        }

        @Override
        public int getRealViewType(int position) {
            // Every row uses the same view type.
            return 3;
        }
    }
}
