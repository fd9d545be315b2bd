/*
 * Singleton front end for a Bluetooth mesh of lights, switches and gateways. It starts and stops
 * the mesh adapter and keeps in-memory device, group, scene, alarm and gateway tables backed by
 * AppDb. It also turns UI calls into MeshController commands. Scan mode collects new devices into
 * scanList and reassigns short addresses that would clash, while search mode (isNormal) connects
 * with a saved share and maintains deviceList. Device reads go through a single-file queue drained
 * by one worker thread, and onNotify completes the head request when a matching reply arrives.
 * Results are published on EventBus, and gateway work is chained through SDK tasks started with
 * AppXLink.
 */
package com.draletro.mesh.smart;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListener;
import cn.aldevia.sdk.v5.listener.XLinkScanDeviceListener;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.connection.SearchSubDevicesListener;
import cn.aldevia.sdk.v5.module.connection.XLinkGatewayScanSubDevicesTask;
import cn.aldevia.sdk.v5.module.connection.XLinkScanDeviceTask;
import cn.aldevia.sdk.v5.module.datapoint.XLinkGetDataPointTask;
import cn.aldevia.sdk.v5.module.http.XLinkSyncDeviceListTask;
import cn.aldevia.sdk.v5.module.subscription.XLinkAddDeviceTask;
import cn.aldevia.sdk.v5.module.subscription.XLinkGatewayAddSubDeviceTask;

import com.lidroid.xutils.util.LogUtils;
import com.draletro.ble.lib.command.Command;
import com.draletro.ble.lib.mesh.MeshAdapter;
import com.draletro.ble.lib.mesh.MeshController;
import com.draletro.ble.lib.mesh.MeshParameters;
import com.draletro.ble.lib.mesh.MeshPeripheral;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshDeviceGroup;
import com.draletro.mesh.smart.bean.MeshDeviceType;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.bean.MeshOneKey;
import com.draletro.mesh.smart.bean.MeshScene;
import com.draletro.mesh.smart.bean.MeshShare;
import com.draletro.mesh.smart.bean.MeshTime;
import com.draletro.mesh.smart.bean.alarm.MeshAlarm;
import com.draletro.mesh.smart.bean.alarm.MeshAlarmGroup;
import com.draletro.mesh.smart.bean.event.EventAbs;
import com.draletro.mesh.smart.bean.event.EventAlarm;
import com.draletro.mesh.smart.bean.event.EventCommand;
import com.draletro.mesh.smart.bean.event.EventCommon;
import com.draletro.mesh.smart.bean.event.EventDevice;
import com.draletro.mesh.smart.bean.event.EventGroup;
import com.draletro.mesh.smart.bean.event.EventHeart;
import com.draletro.mesh.smart.bean.event.EventOnekey;
import com.draletro.mesh.smart.bean.event.EventOta;
import com.draletro.mesh.smart.bean.event.EventPath;
import com.draletro.mesh.smart.bean.event.EventScan;
import com.draletro.mesh.smart.bean.event.EventTime;
import com.draletro.mesh.smart.bean.event.gateway.EventGateway;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewayDataPoint;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewayLogin;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewayScanChildDevice;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewayScanLocalDevice;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewayState;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewaySubscribeChildDevice;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewaySubscribeDevice;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewaySyncDeviceList;
import com.draletro.mesh.smart.bean.gateway.Gateway;
import com.draletro.mesh.smart.bean.gateway.IGateway;
import com.draletro.mesh.smart.bean.gateway.UserGateway;
import com.draletro.mesh.smart.bean.queue.QueueEvent;
import com.draletro.mesh.smart.utils.DeviceUtils;
import com.draletro.mesh.smart.utils.Strings;
import com.draletro.utils.LeArrays;
import com.draletro.utils.LeBleUtils;
import com.draletro.utils.LeLogUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements MeshAdapter.Callback so the adapter delivers connection, notify and OTA callbacks
 * here, and IGateway for the gateway task chain. It also registers itself on EventBus in the
 * constructor to receive gateway login, state and data point events.
 */
public class AppMesh implements MeshAdapter.Callback,IGateway {

    private static final String TAG = "AppMesh";

    /**
     * Set by getInstance and cleared by detory, so a later getInstance builds a fresh object with
     * a new adapter and empty tables.
     */
    private static AppMesh mInstance;

    /**
     * Values held in instanceMode. SEARCHING is the connected mode that isNormal reports, and
     * SCANING is the new-device scan that isScaning reports. The END values mark a stopped search
     * or scan, and onNotify still removes offline devices from scanList while SCAN_END is set.
     */
    private static final int INSTANCE_MODE_IDLE 		= 0;

    private static final int INSTANCE_MODE_SEARCHING 	= 2;

    private static final int INSTANCE_MODE_SEARCH_END 	= 3;

    private static final int INSTANCE_MODE_SCANING 		= 5;

    private static final int INSTANCE_MODE_SCAN_END 	= 6;

    private static final int MSG_ALTER_SHORT_ADDR 		= 114;

    private static final int MSG_GATEWAY_CHECK_CONNECT 	= 115;

    private static final int ALTER_SHORT_ADDR_PER_TIME = 200;

    private static final int ALTER_SHORT_ADDR_BASE_TIME = 500;


    /**
     * Owns the Bluetooth side. Most command methods below first check it and its controller for
     * null and return quietly if either is missing.
     */
    private MeshAdapter meshAdapter;

    /**
     * Atomic because the queue worker thread reads it as well as the calling thread. Every mode
     * change here is a plain set, with no compare step.
     */
    private AtomicInteger instanceMode = new AtomicInteger(INSTANCE_MODE_IDLE);

    /**
     * Known devices of the current mesh, keyed by short address. It is filled by loadCacheDatas
     * and by detail replies in normal mode, and an entry is re-keyed when a known MAC reports a
     * new short address.
     */
    private SparseArray<MeshDevice> deviceList = null;

    private SparseArray<MeshDevice> scanList = null;

    /**
     * Number of devices sent for a short-address change in the current scan. It is reset to 0 when
     * a scan starts or stops.
     */
    private int scanCount = 0;

    /**
     * True while a queue worker is meant to run. addQueueEvent starts a new worker only when this
     * is false, and onDisconnect, startScan, startSearch and stopSearch clear it so the running
     * worker leaves its loop.
     */
    private final AtomicBoolean atomicEvent = new AtomicBoolean(false);

    /**
     * Pending device requests, served strictly in order: the worker only looks at the head, and
     * onNotify only ever completes the head. It is a concurrent queue because onNotify and
     * pullAllAlarm peek at it or iterate over it while the worker polls it.
     */
    private final Queue<QueueEvent> queueEvent = new ConcurrentLinkedQueue<>();

    private final Runnable runnableEvent = new RunnableEvent();

    /**
     * Devices given a new short address in the current scan. onNotify adds to it, and starting or
     * stopping a scan clears it.
     */
    private Queue<MeshDevice> alterQueue = new LinkedList<>();

    private List<MeshScene> sceneList = null;

    private List<MeshGroup> groupList = null;

    private List<MeshAlarmGroup> alarmGroupList = null;

    /**
     * One representative MeshDevice per main type, used to list device types. loadCacheDatas
     * rebuilds it, new types found in normal mode extend it, and callKitout trims it.
     */
    private List<MeshDevice> deviceTypeList = null;

    /**
     * Gateways keyed by the MAC string taken from MeshDevice.getGatewayMac or
     * XDevice.getMacAddress. The SDK task callbacks look gateways up here by that same string.
     */
    private ArrayMap<String,Gateway> arrayGateway = new ArrayMap<>();

    /**
     * Share passed to startScan. Its user name and key select which stored short addresses count
     * as already taken.
     */
    private MeshShare scanMeshShare;

    /**
     * Bound to the main looper, and handleMessage adds nothing. The code here only clears its
     * queue when modes change or gateway tasks stop.
     */
    private Handler mHadler;

    private Context mContext;

    /**
     * Storage for devices, groups, scenes, shares and the user gateway. It must be set through
     * setDbFile before startScan, startSearch or onConnect, because all three read it.
     */
    private AppDb appDb = null;

    /**
     * MAC byte arrays of devices already handled in this scan. A detail reply from a device whose
     * address was changed is therefore accepted instead of triggering a second change.
     */
    private List<byte[]> modifyDevices = null;

    /**
     * Short addresses already in use or reserved, which getNewShortAddr avoids. It is reloaded
     * from AppDb when a scan starts. It is wrapped as a synchronized list because the worker
     * thread adds to it in progressEvent and onNotify adds to it as well.
     */
    private List<Integer> deviceMacs = null;

    /**
     * Identity of the current worker thread. A worker whose thread no longer matches this field
     * leaves its loop, so starting a new worker retires an older one.
     */
    private volatile Thread queueThread = null;

    private boolean isTest = false;

    /**
     * Set by detory. It makes stopSearch stop the adapter instead of disconnecting, and makes
     * onDisconnect return before rescanning.
     */
    private boolean exitApp = false;

    /**
     * When true, addEventOther skips pushing the phone's time to lights, and parseTime posts
     * received device times as EventTime.
     */
    public boolean isTestHandTiming = false;

    /**
     * Copied to the controller in start. It also makes onNotify and onCommandResponse post the raw
     * received and sent command bytes as EventCommand.
     */
    public boolean isTestCollectCommand = false;

    /**
     * Account used for gateway login. userLogin reads its login flag before a newly found
     * gateway's device list is synced.
     */
    private UserGateway userGateway = null;

    /**
     * Latest SDK task of each kind. Their listeners compare the task's tag with a MAC to ignore
     * callbacks from a task that has been replaced, and stopAllGatewayTask cancels the ones it
     * holds.
     */
    private XLinkSyncDeviceListTask taskSyncDeviceList = null;

    private XLinkScanDeviceTask taskScanDevice = null;

    private XLinkAddDeviceTask taskAddDevice = null;

    private XLinkGatewayScanSubDevicesTask taskScanSubDevices = null;

    private XLinkGetDataPointTask taskGetDataPoint = null;

    private XLinkGatewayAddSubDeviceTask taskSubscribeChildrenDevice = null;

    /**
     * Share of the mesh in use. startSearch sets it, startScan replaces it with fixed credentials,
     * and onConnect reloads it from AppDb in normal mode. Its user name tags newly found devices.
     */
    private MeshShare meshShare;

    /**
     * Builds empty tables, a main-looper handler and a new MeshAdapter, and keeps the given
     * context for starting the adapter and reading the app version. It registers on EventBus, so
     * each instance must be paired with detory to unregister.
     */
    private AppMesh(Context context) {
        exitApp = false;
        meshAdapter = new MeshAdapter();
        deviceList = new SparseArray<>();
        scanList = new SparseArray<>();
        sceneList = new ArrayList<>();
        groupList = new ArrayList<>();
        modifyDevices = new ArrayList<>();
        // Wrapped as a synchronized list because both the worker thread in progressEvent and
        // onNotify add short addresses to it.
        deviceMacs = Collections.synchronizedList(new ArrayList<Integer>());
        alarmGroupList = new ArrayList<>();

        mHadler = new Handler(context.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
            };
        };
        meshShare = null;
        mContext = context;
        EventBus.getDefault().register(this);
    }

    public MeshAdapter getMeshAdapter() {
        return meshAdapter;
    }

    /**
     * Stores the database and, if it holds a saved user gateway, logs in at once so that gateways
     * found later can sync their device lists.
     */
    public void setDbFile(AppDb appDb) {
        this.appDb = appDb;
        userGateway = appDb.getUserGateway();
        if(null!=userGateway) {
            login(userGateway);
        }
    }

    /**
     * Replaces the account, and logs in only when asked to and the account is non-null.
     */
    public void setUserGateway(UserGateway gateway,boolean isLogin) {
        userGateway = gateway;
        if(isLogin && null!=userGateway) {
            login(userGateway);
        }
    }

    /**
     * Creation runs under the class lock, so concurrent first calls build a single instance. The
     * context of the first call is the one kept; contexts passed later are ignored.
     */
    public static AppMesh getInstance(Context context) {
        synchronized (AppMesh.class) {
            if (null == mInstance) {
                mInstance = new AppMesh(context);
            }
        }
        return mInstance;
    }

    //开始
    public void start() {
        // The collect flag is copied to the controller just before start, so changing
        // isTestCollectCommand later does not reach the controller until the next start.
        if( null != meshAdapter) {
            meshAdapter.getMeshController().setCollectCommand(isTestCollectCommand);
            meshAdapter.start(mContext);
        }
    }

    //停止
    public void stop() {
        if( null != meshAdapter) {
            meshAdapter.stop();
        }
    }

    //停止所有任务
    private void stopAllGatewayTask(){
        // Drops every pending handler message and cancels and nulls the SDK tasks held in fields.
        // It then clears each known gateway's state while keeping the gateways themselves in
        // arrayGateway.
        if(mHadler != null){
            mHadler.removeMessages(MSG_GATEWAY_CHECK_CONNECT);
            mHadler.removeCallbacksAndMessages(null);
        }
        if(taskScanDevice != null) {
            taskScanDevice.cancel();
            taskScanDevice = null;
        }
        if(taskAddDevice != null) {
            taskAddDevice.cancel();
            taskAddDevice = null;
        }
        if(taskSyncDeviceList != null) {
            taskSyncDeviceList.cancel();
            taskSyncDeviceList = null;
        }
        if(taskScanSubDevices != null) {
            taskScanSubDevices.cancel();
            taskScanSubDevices = null;
        }
        if(taskSubscribeChildrenDevice != null){
            taskSubscribeChildrenDevice.cancel();
            taskSubscribeChildrenDevice = null;
        }
        for(Gateway gateway : arrayGateway.values()) {
            gateway.clear();
        }
    }

    //退出
    public void detory() {
        // exitApp is set first so that stopSearch stops the adapter and any later onDisconnect
        // returns before rescanning. The singleton is then dropped, gateway tasks are cancelled
        // and the EventBus registration is undone, so this object must not be used afterwards.
        exitApp = true;
        stopScan();
        stopSearch();
        stop();
        mInstance = null;
        stopAllGatewayTask();
        EventBus.getDefault().unregister(this);
    }

    public List<MeshGroup> getGroupList() {
        return groupList;
    }

    /**
     * Linear search by mesh group id; returns null when no group matches.
     */
    public MeshGroup getGroup(int address) {
        for (MeshGroup group : groupList) {
            if (group.getGroupId() == address) {
                return group;
            }
        }
        return null;
    }

    /**
     * 扫描设备
     * @param share
     */
    public boolean startScan(MeshShare share) {
        //蓝牙不打开，直接返回
        if (!isEnabled()) {
            LeLogUtils.w("AppMeshble isEnabed");
            return false;
        }
        // A repeated call while a scan is running resets nothing and still reports success.
        if(instanceMode.get() == INSTANCE_MODE_SCANING) {
            LeLogUtils.w("AppMeshble scaning");
            return true;
        }

        //去掉所有的消息
        if(mHadler != null) {
            mHadler.removeCallbacksAndMessages(null);
        }
        // From here on every per-scan table is reset: the counter, the taken short addresses, the
        // list of handled MACs and the address-change queue.
        scanCount = 0;
        scanMeshShare = share;

        // Needs appDb and a non-null share. The stored addresses for the share's user name and key
        // become the starting set that getNewShortAddr avoids.
        deviceMacs = Collections.synchronizedList(appDb.getShortAddrs(scanMeshShare.getUserName(),scanMeshShare.getUserKey()));
        if(modifyDevices == null) {
            modifyDevices = new ArrayList<>();
        }
        modifyDevices.clear();

        if(alterQueue == null) {
            alterQueue = new LinkedList<>();
        }
        alterQueue.clear();

        //开始scan mode
        instanceMode.set(INSTANCE_MODE_SCANING);
        // The mode is set before the adapter scan starts, so replies that arrive at once are
        // routed to the scan branches of onNotify.
        scanList.clear();

        //清楚事件
        atomicEvent.set(false);
        // Clearing atomicEvent ends the running worker at its next loop check, and emptying the
        // queue keeps an old search-mode request from sitting at the head during the scan. The
        // next addQueueEvent starts a fresh worker.
        queueEvent.clear();

        if( null != meshAdapter) {
            // meshShare is replaced with fixed credentials for the scan. Ending the scan does not
            // restore it; startSearch or onConnect in normal mode set it again.
            meshShare = new MeshShare("Light","2018");
            List<MeshParameters> meshParameterses = new ArrayList<MeshParameters>();
            // The only parameter set is a default MeshParameters with no name or password. It is
            // passed with the true flag, where startSearch passes false.
            MeshParameters param = new MeshParameters();
            meshParameterses.add(param);
            meshAdapter.scan(meshParameterses,true,AppMesh.this);
        }
        return true;
    }

    //是否支持ble mesh
    public boolean isSupport() {
        if( null == meshAdapter) {
           return false;
        }
        return meshAdapter.isMeshSupport();
    }

    //蓝牙是否打开
    public boolean isEnabled() {
        if( null == meshAdapter) {
            return false;
        }
        return meshAdapter.isEnable();
    }

    //停止扫描
    public void stopScan() {
        // Ends the scan but keeps scanList, so found devices stay visible and onNotify keeps
        // removing offline ones under SCAN_END.
        LogUtils.d("stopScan");
        instanceMode.set(INSTANCE_MODE_SCAN_END);

        if(mHadler != null) {
            mHadler.removeCallbacksAndMessages(null);
        }

        if(alterQueue != null) {
            alterQueue.clear();
        }

        //停止扫描
        if( null != meshAdapter) {
            meshAdapter.stopScan();
        }

        scanCount = 0;
    }

    //退出扫描
    public void exitScan() {
        // Unlike stopScan, this also clears scanList and returns to idle. onNotify ignores scan
        // reports in idle mode.
        stopScan();
        if(scanList != null) {
            scanList.clear();
        }
        instanceMode.set(INSTANCE_MODE_IDLE);
    }

    /**
     * 设置版权校验参数
     * @param addr 设备地址
     */
    private void setCheckKey(int addr) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }

        // The version code of this app is the key parameter, so a different app version sends a
        // different key.
        int post = DeviceUtils.getVersionCode(mContext);


        MeshDevice tagDevice = scanList.get(addr);

        if(null == tagDevice) {
            return;
        }

        // The calculation mode reported by the device itself is passed to the controller together
        // with the key.
        int mode = tagDevice.getCaleMode();

        tagDevice.setCheckParams(0,post);
        meshAdapter.getMeshController().setCheckKey(addr,0,post,mode);

    }

    /**
     * 获取版权校验值
     * @param addr 设备地址
     */
    private void getCheckValue(int addr) {
        // Asks the device for its check answer. The reply arrives in onNotify as sub-type 0xCC and
        // is judged by parseCopyright.
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        meshAdapter.getMeshController().getCheckValue(addr);
    }

    /**
     * 将蓝牙代理模式设置正常
     */
    public boolean startSearch(MeshShare share) {
        //蓝牙不打开，直接返回
        if (!isEnabled()) {
            return false;
        }
        // Already searching: nothing is reset and success is reported.
        if(instanceMode.get() == INSTANCE_MODE_SEARCHING) {
            return true;
        }

        // The share is stored even when it is null. In that case the call then fails without
        // changing the mode.
        meshShare = share;
        //如果分享是空
        if(share == null) {
            return false;
        }

        //重置
        instanceMode.set(INSTANCE_MODE_SEARCHING);
        // Pending handler messages and queued requests from an earlier mode are dropped, so the
        // new search starts with an empty queue.
        this.mHadler.removeCallbacksAndMessages(null);

        //清除事件
        atomicEvent.set(false);
        queueEvent.clear();

        //加载历史设备信息
        loadCacheDatas(share.getUserName());

        // One parameter set is built from the share's name, key and enable flag and passed with
        // the false flag, where startScan passes true. CONNECT_START is posted right after the
        // request is made.
        MeshParameters meshParameters = new MeshParameters();
        meshParameters.meshName = share.getUserName();
        meshParameters.meshPassword = share.getUserKey();
        meshParameters.enable = share.isEnable();
        List<MeshParameters> meshParameterses = new ArrayList<MeshParameters>();
        meshParameterses.add(meshParameters);
        Log.e(TAG, "----meshParameterses.size----:"+meshParameterses.size());

        meshAdapter.scan(meshParameterses,false,AppMesh.this);

        //发送开始扫描设备
        EventBus.getDefault().post(new EventCommon(EventAbs.EVENT.CONNECT_START));

        return true;
    }

    /**
     * Empties the four in-memory tables in place, creating any that is null. Lists handed out
     * earlier by the getters therefore become empty too.
     */
    public void clearCache() {
        if(deviceList == null) {
            deviceList = new SparseArray<>();
        }
        deviceList.clear();

        if(groupList == null) {
            groupList = new ArrayList<>();
        }
        groupList.clear();

        if(sceneList == null) {
            sceneList = new ArrayList<>();
        }
        sceneList.clear();

        if(alarmGroupList == null) {
            alarmGroupList = new ArrayList<>();
        }
        alarmGroupList.clear();
    }

    /**
     * 加载数据
     */
    private void loadCacheDatas(String userName) {
        // Rebuilds deviceList, deviceTypeList, groupList and sceneList for one mesh user name from
        // AppDb. Devices are keyed by their stored short address, so if two stored devices share
        // an address only the later one is kept.
        Log.e(TAG, "loadCacheDatas---------loadCacheDatas-------:"+userName);
        /* 加载设备 */
        if(deviceList == null) {
            deviceList = new SparseArray<>();
        }
        deviceList.clear();

        List<MeshDevice> devices = appDb.getMeshDevices(userName);
        SparseArray<MeshDevice> typeDevices = new SparseArray<>();
        LeLogUtils.i("AppMesh------loadCacheDatas-------cache start-----------------");
        for(int index = 0; index < devices.size(); index ++) {
            MeshDevice tempDevice = devices.get(index);
            deviceList.append(tempDevice.getShortAddr(),tempDevice);

            LeLogUtils.i(String.format(Locale.getDefault(),
                    "AppMesh----loadCacheDatas----device[0X%X] macs[%s] macAddr[%S] name[%S] mainType[%d]",
                    tempDevice.getShortAddr(),
                    LeBleUtils.byte2Hex(tempDevice.getAddr()),
                    tempDevice.getMacs(),
                    tempDevice.getName(),
                    tempDevice.getMainType()));
            // A copy of each device is stored in typeDevices under its main type, so the last
            // device of each type becomes that type's representative. With devices of types 1, 1
            // and 2, the second type-1 device and the type-2 device are kept.
            MeshDevice tempDeviceType = new MeshDevice(tempDevice);
            typeDevices.put(tempDeviceType.getMainType(),tempDeviceType);
        }
        LeLogUtils.i("AppMesh----loadCacheDatas---------cache end-----------------");

        //添加类型
        if(deviceTypeList == null) {
            deviceTypeList = new ArrayList<>();
        }
        deviceTypeList.clear();
        // SparseArray keeps its keys sorted, so deviceTypeList is in ascending main-type order
        // after a load.
        for(int index = 0; index < typeDevices.size(); index ++) {
            LeLogUtils.e("AppMesh----loadCacheDatas-----add device type" + typeDevices.valueAt(index).getMainType());
            deviceTypeList.add(typeDevices.valueAt(index));
        }


        /* 加载group */
        if(groupList == null) {
            groupList = new ArrayList<>();
        }
        groupList.clear();

        // The cleared list is replaced by a new one from AppDb, so a list obtained from
        // getGroupList before the load is no longer updated.
        groupList = appDb.getGroups(userName);
        if(groupList == null || groupList.isEmpty()) {
            // With no stored groups, the default groups for this user are built and saved so later
            // loads find them in AppDb.
            groupList = MeshGroup.getGroups(userName);
            appDb.saveGroups(groupList);
        }

        /* 加载场景 */
        if(sceneList == null) {
            sceneList = new ArrayList<>();
        }
        sceneList.clear();

        sceneList = appDb.getScenes(userName);
        if(sceneList == null || sceneList.isEmpty()) {
            // Same fallback as for groups: default scenes are built and saved when AppDb has none
            // for this user.
            sceneList = MeshScene.getScenes(userName);
            appDb.saveScenes(sceneList);
        }
    }


    /**
     * 停止搜索
     */
    public void stopSearch() {
        //重置
        instanceMode.set(INSTANCE_MODE_SEARCH_END);
        // Pending messages and queued reads are dropped first, so nothing queued in search mode is
        // sent after the mode changes.
        this.mHadler.removeCallbacksAndMessages(null);

        //清除事件
        atomicEvent.set(false);
        queueEvent.clear();

        if( null == meshAdapter) {
            return;
        }
        // While the app keeps running, only the controller link is dropped and the adapter stays
        // started. On exit the adapter is stopped instead of disconnected.
        if(!exitApp) {
            if (null != meshAdapter.getMeshController()) {
                meshAdapter.getMeshController().disconnect();
            }
        }
        meshAdapter.stopScan();
        if(exitApp) {
            meshAdapter.stop();
        }
    }

    /**
     * 获取设备列表
     * @return
     */
    public List<MeshDevice> getDevices() {

        // Returns a new list of light devices only, in ascending short-address order; switches and
        // gateways are in getSwitchList instead.
        List<MeshDevice> devices = new ArrayList<>();
        Log.e(TAG, "---getDevices--deviceList.size-:"+deviceList.size());
        for(int index = 0; index < deviceList.size(); index ++) {
            MeshDevice tempDevice = deviceList.valueAt(index);
            Log.e(TAG, "---getDevices--isLight-:"+tempDevice.isLight());
            if(!tempDevice.isLight()) {
                continue;
            }
            devices.add(tempDevice);
        }

        return devices;
    }

    public List<MeshDevice> getDevicesByOnline() {

        // Same filter as getDevices, plus the device must be online.
        List<MeshDevice> devices = new ArrayList<>();

        for(int index = 0; index < deviceList.size(); index ++) {

            MeshDevice tempDevice = deviceList.valueAt(index);

            if(!tempDevice.isLight() || !tempDevice.onLine()) {
                continue;
            }

            devices.add(tempDevice);
        }

        return devices;
    }

    public List<MeshDevice> getDevicesByOnlineAndSupportAlarm() {

        // Online lights that also report alarm support. pullAllAlarm applies the same test to pick
        // the devices it queries.
        List<MeshDevice> devices = new ArrayList<>();

        for(int index = 0; index < deviceList.size(); index ++) {

            MeshDevice tempDevice = deviceList.valueAt(index);

            if(!tempDevice.isLight() || !tempDevice.onLine()) {
                continue;
            }

            if(!tempDevice.supportAlarm()){
                continue;
            }

            devices.add(tempDevice);
        }

        return devices;
    }


    /**
     * Null when the short address is not in deviceList; devices that are only in scanList are not
     * found here.
     */
    public MeshDevice getMeshDevice(int addr) {
        return deviceList.get(addr);
    }


    public List<MeshAlarmGroup> getAlarmGroupList() {
        return alarmGroupList;
    }

    /**
     * Walks from the end and removes only the last group whose key matches.
     */
    public void removeAlarmGroup(MeshAlarmGroup alarmGroup) {
        if(alarmGroup == null) {
            return;
        }
        int index = alarmGroupList.size() - 1;
        while (index >= 0) {
            if(alarmGroupList.get(index).getKey().equals(alarmGroup.getKey())) {
                alarmGroupList.remove(index);
                break;
            }
            index --;
        }
    }

    /**
     * Finds the group with the alarm's key, empties its alarm list entirely and then removes the
     * group. Other alarms that share that key are therefore dropped too.
     */
    public void removeAlarm(MeshAlarm alarm) {
        if(alarm == null){
            return;
        }

        int index = alarmGroupList.size() - 1;
        while (index >= 0) {
            MeshAlarmGroup group = alarmGroupList.get(index);

            if(group.getKey().equals(alarm.getKey())) {

                int subIndex = group.getAlarmList().size() - 1;
                while (subIndex >= 0) {
                    group.getAlarmList().remove(subIndex);
                    subIndex --;
                }

                if(group.getAlarmList() == null || group.getAlarmList().size() == 0) {
                    alarmGroupList.remove(index);
                }
                break;
            }

            index --;
        }
    }

    /**
     * Drops every alarm aimed at one short address from every group, then drops any group left
     * empty. Both loops run backwards, so removing an entry never shifts one that has not been
     * visited yet.
     */
    public void removeMeshAlarmDevice(int shortAddr){
        int index = alarmGroupList.size() - 1;
        while(index >= 0){
            MeshAlarmGroup alarmGroup = alarmGroupList.get(index);

            int subIndex = alarmGroup.getAlarmList().size() - 1;

            while(subIndex >= 0){
                MeshAlarm alarm = alarmGroup.getAlarmList().get(subIndex);

                if(alarm.getTagDevice() != null && alarm.getTagDevice().getShortAddr() == shortAddr){
                    alarmGroup.getAlarmList().remove(subIndex);
                }

                subIndex --;
            }

            if(alarmGroup.getAlarmList() == null || alarmGroup.getAlarmList().size() == 0) {
                alarmGroupList.remove(index);
            }
            index --;
        }
    }


    public List<MeshScene> getSceneList() {
        return sceneList;
    }



    public MeshScene getScene(int addr) {
        if(sceneList == null) {
            return null;
        }
        for(int index = 0; index < sceneList.size(); index ++) {
            if(sceneList.get(index).getSceneId() == addr) {
                return sceneList.get(index);
            }
        }
        return null;
    }

    /**
     * 获取开关
     * @return
     */
    public List<MeshDevice> getSwitchList() {

        // Switches and gateways share this list; a device appears once even if it reports itself
        // as both.
        List<MeshDevice> devices = new ArrayList<>();

        for(int index = 0; index < deviceList.size(); index ++) {
            MeshDevice tempDevice = deviceList.valueAt(index);
            Log.e(TAG, "----------getSwitchList------isSwitch:"+tempDevice.isSwitch()+"-----isGateway--:"+tempDevice.isGateway()+"----isLight:"+tempDevice.isLight());
            if(tempDevice.isSwitch() || tempDevice.isGateway()) {
                devices.add(tempDevice);
            }
        }

        return devices;
    }

    /**
     * 获取指定类型设备
     * @param type
     * @return
     */
    public List<MeshDevice> getDevicesByType(int type) {

        List<MeshDevice> devices = new ArrayList<>();

        for(int index = 0; index < deviceList.size(); index ++) {
            MeshDevice tempDevice = deviceList.valueAt(index);
            if(tempDevice == null) {
                continue;
            }
            // an RGBW light belongs to the LIGHT_RGB type row, as MeshDevice(MeshDevice) folds them
            if((tempDevice.isRGBLight() ? MeshDeviceType.LIGHT_RGB : tempDevice.getMainType()) != type) {
                continue;
            }
            devices.add(tempDevice);
        }

        return devices;
    }

    /**
     * Returns the live type list, not a copy, so callers see later additions and removals.
     */
    public List<MeshDevice> getDeviceListByType() {
        LeLogUtils.e("AppMeshtypesize=" + deviceTypeList.size());
        return deviceTypeList;
    }

    /**
     * Queues a status read (command 0xEA, tag 0xF1) carrying the three MAC bytes from the scan
     * report. pullDeviceStatus sends those bytes with the request, and the scan branch of onNotify
     * uses them to skip a device whose read is already pending.
     */
    private void addEventForStatus(int addr,byte[] macBytes) {

        QueueEvent event = new QueueEvent(addr,
                (byte)0xEA,
                (byte)0xF1,
                macBytes);
        addQueueEvent(event);
    }

    /**
     * Queues a device info read with tag 0xF1. The 0xDB handler in onNotify completes it and,
     * because of this tag, starts addEventOther.
     */
    private void addEventForDeviceInfo(int addr) {
        QueueEvent event = new QueueEvent(addr,(byte)0xDA,(byte)0xF1);
        addQueueEvent(event);

    }

    private void addEventOther(MeshDevice tagDevice) {
        if(tagDevice == null) {
            return;
        }

        int addr = tagDevice.getShortAddr();

        //设置设备名称
        addEventForDeviceName(addr);

        //如果是light
        if(tagDevice.isLight()) {
            //同步系统时间
            if(!isTestHandTiming) {
                // The time goes straight to the controller rather than through the queue, so it is
                // sent before the queued reads.
                setTime(addr,new MeshTime(Calendar.getInstance()));
            }

            //设置掉电记忆
            addEventForPowerMemory(addr);

            //设置组
            addEventForGroup(addr);

            //设置场景
            addEventForScene(addr);
        }

        //是否需要check
        if(tagDevice.getFirmwareVersion() >= 8) {
            // Firmware versions up to 7 skip the check; from version 8 on, both the key write and
            // the read of the answer are queued.
            addEventForCheck(addr);
        }

        //如果是网关
        if(tagDevice.isGateway()){
            // A gateway is registered once per MAC and only in normal mode. A second device
            // reporting the same gateway MAC adds nothing.
            if(!arrayGateway.containsKey(tagDevice.getGatewayMac()) && isNormal()){
                Gateway gateway = new Gateway(tagDevice.getGatewayMac());
                arrayGateway.put(tagDevice.getGatewayMac(),gateway);

                if(userLogin()) {
                    syncDeviceList(tagDevice.getGatewayMac());
                }
            }
        }
    }

    /**
     * Tag 0x01 marks a request that a 0xF7 reply in onNotify completes. That reply then parses the
     * gateway MAC if the device is in scanList.
     */
    private void addEventForGatewayInfo(int addr) {
        QueueEvent event = new QueueEvent(addr,
                (byte)0xEA,
                (byte)0x01);
        addQueueEvent(event);
    }

    /**
     * 获取设备名称
     * @param addr
     */
    public void addEventForDeviceName(int addr) {
        // The reply to this name read (sub-type 0xF0) updates scanList or deviceList, depending on
        // the mode.
        QueueEvent event = new QueueEvent(addr,(byte)0xEA,(byte)0xF0);
        addQueueEvent(event);
    }

    /**
     * 获取掉点记忆
     * @param addr
     */
    private void addEventForPowerMemory(int addr) {
        // Power-on memory read. The 0xF2 handler in onNotify completes it through tag 0xEA.
        QueueEvent event = new QueueEvent(addr,(byte)0xEA,(byte)0xEA);
        addQueueEvent(event);
    }

    /**
     * 添加组信息指令
     * @param addr
     */
    public void addEventForGroup(int addr) {
        // Group membership read, completed by the 0xD4 handler.
        QueueEvent event = new QueueEvent(addr,(byte)0xDD,(byte)0xDD);
        addQueueEvent(event);
    }

    /**
     * 添加获取场景信息
     * @param addr
     */
    public void addEventForScene(int addr) {
        // Scene slot read, completed by the 0xC1 handler.
        QueueEvent event = new QueueEvent(addr,(byte)0xC0,(byte)0xC0);
        addQueueEvent(event);
    }

    /**
     * 添加一键遥控指令
     * @param addr
     */
    public void addEventForOneKey(int addr) {
        QueueEvent event = new QueueEvent(addr,(byte)0xF7,(byte)0xF7);
        addQueueEvent(event);
    }

    /**
     * 添加获取心跳
     * @param addr
     */
    public void addEventForHeart(int addr) {
        QueueEvent event = new QueueEvent(addr,(byte)0xF8,(byte)0xF8);
        addQueueEvent(event);
    }

    /**
     * 添加获取时间
     * @param addr
     */
    public void addEventForTime(int addr) {
        // The 0xE9 reply to this time read is parsed but never completes the queued request. The
        // entry therefore leaves the queue only after the worker times it out.
        QueueEvent event = new QueueEvent(addr,(byte)0xE8,(byte)0xE8);
        addQueueEvent(event);
    }

    /**
     * 添加获取闹铃指令
     * @param addr
     */
    public void addEventForAlarm(int addr) {
        // Read of all alarm ids, with no params. Each nonzero id in the reply queues a single
        // alarm read through addEventForAlarmById.
        QueueEvent event = new QueueEvent(addr,(byte)0xE6,(byte)0xE6);
        addQueueEvent(event);
    }

    /**
     * 添加获取校验密码指令
     * @param addr
     */
    public void addEventForCheck(int addr) {
        // Queues two entries in this order. First comes the key write (command 0xCC), which
        // progressEvent removes from the queue as it sends it. Second comes the read of the check
        // answer (0xEA/0xCC), which the 0xCC reply completes. The order ensures the key has been
        // sent before the answer is asked for.
        QueueEvent event = new QueueEvent(addr,(byte)0xCC,(byte)0xCC);
        addQueueEvent(event);

        QueueEvent getCheckEvent = new QueueEvent(addr,(byte)0xEA,(byte)0xCC);
        addQueueEvent(getCheckEvent);
    }

    /**
     * 添加获取闹铃指令
     * @param addr
     */
    public void addEventForAlarmById(int addr,byte id) {
        // The single param byte selects one alarm id. Because params is non-null, progressEvent
        // reads that one alarm instead of the id list.
        byte[] params = new byte[1];
        params[0] = id;
        QueueEvent event = new QueueEvent(addr,(byte)0xE6,(byte)0xE6,params);
        addQueueEvent(event);
    }

    /**
     * 添加修改短地址指令
     */
    public void addEventForAlterShortAddr(MeshDevice tagDevice) {
        // A device without a MAC keeps its address.
        if(tagDevice == null || tagDevice.getAddr() == null) {
            return;
        }

        // The new address is reserved in deviceMacs at once, so the next device in the same scan
        // gets a different one even before this change is sent.
        int newAddr = getNewShortAddr(tagDevice.getShortAddr());
        deviceMacs.add(newAddr);

        // The old short address is the target, the new address travels in the tag byte and the
        // full MAC in params. progressEvent reads the tag back with & 0xFF, so 0x81 is held as
        // byte -127 and comes back as 129.
        QueueEvent event = new QueueEvent(tagDevice.getShortAddr(),
                (byte)0xE0,
                (byte)newAddr,
                tagDevice.getAddr());
        addQueueEvent(event);
    }


    /**
     * Pending alarm reads are marked done so the worker drops them on its next pass, and the local
     * alarm groups are cleared. Fresh id reads are then queued for every online light that
     * supports alarms.
     */
    public void pullAllAlarm() {
        for (QueueEvent event : queueEvent) {
            if(event.commond == (byte)0xE6) {
                event.setCanPoll();
            }
        }

        alarmGroupList.clear();

        for(int index = 0; index < getDevicesByOnline().size(); index ++) {
            MeshDevice tempDevice = getDevicesByOnline().get(index);
            if(!tempDevice.supportAlarm()) {
                continue;
            }
            addEventForAlarm(tempDevice.getShortAddr());
        }
    }

    /**
     * 添加队列事件
     * @param event
     */
    private void addQueueEvent(QueueEvent event) {
        // Adding the event and deciding whether to start a worker happen under the same lock, so
        // two callers cannot both start one. When no worker is flagged, a new thread starts and
        // becomes queueThread; otherwise notifyAll wakes any thread waiting on the queue.
        synchronized (queueEvent) {
            queueEvent.add(event);
            if(!atomicEvent.get()) {
                atomicEvent.set(true);
                queueThread = new Thread(runnableEvent);
                queueThread.start();
            }
            else {
                queueEvent.notifyAll();
            }
        }
    }

    /**
     * 处理队列事件
     * @param event
     */
    private void progressEvent(QueueEvent event) {
        // Sends the request for one queue entry, chosen by command byte and, for 0xEA, by tag. It
        // runs on the worker thread. Except for the two cases that poll, the entry stays at the
        // head until a reply or a timeout removes it.
        switch (event.commond) {
            case (byte)0xEA:
                /* 如果是获取属性 */
                switch (event.tag) {
                    case (byte)0xF0:
                        pullDeviceName(event.addr);
                        break;

                    case (byte)0xEA:
                        pullPower(event.addr);
                        break;

                    case (byte)0xF1:
                        Log.i(TAG, "获取地址:"+event.addr+"的信息, 参数:"
                                +MeshController.toStr(event.getParams()));
                        pullDeviceStatus(event.addr,event.getParams());
                        break;

                    case 0x01:
                        pullGatewayInfo(event.addr);
                        break;
                    case (byte)0xCC:
                        getCheckValue(event.addr);
                        break;
                }
                break;

            case (byte)0xDA:
                pullDeviceInfo(event.addr);
                break;

            case (byte)0xDD:
                pullGroup(event.addr);
                break;

            case (byte)0xF7:
                pullOneKey(event.addr);
                break;

            case (byte)0xC0:
                pullScene(event.addr);
                break;

            case (byte)0xE6:
                // With no params this is the id list request; with one param byte it reads that
                // single alarm.
                byte[] params = event.getParams();
                if(params == null) {
                    pullAlarmAllIds(event.addr);
                }
                else {
                    getAlarmById(event.addr,params[0]);
                }
                break;

            case (byte)0xE8:
                getTime(event.addr);
                break;

            case (byte)0xF8:
                sendHeart(event.addr);
                break;

            case (byte)0xE0:
                // Outside scan mode the change is not sent, and the entry stays at the head until
                // its retries run out.
                if(!isScaning()) {
                    break;
                }
                // The entry is polled before sending because no reply handler completes it. Only
                // the head ever reaches progressEvent, so the polled entry is this event.
                queueEvent.poll();
                deviceMacs.add(((int)event.tag) & 0x00FF);
                meshAdapter.getMeshController().alterDeviceAddr(
                        event.addr,
                        ((int)event.tag) & 0x00FF,
                        event.getParams());
                break;

            case (byte)0xCC:
                // Key writes are also removed as they are sent; the 0xEA/0xCC entry queued after
                // them waits for the answer.
                queueEvent.poll();
                setCheckKey(event.addr);
                break;
        }
    }

    /**
     * 清楚所有事件
     */
    private void clearQueueEvent() {
        synchronized (queueEvent) {
            queueEvent.clear();
        }
    }

    /**
     * 队列事件线程
     */
    private final class RunnableEvent implements Runnable {

        @Override
        public void run() {

            // Runs until atomicEvent is cleared or another worker replaces queueThread. Each pass
            // looks only at the head. A finished entry is polled, and a timed-out entry with
            // retries left is sent again followed by a 400 ms pause. A still-waiting entry is
            // rechecked every 5 ms, and an entry out of retries is logged and dropped.
            while(atomicEvent.get() && queueThread == Thread.currentThread()) {
                try {
                    QueueEvent event = queueEvent.peek();
                    /* 如果队列中有数据 */
                    if(event != null) {

                        /* 如果没有结束 */
                        if(!event.isCanPoll()) {
                            /* 如果超时且可重试 retry... */
                            if(event.isTimeout() && event.canRetry()) {
                                // This is the only call to progressEvent, so an entry is sent only
                                // once QueueEvent reports it timed out with a retry still
                                // available.
                                event.retry();
                                progressEvent(event);
                                Thread.sleep(400);
                                continue;
                            }

                            if(!event.isTimeout()) {
                                Thread.sleep(5);
                                continue;
                            }

                            // Tag 0xC2 marks an info read queued by pullDeviceInfoForScene; when
                            // it fails, a scene info error with the device address is posted.
                            if(event.tag == (byte)0xC2) {
                                LeLogUtils.i("AppMeshpull scene fail by add ");
                                EventBus.getDefault().post(new EventCommon(
                                        EventAbs.EVENT.PULL_DEVICE_INFO_FOR_SCENE_ERROR,event.addr));
                            }

                            if(event.isCanPoll()){
                                LeLogUtils.w("AppMesh---------------------------");
                            }

                            LeLogUtils.w(String.format(Locale.getDefault(),
                                    "AppMeshaddr[0X%x] command[0X%x] tag[0X%x]time out mac=[%s]",
                                    event.addr,
                                    event.commond,
                                    event.tag,
                                    LeBleUtils.byte2Hex(event.getParams())));
                            queueEvent.poll();
                        }
                        /* 结束了 */
                        else {
                            if(event.tag == (byte)0xC2) {
                                LeLogUtils.i(String.format(Locale.getDefault(),
                                        "AppMeshpull scene[addr=0X%x] succ by add ",event.addr));
                                EventBus.getDefault().post(new EventCommon(
                                        EventAbs.EVENT.PULL_DEVICE_INFO_FOR_SCENE_SUC,event.addr));
                            }
                            queueEvent.poll();
                        }
                    }
                    else {
                        Thread.sleep(5);
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop goes on as long as both flags allow.
                    LeLogUtils.e("AppMeshscene runnable ex->" + e.toString());
                }
            }

            // Leftover requests are discarded on exit, so a restarted worker begins with an empty
            // queue, unless a newer worker has already taken over the queue.
            synchronized (queueEvent) {
                if(queueThread == Thread.currentThread()) {
                    clearQueueEvent();
                }
            }
        }
    }

    public UserGateway getUserGateway(){
        return userGateway;
    }

    public Gateway getGateway(String mac){
        return arrayGateway.get(mac);
    }

    /**
     * Removes the gateway from the map without cancelling its running tasks; an empty MAC is
     * ignored.
     */
    public void deleteGateway(String mac) {
        if(TextUtils.isEmpty(mac)){
            return;
        }
        Gateway gateway = arrayGateway.remove(mac);
    }

    /**
     * update is called on the account before its mail and password are handed to AppXLink.login.
     */
    public void login(UserGateway userGateway) {
        Log.i("userGateway", "userGateway.getMail:"+userGateway.getMail());
        userGateway.update();
        AppXLink.login(userGateway.getMail(), userGateway.getPwd());
    }


    /**
     * Runs on the main thread. Only a known gateway's change from disconnected to connected pulls
     * its data points and scans for children. oldConnect remembers the last state seen, so
     * repeated connected events do nothing.
     */
    @Subscribe(priority = 255, threadMode = ThreadMode.MAIN)
    public void onEventGatewayState(EventGatewayState event) {
        XDevice device = event.tag;
        if(device != null) {
            Gateway gateway = arrayGateway.get(device.getMacAddress());

            if(gateway != null) {
                if(gateway.connect()){
                    if(!gateway.isOldConnect()){
                        gateway.setOldConnect(true);
                        pullDataPoint(gateway.getDevice());
                        scanChildDevice(gateway.getDevice());
                    }
                }else{
                    if(gateway.isOldConnect()){
                        gateway.setOldConnect(false);
                    }
                }
            }
        }
    }

    /**
     * Login flag 1 means success and 2 means failure. On success, the account is loaded from AppDb
     * if none is held yet. A logout with flag 1 resets every gateway and clears the login flag.
     */
    @Subscribe(priority = 255, threadMode = ThreadMode.MAIN)
    public void onEventLogin(EventGatewayLogin event){
        switch (event.event){
            case GW_LOGIN_IN:{
                switch (event.flag){
                    //成功
                    case 1:
                        if(event.userAuthResponse != null) {
                            if(userGateway == null){
                                userGateway = appDb.getUserGateway();
                            }
                            if(userGateway != null) {
                                userGateway.setLogin(true);
                            }
                        }
                        break;
                    //失败
                    case 2:
                        userGateway.setLogin(false);
                        break;
                }
                break;
            }
            case GW_LOGIN_OUT:{
                switch (event.flag){
                    case 1:
                        for(Gateway gateway: arrayGateway.values()){
                            gateway.reset();
                        }
                        userGateway.setLogin(false);
                        break;
                }
                break;
            }
        }

    }

    /**
     * Runs on an EventBus background thread, so Gateway is touched off the main thread here.
     * Events for an unknown MAC, or with no data point list, stop early.
     */
    @Subscribe(priority = 255, threadMode = ThreadMode.ASYNC)
    public void onEventGatewayDataPoint(EventGatewayDataPoint event){
        String mac = event.address;
        Gateway gateway = arrayGateway.get(event.address);
        if(gateway == null) {
            return;
        }
        if(gateway.getMac().equals(mac)) {
            List<XLinkDataPoint> datas = event.list;
            if (datas == null) {
                return;
            }

            //只解析第一个绑定子设备的数据点
            for (XLinkDataPoint data : datas) {
                if(data.getIndex() == 2) {
                    if(data.getType().equals(DataPointValueType.BYTE_ARRAY)) {
                        byte[] value = (byte[]) data.getValue();
                        gateway.parseBindChildDevice(value);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 同步网关列表
     * @param mac
     */
    @Override
    public void syncDeviceList(String mac) {
        // Returns at once for an unknown gateway or one already loading; otherwise it clears the
        // gateway's state and starts a device list task tagged with the MAC. On completion, the
        // entry whose MAC equals the gateway's becomes its device. Entries that only start with
        // that MAC and carry the same product id the child scan searches for become children. If
        // no gateway entry is found, the flow falls back to scanLocalDevice.
        Gateway gateway = arrayGateway.get(mac);
        if(gateway == null || gateway.isLoading()) {
            return;
        }

        gateway.clear();

        taskSyncDeviceList = XLinkSyncDeviceListTask.newBuilder()
                .setConnectLocal(false)
                .setTag(mac)
                .setListener(new TaskListener<List<XDevice>>() {
                    @Override
                    public void onError(Task<List<XDevice>> task, Throwable throwable) {
                        LogUtils.i("XLinkSyncDeviceListTask error");
                        // The tag check ignores errors from a task that a newer sync has since
                        // replaced.
                        if(mac.equals(taskSyncDeviceList.getTag())) {
                            taskSyncDeviceList.cancel();
                            gateway.setLoading(false);
                            gateway.setEvenGateway(EventGateway.EVEN_GATEWAY.ERROR);
                            EventBus.getDefault().post(new EventGatewaySyncDeviceList(mac,throwable));
                        }
                    }

                    @Override
                    public void onStart(Task<List<XDevice>> task) {
                        LogUtils.i("XLinkSyncDeviceListTask-onStart");
                        gateway.setLoading(true);
                        if(mac.equals(taskSyncDeviceList.getTag())) {
                            EventBus.getDefault().post(new EventGatewaySyncDeviceList(mac, EventGateway.EVEN_GATEWAY.START));
                        }
                    }

                    @Override
                    public void onRetry(Task<List<XDevice>> task, List<XDevice> result) {

                    }

                    @Override
                    public void onComplete(Task<List<XDevice>> task, List<XDevice> result) {
                        LogUtils.i("XLinkSyncDeviceListTask-onComplete");
                        boolean isScanLocal = false;
                        if(result != null) {
                            for (XDevice device : result) {
                                // An exact MAC match is the gateway itself; a longer MAC with the
                                // same prefix is a candidate child.
                                if(device.getMacAddress().startsWith(gateway.getMac())){
                                    if(device.getMacAddress().equals(gateway.getMac())) {
                                        isScanLocal = true;
                                        gateway.setDevice(device);
                                        gateway.setLoading(false);
                                    }else{
                                        if("160fa2b79adc03e9160fa2b79adcc601".equals(device.getProductId())) {
                                            gateway.addChildDevice(device);
                                        }
                                    }
                                }
                            }
                        }
                        // Loading stays true on this path; only subscribeDevice's error and
                        // completion callbacks reset it.
                        if(!isScanLocal) {
                            scanLocalDevice();
                        }
                    }
        }).build();
        AppXLink.startTask(taskSyncDeviceList);
    }

    /**
     * 扫描主设备
     */
    @Override
    public void scanLocalDevice() {
        // Scans for up to 40 seconds for devices with one fixed product id. The first result whose
        // MAC belongs to a known gateway cancels the scan and subscribes that device; results for
        // unknown MACs are ignored.
        taskScanDevice = XLinkScanDeviceTask.newBuilder()
                .setProductIds("160fa8b7889e03e9160fa8b7889e6601")     //扫描到本地设备
                .setTotalTimeout(40 * 1000)
                .setTag("160fa8b7889e03e9160fa8b7889e6601")
                .setScanDeviceListener(new XLinkScanDeviceListener() {
                    @Override
                    public void onScanResult(XDevice xDevice) {
                        Gateway gateway = arrayGateway.get(xDevice.getMacAddress());
                        if(gateway != null) {
                            LogUtils.i("scanLocalDevice-result");
                            taskScanDevice.cancel();
                            EventBus.getDefault().post(new EventGatewayScanLocalDevice(EventGateway.EVEN_GATEWAY.COMPLETE, xDevice));
                            subscribeDevice(xDevice);
                        }
                    }

                    @Override
                    public void onError(XLinkCoreException e) {
                        if(e != null) {
                            // Error code 300102 is dropped without an event; any other error,
                            // including a null one, is posted.
                            if(e.getErrorCode() == 300102) {
                                return;
                            }
                        }
                        LogUtils.i("scanLocalDevice-onError");
                        EventBus.getDefault().post(new EventGatewayScanLocalDevice("160fa8b7889e03e9160fa8b7889e6601", e));
                    }

                    @Override
                    public void onStart() {
                        LogUtils.i("scanLocalDevice-onStart");
                        EventBus.getDefault().post(new EventGatewayScanLocalDevice("160fa8b7889e03e9160fa8b7889e6601",EventGateway.EVEN_GATEWAY.START));
                    }

                    @Override
                    public void onComplete(Void aVoid) {
                        LogUtils.i("scanLocalDevice-onComplete");
                        EventBus.getDefault().post(new EventGatewayScanLocalDevice("160fa8b7889e03e9160fa8b7889e6601",EventGateway.EVEN_GATEWAY.COMPLETE));
                    }
                })
                .build();

        AppXLink.startTask(taskScanDevice);
    }

    @Override
    public void subscribeDevice(XDevice xDevice) {
        // Adds the device to the account with a 40 second timeout. On completion the gateway takes
        // the returned device, loading ends and a child scan starts. Errors from a task that has
        // since been replaced are ignored by the tag check.
        final Gateway gateway = arrayGateway.get(xDevice.getMacAddress());
        if(gateway == null) {
            return;
        }

        taskAddDevice = XLinkAddDeviceTask.newBuilder()
                .setXDevice(xDevice)
                .setConnectLocal(false)
                .setTimeout(40*1000)
                .setTag(xDevice.getMacAddress())
                .setListener(new TaskListener<XDevice>() {
                    @Override
                    public void onError(Task<XDevice> task, Throwable throwable) {

                        if(xDevice.getMacAddress().equals(taskAddDevice.getTag())) {
                            taskAddDevice.cancel();
                            gateway.setLoading(false);
                            EventBus.getDefault().post(new EventGatewaySubscribeDevice(task.getTag(), throwable));
                        }
                    }

                    @Override
                    public void onStart(Task<XDevice> task) {
                        LogUtils.i("XLinkAddDeviceTask-onStart");
                        if(xDevice.getMacAddress().equals(taskAddDevice.getTag())) {
                            EventBus.getDefault().post(new EventGatewaySubscribeDevice(task.getTag(), EventGateway.EVEN_GATEWAY.START));
                        }
                    }

                    @Override
                    public void onRetry(Task<XDevice> task, XDevice result) {
                        LogUtils.i("XLinkAddDeviceTask-onRetry");
                    }

                    @Override
                    public void onComplete(Task<XDevice> task, XDevice result) {
                        LogUtils.i("XLinkAddDeviceTask-onComplete");
                        gateway.setLoading(false);
                        gateway.setDevice(result);
                        EventBus.getDefault().post(new EventGatewaySubscribeDevice(task.getTag(), EventGateway.EVEN_GATEWAY.COMPLETE));
                        scanChildDevice(result);
                    }
                }).build();
        AppXLink.startTask(taskAddDevice);
    }

    @Override
    public void subscribeChildrenDevice(XDevice device, XDevice targetDevice){
        // Needs a known, connected gateway that has a device. Children are subscribed one at a
        // time: each completion removes the child from the pending list, records it as bound and
        // starts the next pending child, so the pending list drains in order. An error ends the
        // chain and leaves the remaining children pending.
        Gateway gateway = arrayGateway.get(device.getMacAddress());
        if(gateway == null || gateway.getDevice() == null || !gateway.connect()) {
            return;
        }
        taskSubscribeChildrenDevice = XLinkGatewayAddSubDeviceTask.newBuilder()
                .setXDevice(device)
                .setTargetDevice(targetDevice)
                .setTimeout(1000 * 40)
                .setNeedSubscription(true)
                .setListener(new TaskListener<XDevice>() {
                    @Override
                    public void onError(Task<XDevice> task, Throwable throwable) {
                        LogUtils.i("subscribeChildrenDevice-onError");
                        EventBus.getDefault().post(new EventGatewaySubscribeChildDevice(gateway.getMac(), throwable));
                    }

                    @Override
                    public void onStart(Task<XDevice> task) {
                        LogUtils.i("subscribeChildrenDevice-onStart");
                        EventBus.getDefault().post(new EventGatewaySubscribeChildDevice(gateway.getMac(), EventGateway.EVEN_GATEWAY.START));
                    }

                    @Override
                    public void onRetry(Task<XDevice> task, XDevice result) {
                        LogUtils.i("subscribeChildrenDevice-onStart");
                    }

                    @Override
                    public void onComplete(Task<XDevice> task, XDevice result) {
                        LogUtils.i("subscribeChildrenDevice-onComplete");
                        gateway.removeSubscribeChildDevice(result);
                        gateway.addChildDevice(result);
                        if(gateway.getArraySubscribeChildDevice().size() > 0) {
                            subscribeChildrenDevice(gateway.getDevice(),gateway.getArraySubscribeChildDevice().valueAt(0));
                        }
                        EventBus.getDefault().post(new EventGatewaySubscribeChildDevice(gateway.getMac(), EventGateway.EVEN_GATEWAY.COMPLETE));
                    }
        }).build();
        AppXLink.startTask(taskSubscribeChildrenDevice);
    }

    @Override
    public void scanChildDevice(XDevice device){
        // Needs a connected gateway with a device, and runs at most once at a time per gateway,
        // guarded by its scan flag.
        final Gateway gateway = arrayGateway.get(device.getMacAddress());
        if (gateway == null || gateway.getDevice() == null || !gateway.connect()) {
            return;
        }

        if(gateway.isScanChildDevice()){
            return;
        }

        gateway.setScanChildDevice(true);

        List<String> list = new ArrayList<>();
        list.add("160fa2b79adc03e9160fa2b79adcc601");
        taskScanSubDevices = XLinkGatewayScanSubDevicesTask.newBuilder()
                .setProductIds(list)
                .setXDevice(device)
                .setTotalTimeout(40*1000)
                .setTag(device.getMacAddress())
                .setFlag(0)
                .setSearchSubDevicesListener(new SearchSubDevicesListener() {
            //搜索成功后需要关闭
            @Override
            public void onSearchResult(List<XDevice> list) {
                // The first result ends the search. Each found device is queued as pending, and
                // the subscribe chain starts with the first pending entry.
                LogUtils.i("XLinkGatewayScanSubDevicesTask-onSearchResult");
                taskScanSubDevices.cancel();
                taskScanSubDevices = null;
                if(list != null && list.size() > 0){
                    for(XDevice tempDevice: list){
                        gateway.addSubscribeChildDevice(tempDevice);
                    }
                    subscribeChildrenDevice(device,gateway.getArraySubscribeChildDevice().valueAt(0));
                }
                gateway.setScanChildDevice(false);
                EventBus.getDefault().post(new EventGatewayScanChildDevice(gateway.getMac(), EventGateway.EVEN_GATEWAY.COMPLETE));
            }
        }).setListener(new TaskListener<List<XDevice>>() {
            @Override
            public void onError(Task<List<XDevice>> task, Throwable throwable) {
                LogUtils.i("XLinkGatewayScanSubDevicesTask-onError");
                if(taskScanSubDevices != null){
                    if(device.getMacAddress().equals(taskScanSubDevices.getTag())){
                        gateway.setScanChildDevice(false);
                        taskScanSubDevices.cancel();
                        EventBus.getDefault().post(new EventGatewayScanChildDevice(gateway.getMac(),throwable));
                    }
                }
            }

            @Override
            public void onStart(Task<List<XDevice>> task) {
                LogUtils.i("XLinkGatewayScanSubDevicesTask-onStart");
                if(taskScanSubDevices != null){
                    if(device.getMacAddress().equals(taskScanSubDevices.getTag())){
                        gateway.setScanChildDevice(true);
                        EventBus.getDefault().post(new EventGatewayScanChildDevice(gateway.getMac(), EventGateway.EVEN_GATEWAY.START));
                    }
                }
            }

            @Override
            public void onRetry(Task<List<XDevice>> task, List<XDevice> list) {

            }

            @Override
            public void onComplete(Task<List<XDevice>> task, List<XDevice> result) {
                LogUtils.i("XLinkGatewayScanSubDevicesTask-onStart");
                gateway.setScanChildDevice(false);
                EventBus.getDefault().post(new EventGatewayScanChildDevice(gateway.getMac(),EventGateway.EVEN_GATEWAY.COMPLETE));
            }
        }).build();
        AppXLink.startTask(taskScanSubDevices);
    }


    @Override
    public void pullDataPoint(XDevice device){
        // Skips a gateway whose data point read is already in progress. On completion the gateway
        // is looked up again by the task tag, and index-2 byte arrays are parsed only while it is
        // connected. The completion event is posted even when the gateway is gone.
        final Gateway gateway = arrayGateway.get(device.getMacAddress());
        if(gateway == null || gateway.isLoadDataPoint()) {
            return;
        }
        taskGetDataPoint = XLinkGetDataPointTask.newBuilder()
                .setXDevice(device)
                .setTag(device.getMacAddress())
                .setTotalTimeout(40* 1000)
                .setListener(new TaskListener<List<XLinkDataPoint>>() {
                    @Override
                    public void onError(Task<List<XLinkDataPoint>> task, Throwable throwable) {
                        LogUtils.i("XLinkGetDataPointTask-onError");
                        gateway.setLoadDataPoint(false);
                        EventBus.getDefault().post(new EventGatewayDataPoint(gateway.getMac(), throwable));
                    }

                    @Override
                    public void onStart(Task<List<XLinkDataPoint>> task) {
                        LogUtils.i("XLinkGetDataPointTask-onStart");
                        gateway.setLoadDataPoint(true);
                        EventBus.getDefault().post(new EventGatewayDataPoint(gateway.getMac(), EventGateway.EVEN_GATEWAY.START));
                    }

                    @Override
                    public void onRetry(Task<List<XLinkDataPoint>> task, List<XLinkDataPoint> list) {
                        LogUtils.i("XLinkGetDataPointTask-onRetry");
                    }

                    @Override
                    public void onComplete(Task<List<XLinkDataPoint>> task, List<XLinkDataPoint> datas) {
                        LogUtils.i("XLinkGetDataPointTask-onComplete");
                        Gateway gateway = arrayGateway.get(task.getTag());
                        if(gateway != null) {
                            gateway.setLoadDataPoint(false);

                            if(gateway.getDevice() != null && gateway.connect()) {
                                for (XLinkDataPoint data : datas) {
                                    if(data.getIndex() == 2) {
                                        if(data.getType().equals(DataPointValueType.BYTE_ARRAY)) {
                                            byte[] value = (byte[]) data.getValue();
                                            gateway.parseBindChildDevice(value);
                                        }
                                    }
                                }
                            }
                        }
                        EventBus.getDefault().post(new EventGatewayDataPoint(task.getTag(), EventGateway.EVEN_GATEWAY.COMPLETE));
                    }
                }).build();

        AppXLink.startTask(taskGetDataPoint);
    }




    /**
     * 判断地址是否被修改过了
     * @param mac
     * @return
     */
    private boolean hasModifyShortAddr(byte[] mac) {
        // True when this MAC was already recorded in the current scan, either as the connected
        // node or as a device sent for an address change.
        for(int index = 0; index < modifyDevices.size(); index ++) {
            if(LeArrays.equals(modifyDevices.get(index),mac)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Picks the first free short address, trying 128 to 255 and then 0 to 126, and skipping the
     * old address and anything in deviceMacs. It returns 0 when every candidate is taken. With
     * deviceMacs {128, 129} and oldAddr 130, the result is 131.
     */
    private int getNewShortAddr(int oldAddr) {

        byte newAddr = Byte.MIN_VALUE;

        while (newAddr < 127) {

            int tempAddr = newAddr & 0x00FF;
            if(tempAddr == oldAddr) {
                newAddr ++;
                continue;
            }

            boolean isExist = false;
            for(int index = 0; index < deviceMacs.size(); index ++) {
                if(tempAddr != deviceMacs.get(index)) {
                    continue;
                }
                isExist = true;
                break;
            }

            if(isExist) {
                newAddr ++;
                continue;
            }

            return tempAddr;
        }

        return 0;
    }

    /**
     * 外部通信通道
     */
    @Override
    public void onNotify(MeshPeripheral peripheral, int flag, int mode, int source, byte[] cmd) {

        // Entry point for every reply from the mesh. The first 10 bytes of cmd are a header and
        // params is the rest, so a 20-byte cmd gives 10 params bytes. mode is the reply opcode and
        // source is the sender's short address. Replies complete the queue head only when its tag
        // matches, then update scanList or deviceList depending on the mode.
        if(cmd != null) {
            LeLogUtils.i(String.format(Locale.getDefault(),
                    "AppMeshonNotify mode: %s ,opcode： %s，src: %s",
                    ""+flag,
                    ""+mode,
                    ""+source));
        }

        // Replies shorter than the header are ignored; a reply of exactly 10 bytes gives an empty
        // params array.
        if(cmd == null || cmd.length < 10) {
            return;
        }

        byte[] params = new byte[cmd.length - 10];
        System.arraycopy(cmd,10,params,0,cmd.length - 10);
        LeLogUtils.i(String.format(Locale.getDefault(), "AppMesh-------parseScene params=[%s]",
                LeBleUtils.byte2Hex(params)));

        if(isTestCollectCommand) {
            EventBus.getDefault().post(new EventCommand(EventAbs.EVENT.COMMAND_RECEIVE, cmd));
        }

        QueueEvent event;

        switch (mode) {

            // Device info replies; params[0] selects the sub-type.
            case (byte)0xEB:
                if(params.length < 1) {
                    break;
                }
                LeLogUtils.i("AppMeshRESP_DEVICE_INFO----------"+params[0]);

                switch (params[0]) {

                    case (byte)0xF1:    {

                        LeLogUtils.i("AppMeshFLAG_DEVICE_GET_DETAIL");

                        // Detail reply to a status read. It is accepted only while the head is a
                        // tag 0xF1 request; otherwise it is dropped unparsed.
                        QueueEvent queueEvent1 = queueEvent.peek();

                        if(queueEvent1 == null || queueEvent1.tag != (byte)0xF1) {
                            break;
                        }

                        queueEvent1.setCanPoll();

                        MeshDevice device = new MeshDevice(source, params);

                        // In scan mode, the directly connected node, or a device already handled,
                        // keeps its address; any other device gets a new short address.
                        if(isScaning()) {

                            if (LeArrays.equals(meshAdapter.getMeshController().
                                    getMeshPeripheral().getMacBytes(), device.getAddr()) ||
                                    hasModifyShortAddr(device.getAddr())) {
                                // The reported address is reserved so getNewShortAddr does not
                                // hand it to another device.
                                deviceMacs.add(device.getShortAddr());

                                modifyDevices.add(device.getAddr());
                                MeshDevice scanDevice = null;

                                for(int index = 0; index < scanList.size(); index ++) {
                                    if(LeArrays.equals(scanList.valueAt(index).getAddr(),device.getAddr())) {
                                        scanDevice = scanList.valueAt(index);
                                        break;
                                    }
                                }

                                // A MAC already in scanList under any address is not added again,
                                // so its follow-up reads are not queued twice.
                                if(scanDevice == null) {
                                    scanList.append(device.getShortAddr(), device);
                                    /*查看是否支持版权机制*/
                                    if (device.mustCheck()) {
                                        LeLogUtils.i("AppMesh需要校验版权");
                                        addEventForCheck(queueEvent1.addr);
                                    } else {
                                        LeLogUtils.i("AppMesh不需要校验版权");

                                        device.setCopyright(true);

                                        //是否是网关
                                        if(device.isGateway()){
                                            addEventForGatewayInfo(queueEvent1.addr);
                                        }else{
                                            EventBus.getDefault().post(new EventScan(device));
                                            //获取设备名称
                                            addEventForDeviceName(queueEvent1.addr);
                                        }
                                    }
                                }

                            }
                            else {
                                // Any other device is queued for an address change. Its MAC goes
                                // into modifyDevices, so its next detail reply, sent from the new
                                // address, takes the branch above.
                                deviceMacs.add(device.getShortAddr());
                                modifyDevices.add(device.getAddr());
                                alterQueue.add(device);
                                scanCount ++;
                                addEventForAlterShortAddr(device);
                            }
                            break;
                        }

                        // Outside both scan mode and normal mode, the reply only completes the
                        // request.
                        if(!isNormal()) {
                            break;
                        }

                        // Devices are matched to known ones by MAC rather than by short address,
                        // because a device's address can change.
                        device.setFromUsername(meshShare.getUserName());
                        //新扫描的设备,表中没有
                        MeshDevice tempDevice = null;
                        for(int index = 0; index < deviceList.size(); index ++) {
                            if(!LeArrays.equals(deviceList.valueAt(index).getAddr(),device.getAddr())) {
                                continue;
                            }

                            tempDevice = deviceList.valueAt(index);
                            break;
                        }

                        if(tempDevice == null) {
                            // A new device is stored and persisted, added to the type list if its
                            // type is new, announced and asked for its info.
                            deviceList.append(device.getShortAddr(), device);
                            appDb.addMeshDevice(device);
                            MeshDevice tempDeviceType = new MeshDevice(device);

                            boolean foundType = false;
                            for(MeshDevice m : deviceTypeList) {
                                if(m.getMainType() == tempDeviceType.getMainType()) {
                                    foundType = true;
                                    break;
                                }
                            }
                            if(!foundType) {
                                LeLogUtils.i("AppMeshfound new type");
                                deviceTypeList.add(tempDeviceType);
                            }
                            EventBus.getDefault().post(new EventDevice(
                                    EventAbs.EVENT.ADD,
                                    device));
                            //获取型号
                            addEventForDeviceInfo(queueEvent1.addr);
                        }
                        else {

                            // A known MAC at a new address is re-keyed and the new address
                            // persisted; at the same address only the firmware version is
                            // refreshed.
                            if(tempDevice.getShortAddr() != device.getShortAddr()) {
                                deviceList.delete(tempDevice.getShortAddr());
                                deviceList.append(device.getShortAddr(),device);
                                appDb.updateMeshDeviceShortAddr(device);
                            }
                            else {
                                tempDevice.setFirmwareVersion(device.getFirmwareVersion());
                            }
                            //获取型号
                            EventBus.getDefault().post(new EventDevice(
                                    EventAbs.EVENT.ADD,
                                    device));
                            // Both paths announce ADD and queue an info read; for a known device
                            // the read goes to the reported short address.
                            addEventForDeviceInfo(device.getShortAddr());
                        }
                    }
                    break;

                    case (byte)0xF0:
                        LeLogUtils.i("AppMeshFLAG_DEVICE_NAME_GET");
                        /* 如果名字有效 */
                        parseName(source, params);
                        // The name is parsed in every case, but only a name read at the head is
                        // completed.
                        event = queueEvent.peek();
                        if(event != null && event.tag == (byte)0xF0) {
                            event.setCanPoll();

                            isNormal();
                        }
                        break;

                    case (byte)0xF2:
                        LeLogUtils.i("AppMeshFLAG_POWERON_MEMORY_GET");
                        // Parsed in every case; it completes the head only if that is a power
                        // memory read (tag 0xEA).
                        parseMemory(source,params);

                        event = queueEvent.peek();
                        if(event != null && event.tag == (byte)0xEA) {
                            event.setCanPoll();
                        }
                        break;

                    case (byte)0xCB:
                    {
                        LeLogUtils.i("AppMeshMESH_COLOR_SETTING");
                        event = queueEvent.peek();
                        // Params are forwarded as a received command only when the head has tag
                        // 0xCB.
                        if(event != null && event.tag == (byte)0xCB) {
                            Log.e(TAG, "------------event.tag -------:"+event.tag);
                            event.setCanPoll();
                            EventBus.getDefault().post(new EventCommand(EventAbs.EVENT.COMMAND_RECEIVE,params));
                        }
                    }

                        break;

                    case (byte)0xCC:
                    {
                        LeLogUtils.i("AppMeshMESH_CHECK_KEY");
                        event = queueEvent.peek();
                        if(event != null && event.tag == (byte)0xCC) {
                            Log.e(TAG, "------------event.tag -------:"+event.tag);
                            event.setCanPoll();
                            parseCopyright(source,params);
                        }
                    }

                    break;

                    case (byte)0xF8:
                        LeLogUtils.i("AppMeshMESH_HEART_BEAT");
                        // The heartbeat is parsed and posted even when no heartbeat read is
                        // pending.
                        parseHeartBeat(source,params);
                        event = queueEvent.peek();
                        if(event != null && event.tag == (byte)0xF8) {
                            event.setCanPoll();
                        }
                        break;

                    case (byte)0xF7:
                        LeLogUtils.i("AppMeshMESH_ONE_KEY");
                        // Completes either a one-key read (tag 0xF7) or a gateway info read (tag
                        // 0x01).
                        event = queueEvent.peek();
                        if(event != null &&
                                (event.tag == (byte)0xF7 ||
                                        event.tag == 0x01)) {
                            event.setCanPoll();
                        }
                        // A reply with params[1] equal to 1 from a scanned device is taken as
                        // gateway info and followed by a name read; any other reply is parsed as
                        // one-key data.
                        if(params.length > 1 && params[1] == 1 && null != scanList.get(source)){
                            parseGatewayInfo(source,params);
                            addEventForDeviceName(source);
                        }
                        else{
                            parseMeshOneKey(source,params);
                        }
                        break;
                    default:
                        break;
                }
                break;

            case (byte)0xD4:
                LeLogUtils.i("AppMeshRESP_GROUP_INFO");
                // Group replies are parsed for any source, not only for the device at the head.
                parseGroup(source, params);
                event = queueEvent.peek();
                if(event != null && event.tag == (byte)0xDD) {
                    event.setCanPoll();

                    isNormal();
                }
                break;

            case (byte)0xE7:
                LeLogUtils.i("AppMeshRESP_ALARM");
                // Alarm replies are parsed for any source; only an alarm read at the head is
                // completed.
                parseAlarm(source,params);

                event = queueEvent.peek();
                if(event != null && event.tag == (byte)0xE6) {
                    event.setCanPoll();
                }
                break;

            case (byte)0xC1:
                LeLogUtils.i("AppMeshRESP_SCENE_INFO");
                event = queueEvent.peek();
                if(event != null && event.tag == (byte)0xC0) {
                    event.setCanPoll();
                }
                parseScene(source, params);
                break;

            case (byte)0xE9:
                LeLogUtils.i("AppMeshRESP_TIME_INFO");
                // Parsed only, see addEventForTime.
                parseTime(source,params);
                break;

            case (byte)0xDB:

                LeLogUtils.i("AppMeshRESP_DEVICE");
                // Device info replies are used only in normal mode, and only for devices already
                // in deviceList.
                if(instanceMode.get() != INSTANCE_MODE_SEARCHING) {
                    break;
                }
                MeshDevice newDevice = deviceList.get(source,null);

                if( null == newDevice ) {
                    break;
                }
                newDevice.refresh(source, params);
                // Marks the status as known, so later scan reports for this device update its
                // fields in place instead of queueing another status read.
                newDevice.setHasPullStatus(true);
                EventBus.getDefault().post(new EventDevice(EventAbs.EVENT.REFRESH,newDevice));
                event = queueEvent.peek();
                if(event != null &&
                        (event.tag == (byte)0xF1 ||
                                event.tag == (byte)0xC2)) {
                    event.setCanPoll();

                    // Only the info read with tag 0xF1 starts the follow-up reads; tag 0xC2 reads
                    // from pullDeviceInfoForScene just complete.
                    if(event.tag == (byte)0xF1) {
                        addEventOther(newDevice);
                    }
                }
                break;

            case (byte)0xDC: {
                LeLogUtils.i("AppMeshRESP_SCAN_DEVICE 指令:" + mode + " 参数:" + MeshController.toStr(params));
                // Scan report for one device, which needs at least 10 params bytes; the MAC bytes
                // are params[7] to params[9]. An all-zero MAC ends onNotify early.
                if(params.length < 10) {
                    break;
                }
                MeshDevice scanDevice = new MeshDevice(params);
                byte[] macBytes = new byte[3];
                System.arraycopy(params,7,macBytes,0,3);
                //mac全为0时丢弃
                if(macBytes[0] == 0 && macBytes[1] == 0 && macBytes[2] == 0) {
                    return;
                }

                switch (instanceMode.get()) {

                    case INSTANCE_MODE_SEARCHING: {
                        LeLogUtils.i("AppMeshINSTANCE_MODE_SEARCHING");
                        MeshDevice oldDevice = deviceList.get(scanDevice.getShortAddr());
                        // An unknown device that is online gets a status read, and the detail
                        // reply to that read adds it.
                        if(oldDevice == null) {
                            if(!scanDevice.onLine()) {
                                return;
                            }
                            addEventForStatus(scanDevice.getShortAddr(),macBytes);
                            break;
                        }

                        //设备离线
                        if(!scanDevice.onLine()) {
                            // An offline report updates the status and forces a new status read
                            // once the device is back. It also marks the device's gateway as
                            // disconnected, so the next connected state event pulls gateway data
                            // again.
                            oldDevice.setStatus(scanDevice.getStatus());
                            oldDevice.setHasPullStatus(false);
                            EventBus.getDefault().post(new EventDevice(EventAbs.EVENT.REFRESH,oldDevice));
                            Gateway gateway = arrayGateway.get(oldDevice.getGatewayMac());
                            if(gateway != null) {
                                gateway.setOldConnect(false);
                            }
                            return;
                        }

                        //还未获取过状态
                        if(!oldDevice.isHasPullStatus()) {
                            addEventForStatus(scanDevice.getShortAddr(),macBytes);
                            return;
                        }

                        // Known and already read: the reported fields are copied. Level is kept
                        // for data type 5, the type that setScene also stores without a level.
                        oldDevice.setColor(scanDevice.getColor());
                        if(scanDevice.getDataType() != 5) {
                            oldDevice.setLevel(scanDevice.getLevel());
                        }
                        oldDevice.setState(scanDevice.getState());
                        oldDevice.setStatus(scanDevice.getStatus());
                        oldDevice.setCct(scanDevice.getCct());
                        oldDevice.setModeId(scanDevice.getModeId());
                        oldDevice.setFaddTime(scanDevice.getFaddTime());
                        oldDevice.setSwitchTime(scanDevice.getSwitchTime());
                        EventBus.getDefault().post(new EventDevice(EventAbs.EVENT.REFRESH,oldDevice));
                    }
                    break;

                    case INSTANCE_MODE_SCANING: {
                        LeLogUtils.i("AppMeshINSTANCE_MODE_SCANING");
                        MeshDevice oldDevice = scanList.get(scanDevice.getShortAddr());
                        if(oldDevice == null) {
                            if(!scanDevice.onLine()) {
                                return;
                            }
                            // In scan mode an unknown device is skipped while a queued request
                            // already carries the same three MAC bytes, so repeated reports do not
                            // flood the queue.
                            if(scanDevice.getAddr() != null && scanDevice.getAddr().length > 3) {
                                byte[] scanAddr = scanDevice.getAddr();
                                //同一个mac的状态是否正在获取
                                boolean isPulling = false;
                                for(QueueEvent tempEvent : queueEvent) {
                                    byte[] eventParams = tempEvent.getParams();
                                    if(eventParams == null || eventParams.length != 3
                                            || scanAddr[0] != eventParams[0]
                                            || scanAddr[1] != eventParams[1]
                                            || scanAddr[2] != eventParams[2]) {
                                        continue;
                                    }
                                    isPulling = true;
                                    break;
                                }
                                if(isPulling) {
                                    LeLogUtils.e("AppMesh相同的mac正在获取，这次抛出 ");
                                    return;
                                }
                            }
                            addEventForStatus(scanDevice.getShortAddr(),macBytes);
                            break;
                        }

                        // A scanned device going offline leaves scanList and is announced as
                        // DELETE.
                        if(!scanDevice.onLine()) {
                            scanList.remove(scanDevice.getShortAddr());
                            EventBus.getDefault().post(new EventScan(EventAbs.EVENT.DELETE,scanDevice));
                            return;
                        }

                        // If the listed device's first three address bytes match the report,
                        // nothing changes. A mismatch means a different device is reporting under
                        // this short address, and its status is read.
                        byte[] oldAddr = oldDevice.getAddr();
                        if(oldAddr != null && oldAddr.length > 5
                                && oldAddr[0] == macBytes[0]
                                && oldAddr[1] == macBytes[1]
                                && oldAddr[2] == macBytes[2]) {
                            return;
                        }
                        addEventForStatus(scanDevice.getShortAddr(),macBytes);
                    }
                    break;

                    case INSTANCE_MODE_SCAN_END: {
                        // After a scan stops, offline devices are still removed, and this branch
                        // adds no new ones.
                        LeLogUtils.i("AppMeshINSTANCE_MODE_SCAN_END");
                        if(!scanDevice.onLine()) {
                            scanList.remove(scanDevice.getShortAddr());
                            EventBus.getDefault().post(new EventScan(EventAbs.EVENT.DELETE,scanDevice));
                            return;
                        }
                    }
                    break;
                }
            }
            break;

            case (byte)0xE1:
                // A successful address change is only logged; the entry was already removed when
                // it was sent.
                LeLogUtils.i(String.format(Locale.getDefault(),
                        "AppMeshmodify device[0X%X] success",
                        source));
                break;

            case (byte)0xC8:

                // The version text comes from cmd bytes 10 to 18, which are params[0] to
                // params[8]. copyOfRange pads a reply shorter than 19 bytes with zeros.
                String str = Strings.bytesToString(Arrays.copyOfRange(cmd,10,19));
                EventPath eventPath = new EventPath();
                eventPath.setVersion(str);
                EventBus.getDefault().post(eventPath);
                break;

            default:
                break;
        }
    }


    @Override
    public void onCommandResponse(MeshPeripheral device,
                                  int status,
                                  Command command,
                                  boolean success) {
        // Only used to mirror sent commands while command collection is on.
        if(isTestCollectCommand) {
            EventBus.getDefault().post(new EventCommand(EventAbs.EVENT.COMMAND_SEND, command.datas));
        }
    }

    /**
     * 连接状态改变
     * @param controller
     * @param status
     * @param addr
     * @param media
     */
    @Override
    public void onStatusChanged(MeshController controller, int status, int addr, int media) {

    }

    /**
     * 断开连接
     * @param controller
     * @param reason
     */
    @Override
    public void onDisconnect(MeshController controller, int reason) {
        LeLogUtils.i("AppMeshonDisconnect");
        // Drops pending requests and flags the worker to stop. Every known device is then marked
        // offline with its status unread, so the next connection reads them again.
        queueEvent.clear();
        atomicEvent.set(false);

        for(int index = 0; index < deviceList.size(); index ++) {
            deviceList.valueAt(index).setStatus(0);
            deviceList.valueAt(index).setHasPullStatus(false);
        }

        EventBus.getDefault().post(new EventCommon(EventAbs.EVENT.DISCONNECT));
        // On exit nothing is rescanned.
        if(exitApp) {
            return;
        }

        if(meshAdapter == null) {
            return;
        }

        // In normal mode, gateways are forgotten and the adapter is given every stored share
        // before it rescans. With no stored shares, it is not rescanned.
        if(isNormal()) {
            arrayGateway.clear();

            List<MeshShare> shares = appDb.getMeshShares();
            if (shares == null || shares.isEmpty()) {
                return;
            }

            List<MeshParameters> meshParameterses = new ArrayList<MeshParameters>();
            for(MeshShare share : shares) {
                MeshParameters meshParameters = new MeshParameters(share.getUserName(),share.getUserKey());
                meshParameterses.add(meshParameters);
            }
            meshAdapter.updateMeshParameters(meshParameterses);
            meshAdapter.reScan();
        }
    }

    @Override
	public boolean onLeScan(MeshPeripheral device, int rssi, byte[] scanRecord) {
		return false;
	}

	/**
     * 错误回调
     * @param error
     */
    @Override
    public void onError(int error) {

    }


    @Override
    public void onConnect(MeshController controller) {
        // Mesh name of the connected node, decoded with the platform default charset.
        String name = new String(controller.getMeshPeripheral().getMeshName());

        boolean isSameMesh = false;

        // isSameMesh compares that name with the share in use before it is replaced, so
        // reconnecting to the same mesh keeps the tables already loaded.
        if(meshShare != null && !TextUtils.isEmpty(meshShare.getUserName())) {
            if(meshShare.getUserName().equals(name)) {
                isSameMesh = true;
            }
        }

        if(isNormal()) {
            // Needs a stored share under this name; its timestamp is refreshed and saved.
            meshShare = appDb.getMeshShare(name);
            meshShare.setTimestamp(System.currentTimeMillis());
            appDb.updateMeshShareTime(meshShare);

            if(!isSameMesh) {
                clearCache();
                loadCacheDatas(meshShare.getUserName());
                EventBus.getDefault().post(new EventCommon(EventAbs.EVENT.CONNECT));
            }
        }
        // Notifications are enabled in every mode, scan mode included.
        meshAdapter.startNotify();
    }

    /**
     * ota 升级成功
     */
    @Override
    public void onOtaSuccee() {
        // The OTA status posted is 1 for success, 0 for failure and 2 when the file is opened, as
        // set by these three callbacks.
        EventOta eventOta=new EventOta();
        eventOta.setStatua(1);
        EventBus.getDefault().post(eventOta);
    }

    /**
     * ota 升级失败
     */
    @Override
    public void onOtaFail() {
        EventOta eventOta=new EventOta();
        eventOta.setStatua(0);
        EventBus.getDefault().post(eventOta);
    }

    /**
     * ota 打开文件
     */
    @Override
    public void onStartOtaFile() {
        EventOta eventOta=new EventOta();
        eventOta.setStatua(2);
        EventBus.getDefault().post(eventOta);
    }




    /******************************************************************/

    /**
     * 获取网关信息
     * @param addr
     */
    private synchronized void pullGatewayInfo(int addr) {
        // Synchronized on this object, like several other pull and parse methods here, so these
        // controller calls do not run at the same time.
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        meshAdapter.getMeshController().getGatewayInfo(addr);
    }

    /**
     * 获取设备状态
     * @param addr
     */
    private synchronized void pullDeviceStatus(int addr,byte[] params) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        // params are the three MAC bytes carried by the event from addEventForStatus.
        meshAdapter.getMeshController().getStatus(addr,params);
    }

    /**
     * 获取设备信息
     * @param addr
     */
    public synchronized void pullDeviceInfo(int addr) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        meshAdapter.getMeshController().getDeviceInfo(addr);
    }

    /**
     * 获取设备信息
     * @param addr
     */
    public void pullDeviceInfoForScene(int addr) {
        // Queued with tag 0xC2 instead of 0xF1. The 0xDB reply therefore refreshes the device
        // without starting addEventOther, and the worker posts a scene success or error event for
        // the address.
        QueueEvent event = new QueueEvent(addr,(byte)0xDA,(byte)0xC2);
        addQueueEvent(event);
    }

    /**
     * 获取设备名称
     * @param addr
     */
    public synchronized void pullDeviceName(int addr) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        meshAdapter.getMeshController().getDeviceName(addr);
    }

    /**
     * 获取设备电量情况
     * @param addr
     */
    public synchronized void pullPower(int addr) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        meshAdapter.getMeshController().getPowerMemory(addr);
    }

    /*******************************************************************/

    /**
     * 解析名字
     * @param addr
     * @param params
     */
    private synchronized void parseName(int addr, byte[] params) {
        // Expects params[0] to be 0xF0, followed by the name in UTF-8. For {0xF0, 'A', 'b', ' '}
        // the stored name is "Ab".
        if(params == null || params.length <= 1 || params[0] != (byte)0xF0) {
            LeLogUtils.w(String.format(Locale.getDefault(),
                    "AppMeshDevice[0X%X] parse name error...",
                    addr));
            return;
        }

        try {
            String name = new String(params,1,params.length - 1,"utf-8");

            // An empty decode leaves the old name in place.
            if(TextUtils.isEmpty(name)) {
                return;
            }

            name = name.trim();

            LeLogUtils.i(String.format(Locale.getDefault(),
                    "AppMeshDevice[0X%X] parse name[%s]",
                    addr,
                    name));

            // During and after a scan, a scanList entry takes precedence and its name is not
            // persisted. In normal mode the name goes to deviceList and AppDb.
            if((isScaning() || instanceMode.get() == INSTANCE_MODE_SCAN_END) &&
                    scanList.get(addr) != null){
                scanList.get(addr).setName(name);
                EventBus.getDefault().post(new EventScan(EventAbs.EVENT.REFRESH,scanList.get(addr)));
                return;
            }

            if(isNormal() && deviceList.get(addr) != null){
                deviceList.get(addr).setName(name);
                appDb.updateMeshDeviceName(deviceList.get(addr));
                EventBus.getDefault().post(new EventDevice(EventAbs.EVENT.REFRESH,deviceList.get(addr)));
            }

        } catch (UnsupportedEncodingException e) {
            LeLogUtils.e("AppMesh" + e.toString());
        }
    }

    /**
     * 解析颜色设置
     * @param addr
     * @param params
     */
    private synchronized void parseColor(int addr, byte[] params) {
        if(params == null || params.length <= 1 || params[0] != (byte)0xF0) {
            LeLogUtils.w(String.format(Locale.getDefault(),
                    "AppMeshDevice[0X%X] parse name error...",
                    addr));
            return;
        }

        try {
            String name = new String(params,1,params.length - 1,"utf-8");

            if(TextUtils.isEmpty(name)) {
                return;
            }

            name = name.trim();

            LeLogUtils.i(String.format(Locale.getDefault(),
                    "AppMeshDevice[0X%X] parse name[%s]",
                    addr,
                    name));

            if((isScaning() || instanceMode.get() == INSTANCE_MODE_SCAN_END) &&
                    scanList.get(addr) != null){
                scanList.get(addr).setDataType(params[0]);
                EventBus.getDefault().post(new EventScan(EventAbs.EVENT.REFRESH,scanList.get(addr)));
                return;
            }

            if(isNormal() && deviceList.get(addr) != null){
                deviceList.get(addr).setName(name);
                appDb.updateMeshDeviceName(deviceList.get(addr));
                EventBus.getDefault().post(new EventDevice(EventAbs.EVENT.REFRESH,deviceList.get(addr)));
            }

        } catch (UnsupportedEncodingException e) {
            LeLogUtils.e("AppMesh" + e.toString());
        }
    }

    /**
     * 更新地址
     * @param oldAddr
     * @param macs
     */
    private synchronized void updateAddr(int oldAddr,byte[] macs) {
        if(macs == null || macs.length == 0) {
            return;
        }
        int addr = 1;

        int index = -127;
        while (true) {
            if(index >= 127 ) {
                break;
            }
            if(scanList.get(index) != null) {
                index ++;
                continue;
            }

            break;
        }

        LeLogUtils.i(String.format(Locale.getDefault(),
                "AppMesh重复段地址 old=[0X%x], new=[0X%x]",
                oldAddr,
                addr));
        meshAdapter.getMeshController().alterDeviceAddr(oldAddr,addr,macs);
        meshAdapter.startNotify();

    }

    /*********************************group 代码************************************/

    private synchronized void pullGroup(int addr) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        LeLogUtils.i(String.format(Locale.getDefault(),
                "AppMeshDevice[0X%X] pull group",
                addr));
        meshAdapter.getMeshController().getGroup(addr);
    }

    /**
     * 解析组附加信息
     * @param params
     */
    private synchronized void parseGroup(int addr, byte[] params) {
        // Each params byte is a group slot: 0xFF means empty, and a value v stands for mesh group
        // address 0x8000 + v. A slot holding 0x03 puts the device in the group whose id is 0x8003.
        // The device is removed from every group first, then added back to each group found in its
        // slots.
        LeLogUtils.i(String.format(Locale.getDefault(), "AppMeshDevice[0X%X] parse group params=[%s]",
                addr,
                LeBleUtils.byte2Hex(params)));
        if(params == null || params.length <= 7) {
            LeLogUtils.w(String.format(Locale.getDefault(),
                    "AppMeshDevice[0X%X] parse group fail",
                    addr));
            return;
        }

        int length = params.length;

        byte[] list = new byte[length];
        Log.e(TAG, "---------groupList--------"+groupList.size());
        /* 解析出组信息 */
        Log.e(TAG, "---------groupList--------params:"+params.length);
        System.arraycopy(params,0,list,0,params.length);
        Log.e(TAG, "---------groupList--------groupIds:"+length);
        for(int index = 0; index < groupList.size(); index ++) {
            groupList.get(index).removeDeviceAddr(addr);

            // At most groupList.size() slots are read, and never more than params holds.
            for(int gid = 0; gid < groupList.size(); gid ++) {

                if(gid >= length) {
                    break;
                }

                int groupId = ((int)list[gid]) & 0x00FF;
                if(groupId == 0xFF){
                    continue;
                }

                //构造mesh组地址
                groupId += 0x8000;
                if(groupId != groupList.get(index).getGroupId()) {
                    continue;
                }

                groupList.get(index).addDeviceAddr(addr);
            }
        }

        EventBus.getDefault().post(new EventGroup(
                EventAbs.EVENT.REFRESH,
                new MeshDeviceGroup(addr,list)));
    }


    /**************************scene code**************************************/
    /**
     * 获取场景的所有属性
     * @param addr
     */
    public void pullScene(int addr) {
        // getSceneLocal asks one device for its scene slots; the reply is parsed by parseScene.
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        LeLogUtils.i(String.format(Locale.getDefault(),"AppMeshDevice[0X%X] pull scene",addr));
        meshAdapter.getMeshController().getSceneLocal(addr);
    }

    /**
     * 获取场景的所有属性
     * @param sceneId
     */
    public void pullSceneBySceneId(int sceneId) {
        // -1 is passed as the device argument, as in dellScene and callScene.
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        LeLogUtils.i(String.format(Locale.getDefault(),"AppMeshScene[0X%X] pull scene",sceneId));
        meshAdapter.getMeshController().getScene(-1,sceneId);
    }

    /*******************************memory code**************************************/
    /**
     * 解析设备的掉点记忆时间
     * @param params
     */
    private synchronized void parseMemory(int addr, byte[] params) {
        // A params[1] of 0 turns power memory on and 1 turns it off, for a device in deviceList;
        // other values and devices only in scanList are ignored.
        LeLogUtils.i(String.format(Locale.getDefault(),"AppMeshDevice[0X%X] parse memory params=[%s]",
                addr,
                LeBleUtils.byte2Hex(params)));
        Log.e(TAG, "---parseMemory--params.length-:"+params.length);
        if(params == null || params.length <= 1) {
            return;
        }
        Log.e(TAG, "---parseMemory---:"+params[1]);
        switch (params[1]) {

            case 0: {
                if(deviceList.get(addr) != null) {
                    deviceList.get(addr).setMemroy(true);
                }
            }
            break;

            case 1:{
                if(deviceList.get(addr) != null) {
                    deviceList.get(addr).setMemroy(false);
                }
            }
            break;
        }
    }

    /**
     * 解析场景的情况
     * @param params
     */
    private void parseScene(int addr, byte[] params) {

        // Applied only when params[9] is 0xAA; params[0] to params[7] are the device's scene ids,
        // with 0 meaning an empty slot. The device is removed from every scene first, then added
        // to each listed scene found in sceneList, so ids missing from sceneList are dropped.
        LeLogUtils.i(String.format(Locale.getDefault(),
                "AppMeshDevice[0X%X] parseScene params=[%s]",
                addr,
                LeBleUtils.byte2Hex(params)));
        if(params == null || params.length < 10) {
            LeLogUtils.e(String.format(Locale.getDefault(),
                    "AppMeshDevice[0X%X] parseScene error",
                    addr));
            return;
        }

        if (params[9] == (byte)0xAA){
            for (MeshScene scene: sceneList) {
                scene.delLight(addr);
            }
            for (int index = 0; index < 8; index++) {
                int scene = params[index] & 0x00FF;
                if (scene == 0) {
                    continue;
                }
                for (MeshScene sene:sceneList) {
                    if (sene.getSceneId() == scene) {
                        sene.addLight(addr);
                        break;
                    }
                }
            }
            EventBus.getDefault().post(new EventCommon(EventAbs.EVENT.REFRESH,addr));
        }
    }


    /******************************gateway code***********************************/
    private boolean userLogin(){
        if(null==userGateway){
            return false;
        }

        return userGateway.isLogin();
    }

    private void parseGatewayInfo(int addr, byte... params){
        // The gateway MAC is the six bytes params[2] to params[7], stored on the scanList entry.
        // The caller in onNotify has already checked that the entry exists.
        if(params == null || params.length < 10) {
            return;
        }

        LeLogUtils.i(String.format(Locale.getDefault(),
                "AppMeshDevice[0X%X] parseGatewayInfo params[%s]",
                addr,
                LeBleUtils.byte2Hex(params)));

        MeshDevice tagDevice= scanList.get(addr);
        ByteBuffer byteBuffer=ByteBuffer.allocate(6);
        byteBuffer.put(params,2,6);
        tagDevice.setGatewayMacAddress(byteBuffer.array());
        tagDevice.getGatewayMac();
        EventBus.getDefault().post(new EventScan(tagDevice));

    }

    /**************************** key code**************************************/
    /**
     * parse oneKey
     * @param addr short address
     * @param params params
     */
    private void parseMeshOneKey(int addr, byte ...params) {
        if(params == null || params.length < 10) {
            LeLogUtils.e(String.format(Locale.getDefault(),
                    "AppMeshDevice[0X%X] parseOneKey error",
                    addr));
            return;
        }

        LeLogUtils.i(String.format(Locale.getDefault(),
                "AppMeshDevice[0X%X] parseOneKey params[%s]",
                addr,
                LeBleUtils.byte2Hex(params)));

        MeshOneKey oneKey = new MeshOneKey(params);

        EventBus.getDefault().post(new EventOnekey(oneKey));
    }

    /**
     * 解析心跳
     * @param addr short address
     * @param params params
     */
    private void parseHeartBeat(int addr, byte ...params) {
        // Posts params[1] read as unsigned, so 0xFF becomes 255.
        if(params == null || params.length < 10) {
            LeLogUtils.e(String.format(Locale.getDefault(),
                    "AppMeshDevice[0X%X] parseScene error",
                    addr));
            return;
        }

        LeLogUtils.i(String.format(Locale.getDefault(),
                "AppMeshDevice[0X%X] parseHeart params[%s]",
                addr,
                LeBleUtils.byte2Hex(params)));

        EventBus.getDefault().post(new EventHeart(addr, params[1] & 0x00FF));
    }

    /**
     * 更新一键遥控
     * @param addr
     * @param oneKey
     */
    public void updateOneKey(int addr,MeshOneKey oneKey) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        if(oneKey == null) {
            return;
        }
        meshAdapter.getMeshController().setMeshOneKey(addr,oneKey.getParams());
    }

    /**
     * 获取一个key指令
     * @param addr
     */
    public void pullOneKey(int addr) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        meshAdapter.getMeshController().getOneKey(addr);
    }

    /******************** mesh core method*************************************/
    /**
     * 修改主种类
     * @param addr
     * @param mainType
     */
    public void updateMainType(int addr,byte mainType,byte secondType) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }

        meshAdapter.getMeshController().updateMainType(addr,mainType,secondType);
    }

    /**
     * Sends the firmware image through the current controller; with no controller, nothing is
     * sent.
     */
    public void startOta(byte[] bytes) {
        Log.d("AppMesh_startOta","---------startOta-----"+bytes.length);
        if(meshAdapter.getMeshController()!=null){
            Log.d("AppMesh_startOta","---------startOta-----"+ meshAdapter.getMeshController().getDeviceInfo());
            meshAdapter.getMeshController().startOta(bytes);
        }
    }

    /**
     * A 0xC8 reply, handled in onNotify, is posted as EventPath with a version string.
     */
    public void getVersion(int shortAddr) {
        Log.d("getVersion","---------shortAddr-----"+ shortAddr);
        if(meshAdapter.getMeshController()!=null){
            meshAdapter.getMeshController().sendGetVersionCommand(shortAddr);
        }
    }

    /**
     * 修改设备类型和灯的数量
     * @param addr
     * @param mainType
     * @param lightCount
     */
    public void updateSecondType(int addr,byte mainType,byte lightCount) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }

        meshAdapter.getMeshController().updateSecondType(addr,mainType,lightCount);
    }

    /**
     * 获取时间
     * @param addr
     */
    public void getTime(int addr) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        meshAdapter.getMeshController().getTime(addr);
    }

    /**
     * 设置时间
     * @param addr
     * @param time
     */
    public void setTime(int addr,MeshTime time) {
        // A null time sends nothing; otherwise the time's toParams bytes go straight to the
        // device, bypassing the queue.
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        if(time != null) {
            meshAdapter.getMeshController().setTime(addr,time.toParams());
        }
    }

    /**
     * 解析时间
     * @param addr
     * @param params
     */
    private void parseTime(int addr,byte...params) {
        // Needs at least 10 bytes, and is ignored unless isTestHandTiming is on.
        if(params == null || params.length < 10) {
            LeLogUtils.e(String.format(Locale.getDefault(),
                    "AppMeshDevice[0X%X] parseTime error",
                    addr));
            return;
        }

        if(!isTestHandTiming) {
            return;
        }

        MeshTime meshTime = new MeshTime();
        meshTime.parse(params);
        EventBus.getDefault().post(new EventTime(meshTime));
    }

    /**
     * 拉取闹铃
     * @param addr
     */
    private void pullAlarm(int addr) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        meshAdapter.getMeshController().getAlarmAll(addr);
    }

    /**
     * 获取所有闹铃ID
     * @param addr
     */
    private void pullAlarmAllIds(int addr) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        meshAdapter.getMeshController().getAlarmAllIds(addr);
    }

    /**
     * 解析是否通过版权校验
     * @param addr
     */
    private void parseCopyright(int addr,byte... params) {

        // The answer is a little-endian 16-bit value in params[1] and params[2], so 0x34 followed
        // by 0x12 gives 0x1234 = 4660. It must equal buildCheck of the scanList entry. On success
        // the device is posted and its name read; on failure it is only marked as not passed.
        if(params == null || params.length < 10) {
            LeLogUtils.e(String.format(Locale.getDefault(),
                    "AppMesh[%d]parseCopyright error",
                    addr));
            return;
        }


        int l = (((int)params[1])&0x000000FF);
        int h = (((int)params[2])&0x000000FF);
        int resultValue = (h << 8) | l;
        Log.e(TAG, "----resultValue----:"+resultValue);


        MeshDevice tagDevice = scanList.get(addr);
        Log.e(TAG, "----tagDevice----:"+tagDevice);
        if(tagDevice == null) {
            return;
        }

        int value = tagDevice.buildCheck();
        LeLogUtils.i("AppMeshparseCopyright resultValue="+resultValue+"value="+value);

        boolean copyRight = value == resultValue;
        tagDevice.setCopyright(copyRight);

        if(copyRight) {

            LeLogUtils.i("AppMeshcheck copyright succ");
            EventBus.getDefault().post(new EventScan(tagDevice));

            //获取设备名称
            addEventForDeviceName(addr);

            return;
        }

        LeLogUtils.i("AppMeshcheck copyright fail");
    }

    /**
     * 解析闹铃
     * @param params
     */
    private void parseAlarm(int addr,byte... params) {
        // Alarm id 0 means no alarm and is ignored. An event byte of 0xAA marks an id list, and
        // every nonzero byte from params[1] onward queues a single alarm read. Any other reply
        // describes one alarm and is merged into alarmGroupList by key.
        if(params == null || params.length < 10) {
            LeLogUtils.e(String.format(Locale.getDefault(),
                    "AppMeshDevice[0X%X] parseAlarm error",
                    addr));
            return;
        }

        LeLogUtils.e(String.format(Locale.getDefault(),
                "AppMeshDevice[0X%X] parseAlarm params[%s]",
                addr,
                LeBleUtils.byte2Hex(params)));


        MeshAlarm newAlarm = new MeshAlarm(params);

        if((newAlarm.getAlarmId() & 0x00FF) == 0) {
            return;
        }

        /* 获取所有的ID */
        if(newAlarm.getEvent() == (byte)0xAA) {
            for(int index = 1; index < params.length; index ++) {
                if(params[index] == 0) {
                    continue;
                }
                addEventForAlarmById(addr,params[index]);
            }
            return;
        }

        newAlarm.setTagDevice(getMeshDevice(addr));

        String key = newAlarm.getKey();

        MeshAlarmGroup group = null;
        for(MeshAlarmGroup gp: alarmGroupList) {
            if(gp.getKey().equals(key)) {
                group = gp;
                break;
            }
        }

        if(group == null) {
            group = new MeshAlarmGroup(newAlarm);
            group.addAlarm(newAlarm);

            // A new group is inserted before the first existing group for which overTime is false,
            // which keeps the list ordered by time; if there is no such group, it goes last.
            int index = 0;
            while (index < alarmGroupList.size()) {
                if(alarmGroupList.get(index).overTime(group.getTime())) {
                    index ++;
                    continue;
                }
                break;
            }

            if(index > alarmGroupList.size()) {
                index --;
            }
            alarmGroupList.add(index,group);
        }
        else {

            // An existing group first loses this device's previous alarms, then gains the new one,
            // so each device has at most one alarm per group.
            int index = group.getAlarmList().size() - 1;
            while (index >= 0) {
                MeshAlarm tempAlarm  = group.getAlarmList().get(index);

                /* 除掉旧的 */
                MeshDevice tempDevice = tempAlarm.getTagDevice();
                if(tempDevice != null && tempDevice.getShortAddr() == addr) {
                    group.getAlarmList().remove(index);
                }
                index --;
            }

            group.addAlarm(newAlarm);
        }

        EventBus.getDefault().post(new EventAlarm(EventAbs.EVENT.ADD,newAlarm));
    }

    /**
     * 清楚所有的报警
     */
    public void cleanAlarmEvent() {
    }

    /**
     * 删除报警并且清楚所有的报警事件
     * @param alarm
     */
    public void delAlarmAndCleanAll(MeshAlarm alarm) {
    }


    /**
     * 停止当前模式
     */
    public void stopMode(int closeTime) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        meshAdapter.getMeshController().stopMode(closeTime);
    }

    /**
     * 调用情景模式
     */
    public void callMode(int addr,int firstStep, int times, int jumpMode) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        meshAdapter.getMeshController().callMode(addr,firstStep,times,jumpMode);
    }

    /**
     * 调用情景模式
     */
    public void callMode(int addr,int firstStep, int times, int jumpMode, int colorSelect) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        meshAdapter.getMeshController().callBelt(addr,firstStep,times,jumpMode,colorSelect);
    }

    /**
     * 调用情景模式
     */
    public void callMusicMode(int addr,int firstStep, int times,int changeStep, boolean jumpMode) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        meshAdapter.getMeshController().callMusicMode(addr,firstStep,times,changeStep,jumpMode);
    }

    /**
     * 设置RGB
     * shortAddr为-1时发给当前地址，为Integer.MAX_VALUE时发给该类型的所有设备
     */
    public void callColor(int shortAddr,int mainType,int color) {
        // The same three-way routing appears in each two-level call method below. -1 goes to the
        // single-address overload unchanged, and Integer.MAX_VALUE fans out to every device from
        // getDevicesByType, which folds RGBW lights into the RGB type. Any other value is treated
        // as a single address.
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        if(shortAddr == -1) {
            callColor(shortAddr,color);
        }
        else if(shortAddr == Integer.MAX_VALUE) {
            List<MeshDevice> devices = getDevicesByType(mainType);
            for(MeshDevice d : devices) {
                callColor(d.getShortAddr(),color);
            }
        }
        else {
            callColor(shortAddr,color);
        }
    }

    /**
     * 设置RGB
     */
    public void callColor(int addr,int color) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        meshAdapter.getMeshController().callColor(addr,color);
    }

    /**
     * 设置RGB
     */
    public void callSwitchAndColor(int shortAddr,int mainType,boolean on,int color) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        if(shortAddr == -1) {
            callSwitchAndColor(shortAddr,on,color);
        }
        else if(shortAddr == Integer.MAX_VALUE) {
            List<MeshDevice> devices = getDevicesByType(mainType);
            for(MeshDevice d : devices) {
                callSwitchAndColor(d.getShortAddr(),on,color);
            }
        }
        else {
            callSwitchAndColor(shortAddr,on,color);
        }
    }

    /**
     * 设置开关同时设置RGB
     */
    public void callSwitchAndColor(int addr,boolean on,int color) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        // The controller takes the color before the on flag, the reverse of this method's
        // parameter order.
        meshAdapter.getMeshController().callSwitchAndColor(addr,color,on);
    }

    /**
     * 设置RGB亮度和开关
     */
    public void callColorAndLevelAndSwitch(int shortAddr,int mainType,int color,int level,boolean on) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        if(shortAddr == -1) {
            callColorAndLevelAndSwitch(shortAddr,color,level,on);
        }
        else if(shortAddr == Integer.MAX_VALUE) {
            List<MeshDevice> devices = getDevicesByType(mainType);
            for(MeshDevice d : devices) {
                callColorAndLevelAndSwitch(d.getShortAddr(),color,level,on);
            }
        }
        else {
            callColorAndLevelAndSwitch(shortAddr,color,level,on);
        }
    }

    /**
     * 设置RGB亮度和开关
     */
    public void callColorAndLevelAndSwitch(int addr,int color,int level,boolean on) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }

        meshAdapter.getMeshController().callColorAndLevelAndSwitch(addr,color,level,on);
    }

    /**
     * 设置亮度
     */
    public void callLevel(int shortAddr,int mainType,int level) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }

        if(shortAddr == -1) {
            callLevel(shortAddr,level);
        }
        else if(shortAddr == Integer.MAX_VALUE) {
            List<MeshDevice> devices = getDevicesByType(mainType);
            for(MeshDevice d : devices) {
                callLevel(d.getShortAddr(),level);
            }
        }
        else {
            callLevel(shortAddr,level);
        }
    }

    /**
     * 设置亮度
     */
    public void callLevel(int addr,int level) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }

        meshAdapter.getMeshController().callLevel(addr,level);
    }

    /**
     * 设置色温和亮度
     */
    public void callCl(int addr,int cct,byte level){
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }

        meshAdapter.getMeshController().callClLevel(addr,cct,level);
    }


    /**
     * 打开或关闭灯
     * @param on
     */
    public void callSwitch(int shortAddr,int mainType,boolean on) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        if(shortAddr == -1) {
            callSwitch(shortAddr,on);
        }
        else if(shortAddr == Integer.MAX_VALUE) {
            List<MeshDevice> devices = getDevicesByType(mainType);
            for(MeshDevice d : devices) {
                callSwitch(d.getShortAddr(),on);
            }
        }
        else {
            callSwitch(shortAddr,on);
        }
    }

    /**
     * 打开或关闭灯
     * @param addr
     * @param on
     */
    public void callSwitch(int addr,boolean on) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }

        meshAdapter.getMeshController().callSwitch(addr,on);
    }

    /**
     * 延时几秒后，打开灯
     * @param shortAddr 设备地址
     * @param mainType 设备种类
     * @param time 延时时间
     */
    public void callSwitchAndDelay(int shortAddr,int mainType,int time) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        if(shortAddr == -1) {
            callSwitchAndDelay(shortAddr,time);
        }
        else if(shortAddr == Integer.MAX_VALUE) {
            List<MeshDevice> devices = getDevicesByType(mainType);
            for(MeshDevice d : devices) {
                callSwitchAndDelay(d.getShortAddr(),time);
            }
        }
        else {
            callSwitchAndDelay(shortAddr,time);
        }
    }

    /**
     * 延时几秒后，打开灯
     * @param addr 设备地址
     * @param time 延时时间
     */
    public void callSwitchAndDelay(int addr,int time) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }

        meshAdapter.getMeshController().callSwitchAndDelay(addr,time);
    }

    /**
     * 关闭延时
     * @param shortAddr 设备地址
     * @param mainType 设备种类
     * @param time 未使用
     */
    public void closeDelay(int shortAddr,int mainType,int time) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        if(shortAddr == -1) {
            closeDelay(shortAddr);
        }
        else if(shortAddr == Integer.MAX_VALUE) {
            List<MeshDevice> devices = getDevicesByType(mainType);
            for(MeshDevice d : devices) {
                closeDelay(d.getShortAddr());
            }
        }
        else {
            closeDelay(shortAddr);
        }
    }

    /**
     * 关闭延时
     * @param addr 设备地址
     */
    public void closeDelay(int addr) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }

        meshAdapter.getMeshController().closeDelay(addr);
    }


    /**
     * 设置亮度和开关
     * @param shortAddr
     * @param on
     * @param level
     */
    public void callSwitchAndLevel(int shortAddr,int mainType,boolean on,int level) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        if(shortAddr == -1) {
            callSwitchAndLevel(shortAddr,on,level);
        }
        else if(shortAddr == Integer.MAX_VALUE) {
            List<MeshDevice> devices = getDevicesByType(mainType);
            for(MeshDevice d : devices) {
                callSwitchAndLevel(d.getShortAddr(),on,level);
            }
        }
        else {
            callSwitchAndLevel(shortAddr,on,level);
        }
    }

    /**
     * 设置色温和开关
     * @param shortAddr
     * @param on
     * @param cct
     */
    public void callSwitchAndCct(int shortAddr,int mainType,boolean on,int cct) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        if(shortAddr == -1) {
            callSwitchAndCct(shortAddr,on,cct);
        }
        else if(shortAddr == Integer.MAX_VALUE) {
            List<MeshDevice> devices = getDevicesByType(mainType);
            for(MeshDevice d : devices) {
                callSwitchAndCct(d.getShortAddr(),on,cct);
            }
        }
        else {
            callSwitchAndCct(shortAddr,on,cct);
        }
    }

    /**
     * 设置亮度和开关
     * @param addr
     * @param on
     * @param level
     */
    public void callSwitchAndLevel(int addr,boolean on,int level) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }

        // The controller takes the level before the on flag.
        meshAdapter.getMeshController().callSwitchAndLevel(addr,level,on);
    }

    /**
     * 设置色温和开关
     * @param addr
     * @param on
     * @param cct
     */
    public void callSwitchAndCct(int addr,boolean on,int cct) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }

        // The controller takes the color temperature before the on flag.
        meshAdapter.getMeshController().callSwitchAndCct(addr,cct,on);
    }


    /**
     * 踢出mesh
     * @param addr
     */
    public void callKitout(int addr) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        MeshDevice device = deviceList.get(addr);

        if(device == null) {
            return;
        }

        // count is the number of devices (the removed one among them) of the removed device's type
        // row. With fewer than 2, that type entry is dropped from deviceTypeList.
        int count = getDevicesByType(device.isRGBLight() ? MeshDeviceType.LIGHT_RGB : device.getMainType()).size();

        if(count < 2) {

            // Removes one matching type entry, searched from the end: either the same main type,
            // or both entries are RGB-type lights.
            for(int index = deviceTypeList.size() - 1; index >= 0; index --) {

                if(deviceTypeList.get(index).getMainType() != device.getMainType() &&
                        !(deviceTypeList.get(index).isRGBLight() && device.isRGBLight())) {
                    continue;
                }

                deviceTypeList.remove(index);
                break;
            }
        }

        // The device then leaves deviceList and every group's address list, and a group refresh is
        // posted before the kick-out is sent.
        deviceList.remove(addr);
        for(MeshGroup group : groupList) {

            List<Integer> addrList = group.getDeviceArray();

            for(int index = addrList.size() - 1; index >= 0; index --) {

                // addrList holds Integer values, which are unboxed here for the comparison with
                // addr.
                if(addrList.get(index) != addr) {
                    continue;
                }
                addrList.remove(index);
            }
        }

        EventBus.getDefault().post(new EventGroup(EventAbs.EVENT.REFRESH,null));
        meshAdapter.getMeshController().kickOut(addr);
    }

    /**
     * 短按
     * @param addr
     */
    public void shortClick(int addr) {
        if (meshAdapter == null) {
            return;
        }
        if(meshAdapter.getMeshController() == null) {
            return;
        }

        meshAdapter.getMeshController().shortClick(addr);
    }

    /**
     * 设置PDK
     * @param addr 设备地址
     */
    public void setPDK(int addr,byte[] param,byte[] pdkTypeLight){
        if (meshAdapter==null){
            return;
        }
        if (meshAdapter.getMeshController()==null){
            return;
        }
        meshAdapter.getMeshController().setPDK(addr,param,pdkTypeLight);
    }

    /**
     * 踢出组
     * @param group
     * @param addr
     */
    public void deleteGroup(MeshGroup group,int ...addr) {
        // Sends one removal command per address; the local group lists are not changed here.
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        if(group == null || addr == null || addr.length == 0) {
            return;
        }
        for(int a : addr) {
            meshAdapter.getMeshController().updateGroup(a,group.getGroupId(),false);
        }
    }

    /**
     * 踢出组
     * @param group
     */
    public void deleteGroup(MeshGroup group) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        if(group == null) {
            return;
        }

        // Both the passed group and the listed group with the same id are emptied, since they may
        // be different objects. The removal command is addressed to the group id itself.
        group.clearDevices();
        for(MeshGroup g : groupList) {
            if(g.getGroupId() != group.getGroupId()) {
                continue;
            }
            g.clearDevices();
        }
        LeLogUtils.i(String.format(Locale.getDefault(),
                "AppMeshclear group[id=0X%x]",
                group.getGroupId()));
        meshAdapter.getMeshController().updateGroup(group.getGroupId(),group.getGroupId(),false);
    }


    /**
     * 加入组
     * @param group
     * @param device
     */
    public void addGroup(MeshGroup group,MeshDevice device) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        if(group == null || device == null) {
            return;
        }

        LeLogUtils.i(String.format(Locale.getDefault(),
                "AppMeshdevice[addr=0X%x] add to group[id=0X%x]",
                device.getShortAddr(),
                group.getGroupId()));
        meshAdapter.getMeshController().updateGroup(
                device.getShortAddr(),
                group.getGroupId(),
                true);
    }

    /**
     * 加入设备组
     * @param group
     * @param addr
     */
    public void addGroup(MeshGroup group,int  ...addr) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        if(group == null || addr == null || addr.length == 0) {
            return;
        }

        for(int a : addr) {
            LeLogUtils.i(String.format(Locale.getDefault(),
                    "AppMeshdevice[addr=0X%x] add to group[id=0X%x]",
                    a,
                    group.getGroupId()));
            meshAdapter.getMeshController().updateGroup(a,group.getGroupId(),true);
        }
    }

    /**
     * 操作组
     * @param group
     */
    public void callSwitch(MeshGroup group) {

        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        if(group == null) {
            return;
        }
        // Uses the group id as the address and the group's own open flag as the requested state.
        meshAdapter.getMeshController().callSwitch(group.getGroupId(),group.isOpen());

    }

    /**
     * 打开掉电记忆
     * @param addr
     */
    public void switchPowerMemory(int addr,boolean open) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        
        meshAdapter.getMeshController().switchPowerMemory(addr,open);
    }
    
    /**
     * 设置物理点
     * @param addr
     * @param blod
     * @param line
     * @param point
     */
    public void setPoints(int addr,int blod,int line,int point) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        
        meshAdapter.getMeshController().setPoints(addr,blod,line,point);
    }
    
    /**
     * 获取物理点
     * @param addr
     */
    public void getPoints(int addr) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        
        meshAdapter.getMeshController().getPoints(addr);
    }

    /**
     * 更新设备名称
     * @param addr
     * @param name
     */
    public void updateName(int addr,String name) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        
        // Only the device is told; the local copy of the name is not updated here.
        meshAdapter.getMeshController().modifyDeviceName(addr,name);
    }

    /**
     * 从所有设备删除场景
     * @param sceneId
     */
    public void dellScene(int sceneId) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        
        // -1 is passed as the device argument, where delDeviceFromScene passes a device address.
        meshAdapter.getMeshController().delScene(-1,sceneId);
    }

    /**
     * 删除灯对应的场景
     * @param devId
     * @param sceneId
     */
    public void delDeviceFromScene(int devId,int sceneId) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }

        meshAdapter.getMeshController().delScene(devId,sceneId);
    }

    /**
     * 调用场景
     * @param sceneId
     */
    public void callScene(int sceneId) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        
        meshAdapter.getMeshController().callScene(-1,sceneId);
    }

    /**
     * addgroup for scene
     * @param sceneId
     * @param addrs
     */
    public void setScene(int sceneId,int ...addrs) {
        // Stores each device's current state under the scene id. The bytes sent are 1, the scene
        // id, the device data type, then that type's state fields. For type 2 with state 1 and
        // level 80 in scene 3, that gives {1, 3, 2, 1, 80}. Devices with any other data type are
        // skipped.
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        
        if(addrs == null) {
            return;
        }

        for(int addr : addrs) {
            // Each address is expected to be in deviceList.
            MeshDevice device = getMeshDevice(addr);
            byte[] params = null;

            switch (device.getDataType()) {

                case 1:{
                    params = new byte[]{
                            1,
                            (byte)sceneId,
                            (byte)device.getDataType(),
                            (byte)device.getState()};
                }
                break;

                case 2:{
                    params = new byte[]{
                            1,
                            (byte)sceneId,
                            (byte)device.getDataType(),
                            (byte)device.getState(),
                            (byte)device.getLevel()};
                }
                break;

                case 3:{
                    params = new byte[]{
                            1,
                            (byte)sceneId,
                            (byte)device.getDataType(),
                            (byte)device.getState(),
                            (byte)device.getLevel(),
                            (byte)device.getHue(),
                            (byte)device.getSat()};
                }
                break;

                case 4:{
                    params = new byte[]{
                            1,
                            (byte)sceneId,
                            (byte)device.getDataType(),
                            (byte)device.getState(),
                            (byte)device.getLevel(),
                            (byte)device.getCct()};
                }
                break;
                case 5:{
                    // Type 5 stores the mode id, then the 16-bit switch time low byte first, then
                    // the fade time; a switch time of 300 becomes 0x2C, 0x01.
                    params = new byte[]{
                            1,
                            (byte)sceneId,
                            (byte)device.getDataType(),
                            (byte)device.getModeId(),
                            (byte)(device.getSwitchTime()&0xff),
                            (byte)((device.getSwitchTime()>>8)&0xff),
                            (byte)device.getFaddTime()};
                }
                break;
            }

            if(params == null) {
                continue;
            }

            meshAdapter.getMeshController().addScene(addr,params);
        }

    }

    /*********************************tools****************************************/
    /**
     * 是否当前可控
     * @param addr
     * @return
     */
    public boolean isControl(int addr) {
       if( null == meshAdapter) {
            return false;
        }
        if( null == meshAdapter.getMeshController()) {
            return false;
        }

        if(meshAdapter.getMeshController().getMeshPeripheral() == null) {
            return false;
        }

        // True only for the device whose MAC equals that of the node the controller is connected
        // through.
        MeshDevice device = getMeshDevice(addr);
        return device != null &&
                LeArrays.equals(device.getAddr(),
                        meshAdapter.getMeshController().getMeshPeripheral().getMacBytes());
    }

    /**
     * 是否当前可控
     * @param mac
     * @return
     */
    public boolean isControl(byte[] mac) {

        if(mac == null) {
            return false;
        }

        if( null == meshAdapter) {
            return false;
        }
        if( null == meshAdapter.getMeshController()) {
            return false;
        }

        return LeArrays.equals(mac,
                meshAdapter.getMeshController().getMeshPeripheral().getMacBytes());
    }

    /**
     * 正常模式
     * @return
     */
    public boolean isNormal() {
        // Normal mode is the search mode started by startSearch, not the idle state.
        return instanceMode.get() == INSTANCE_MODE_SEARCHING;
    }

    /**
     * 是否在扫描
     * @return
     */
    public boolean isScaning() {
        return instanceMode.get() == INSTANCE_MODE_SCANING;
    }

    public MeshShare getMeshShare() {
        return meshShare;
    }


    public boolean isHighGrade() {
        if(getMeshShare() == null) {
            return false;
        }
        if( null == meshAdapter) {
            return false;
        }
        if( null == meshAdapter.getMeshController()) {
            return false;
        }
        return getMeshShare().isHighGrade();
    }

    /**
     * 直接删除设备,不踢出Mesh
     * @param addr
     */
    public void delDeviceNotKickOut(int addr) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }

        // getMeshDevice is read before the removal so that AppDb receives the stored record. No
        // kick-out command is sent.
        appDb.delMeshDevice(getMeshDevice(addr));
        deviceList.remove(addr);
        meshAdapter.startNotify();
    }

    /**
     * 踢出mesh外设
     * @param addr
     */
    public void delPeripheral(int addr) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }

        // Unlike callKitout, this leaves the type list and the group lists as they are.
        deviceList.remove(addr);
        meshAdapter.getMeshController().kickOut(addr);
        EventBus.getDefault().post(new EventGroup(EventAbs.EVENT.REFRESH,null));
    }

    /**
     * 发送心跳包
     * @param addr
     */
    public void sendHeart(int addr) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }

        meshAdapter.getMeshController().sendHeartBeat(addr);
    }

    /**
     * 获取报警器
     * @param addr
     * @param alarm
     */
    private void getAlarmById(int addr,int alarm) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        meshAdapter.getMeshController().getAlarmByAlarmId(addr,alarm);
    }

    /**
     * 添加报警
     * @param alarm
     */
    public void addAlarm(MeshAlarm alarm) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }

        if(alarm == null || alarm.getTagDevice() == null) {
            LeLogUtils.e("AppMesh添加定时失败，没有设备");
            return;
        }

        // Every local alarm of the device is dropped before the add command is sent.
        removeMeshAlarmDevice(alarm.getTagDevice().getShortAddr());
        meshAdapter.getMeshController().addAlarm(alarm.getTagDevice().getShortAddr(),alarm.getParams());
    }

    /**
     * 删除报警
     * @param alarm
     */
    public void delAlarm(MeshAlarm alarm,boolean isMulter) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }

        if(alarm == null) {
            return;
        }

        if(alarm.getTagDevice() == null) {
            return;
        }

        // With isMulter, every local alarm of the device is dropped; otherwise the local lists are
        // unchanged and only the device is told.
        if(isMulter) {
            removeMeshAlarmDevice(alarm.getTagDevice().getShortAddr());
        }
        meshAdapter.getMeshController().delAlarm(alarm.getTagDevice().getShortAddr(),alarm.getAlarmId());
    }

    /**
     * 清楚所有报警
     * @param addr
     */
    public void cleanAlarm(int addr) {
        if( null == meshAdapter) {
            return;
        }
        if( null == meshAdapter.getMeshController()) {
            return;
        }
        // The address is cut to its low byte, so 0x1A3 becomes 0xA3.
        meshAdapter.getMeshController().clearAlarm((byte)addr);
    }

    public void callTune(int addr,byte[] params){
        if (meshAdapter==null){
            return;
        }
        if (meshAdapter.getMeshController()==null){
            return;
        }
        meshAdapter.getMeshController().changeStatus(addr,params);
    }

    public void callTune2(int addr,byte [] params){
        if (meshAdapter==null){
            return;
        }
        if (meshAdapter.getMeshController()==null){
            return;
        }
        meshAdapter.getMeshController().changeStatus2(addr,params);
    }
}
