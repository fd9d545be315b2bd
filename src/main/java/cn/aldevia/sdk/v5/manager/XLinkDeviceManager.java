/*
 * Keeps one process-wide registry of devices and drives each device's local and cloud connection
 * state from the connect policies that callers request. Public connect and disconnect calls add or
 * remove a policy on an XLinkInnerDevice and then re-run handleDeviceLocalStateChanged or
 * handleDeviceCloudStateChanged, which open or close sessions through XLinkCoreSDK and record the
 * resulting state with changInnerDevState. State changes, online/offline notices and
 * subscribed-device refreshes are queued and coalesced as delayed messages on one handler, and
 * HandleAction later delivers them to listeners or applies them to the registry. init must run
 * before any call that touches the interceptor or the handler, and deinit tears down listeners,
 * sessions and the registry.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.restful.XLinkRestfulEnum;
import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.data.Filterable;
import cn.aldevia.sdk.common.data.OnDataChangedListener;
import cn.aldevia.sdk.common.data.TraversalAction;
import cn.aldevia.sdk.common.handler.XHandlerable;
import cn.aldevia.sdk.common.handler.XLinkHandlerHelper;
import cn.aldevia.sdk.common.handler.XLooperable;
import cn.aldevia.sdk.common.handler.XMessageable;
import cn.aldevia.sdk.common.handler.XMsgHandleAction;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.java.mqtt.LocalEventListener;
import cn.aldevia.sdk.core.java.mqtt.LocalMQTTClientManager;
import cn.aldevia.sdk.core.java.xlinkpro.DeviceConnectedAction;
import cn.aldevia.sdk.core.java.xlinkpro.XLinkUdpServerManager;
import cn.aldevia.sdk.core.model.StateSource;
import cn.aldevia.sdk.core.model.XLinkCorePairingOpt;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListener;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.task.exception.CancellationException;
import cn.aldevia.sdk.v5.base.XLinkEnvironmentNotifyHelper;
import cn.aldevia.sdk.v5.listener.XLinkCloudListener;
import cn.aldevia.sdk.v5.listener.XLinkDataListener;
import cn.aldevia.sdk.v5.listener.XLinkDeviceStateListener;
import cn.aldevia.sdk.v5.listener.XLinkEnvironmentChangedListener;
import cn.aldevia.sdk.v5.model.EventNotify;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.http.XLinkGetDeviceListTask;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;
import cn.aldevia.sdk.v5.module.notify.EventNotifyHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Singleton reached through getInstance; the nested listener and handler classes reach their state
 * through that instance rather than through an outer reference.
 */
public class XLinkDeviceManager {

    private final static String tag = "XLinkDeviceManager";

    /**
     * Message ids for the handler set up in init; HandleAction switches on these, so each queued
     * message must use one of them to have any effect.
     */
    private static final int MSG_REFRESH_DEVICE_STATE = 101;
    private static final int MSG_NETWORK_CHANGED = 102;
    private static final int MSG_REFRESH_ONLINE_STATE = 103;
    private static final int MSG_DELETE_DEVICE = 104;
    static final int MSG_OPEN_CLOUD_SESSION = 203;
    static final int MSG_CLOSE_CLOUD_SESSION = 204;
    static final int MSG_RETRY_LOCAL_STATE = 300;

    /**
     * Delay used to debounce both online-state refreshes and network-change messages.
     */
    static final int REFRESH_DELAY_MS = 500;
    /**
     * Wait before a subscribed device without a pairing session retries its local connection while
     * the cloud is connected but the device's own cloud session is not.
     */
    static final int LOCAL_RETRY_DELAY_MS = 5000;
    /**
     * Batching window for online/offline notices: the first notice schedules a refresh this far
     * ahead and later ones join the same batch.
     */
    static final int PROP_CHANGE_DELAY_MS = 3000;
    /**
     * Window over which state changes for many devices are merged into one listener notification
     * pass.
     */
    static final int STATE_CHANGE_DELAY_MS = 80;

    /**
     * Bits of refreshFlags; fetchSubscribedDevices sets both while an HTTP device-list request is
     * in flight and every exit path clears both.
     */
    static final int FLAG_REFRESH_PENDING = 0x01;
    static final int FLAG_REFRESH_RUNNING = 0x02;

    /**
     * Handler obtained in init; null before init, so the methods that post messages check it and
     * do nothing when it is missing.
     */
    protected XHandlerable handlerable;

    private OnDataChangedListener<String, XDevice> dataChangedListener;

    private XLinkCloudListener cloudListener;
    private DeviceConnectedAction deviceConnectionAction;
    private LocalEventListener localEventListener;
    private XLinkCoreSDK.SimpleListener coreSdkListener;
    private XLinkEnvironmentChangedListener environmentListener;

    private XLinkDataListener dataListener;
    /**
     * At most one listener per device tag, filled by connectDeviceLocal and emptied by
     * disconnectDeviceLocal and removeDeviceFully.
     */
    private final Map<String, XLinkDeviceStateListener> deviceStateListenerMap = new ConcurrentHashMap<>();
    private final Set<XLinkDeviceStateListener> stateListeners = new CopyOnWriteArraySet<>();
    /**
     * Tags that DeviceConnectionActionImpl accepts for connection even when no managed device
     * exists for them.
     */
    private final Set<String> tempConnectDeviceTags = new CopyOnWriteArraySet<>();

    /**
     * Registry keyed by device tag; listeners registered on it see adds and removes, and the
     * manager's own listener reacts to them.
     */
    private final DeviceMap devices = new DeviceMap();

    /**
     * Latest online/offline notice per device id, written by enqueueDevicePropChange and drained
     * by applyPendingPropChanges; guarded by synchronizing on the map itself.
     */
    private final Map<Integer, EventNotifyHelper.DevicePropChangeNotify> pendingPropChangeNotifies = new HashMap<>(32);
    /**
     * Tags whose state changed since the last MSG_REFRESH_DEVICE_STATE pass; a set, so several
     * changes to one device in the window produce one notification.
     */
    private final Set<String> pendingStateChangedTags = new HashSet<>();

    /**
     * Handed out as-is by getTicketMap and cleared by deinit.
     */
    private Map<Integer, TicketInfo> ticketMap = new HashMap<>();


    /**
     * Created in init from the SDK config and released in deinit; local-state queries and local
     * session steps go through it.
     */
    protected DeviceManageInterceptor interceptor;

    /**
     * Bit set from FLAG_REFRESH_PENDING and FLAG_REFRESH_RUNNING.
     */
    private int refreshFlags = 0;

    /**
     * Holder idiom: INSTANCE is built the first time getInstance reads it.
     */
    private static class LazyHolder {
        private static final XLinkDeviceManager INSTANCE = new XLinkDeviceManager();
    }

    private XLinkDeviceManager() {

    }

    /**
     * 连接设备，使用远程控制
     */
    public synchronized void connectDeviceCloud(XDevice xDevice) {
        // A null device is ignored. For a known tag the passed data is merged into the stored
        // device, unlike connectDeviceLocal which keeps the stored one as it is.
        if (xDevice != null) {
            XLog.d(tag, "connectDeviceCloud: " + xDevice.getDeviceTag());
            XLinkInnerDevice xLinkDevice = getInnerDevice(xDevice.getDeviceTag());
            if (xLinkDevice == null) {
                xLinkDevice = new XLinkInnerDevice(xDevice);
                devices.put(xDevice.getDeviceTag(), xLinkDevice);
            } else {
                xLinkDevice.innerMergeXDevice(xDevice);
            }
            // Adding the cloud policy makes isRequestCloudConnection true, which
            // handleDeviceCloudStateChanged then acts on by opening a session when the cloud
            // connection is up.
            xLinkDevice.addConnectedPolicy(XLinkConnectPolicy.CLOUD_ONLY);
            handleDeviceCloudStateChanged(xLinkDevice.getDeviceTag());
        }
    }

    /**
     * 断开远程控制
     *
     * @param deviceTag 设备devTag
     */
    public synchronized boolean disconnectDeviceCloud(String deviceTag) {
        // Returns false only when the tag is not managed; otherwise the cloud policy is dropped
        // and handleDeviceCloudStateChanged closes the session if one is open.
        XLinkInnerDevice xLinkDevice = getInnerDevice(deviceTag);
        if (xLinkDevice != null) {
            xLinkDevice.removeConnectedPolicy(XLinkConnectPolicy.CLOUD_ONLY);
            XLog.d(tag, "disconnectDeviceCloud: " + deviceTag);
            handleDeviceCloudStateChanged(deviceTag);
            return true;
        }
        return false;
    }

    /**
     * 断开远程控制
     *
     * @param xDevice 设备
     */
    public synchronized boolean disconnectDeviceCloud(XDevice xDevice) {
        // Null-tolerant overload that delegates by tag.
        if (xDevice == null) {
            return false;
        }
        return disconnectDeviceCloud(xDevice.getDeviceTag());
    }

    public synchronized void init(XLooperable looperable) {
        // interceptor and handlerable must be set before the listeners below are registered,
        // because those listeners post messages and call into the interceptor.
        interceptor = XLinkSDK.getConfig().getInterpcetorProvider().createDeviceManageInterceptor();
        this.handlerable = XLinkHandlerHelper.getInstance().getHandlerable(looperable);
        // All queued messages from this manager are dispatched to HandleAction on this handler's
        // looper.
        this.handlerable.setXHandleMsgAction(new HandleAction());
        XLinkHandlerHelper.getInstance().prepareLooperable(handlerable, handlerable.getXLooper());
        this.dataChangedListener = new DeviceChangedListenerImpl();
        this.cloudListener = new CloudListenerImpl();
        this.deviceConnectionAction = new DeviceConnectionActionImpl();
        this.coreSdkListener = new LocalConnectStateImp();
        this.localEventListener = new LocalEventListenerImpl();
        // The environment listener keeps its own reference to the handler to post network-change
        // messages.
        this.environmentListener = new EnvironmentChangedImpl(handlerable);

        // Registering on the registry first means devices added later trigger an online-state
        // refresh through DeviceChangedListenerImpl.
        devices.registerDataChangedListener(dataChangedListener);
        XLinkCloudConnectionManager.getInstance().addCloudListener(cloudListener);
        XLinkUdpServerManager.getInstance().addDeviceConnectedAction(deviceConnectionAction);
        XLinkCoreSDK.getInstance().addCoreSDKListener(coreSdkListener);
        LocalMQTTClientManager.getInstance().addLocalEventListener(localEventListener);
        XLinkEnvironmentNotifyHelper.getInstance().addEnvironmentChangedListener(environmentListener);
    }

    /**
     * Order matters: listeners are detached before devices are torn down, so clearing the registry
     * does not reach DeviceChangedListenerImpl, and the interceptor is released last because
     * removeDeviceFully calls into it.
     */
    public synchronized void deinit() {
        XLog.d(tag, "cleaning XLinkDeviceManager...");
        /*
         * 首先清理和重置所有XLinkDeviceManager类成员变量
         */
        this.handlerable.releaseXHandler();
        XLinkEnvironmentNotifyHelper.getInstance().removeEnvironmentChangedListener(environmentListener);
        devices.unregisterDataChangedListener(dataChangedListener);
        XLinkCloudConnectionManager.getInstance().removeCloudListener(cloudListener);
        XLinkUdpServerManager.getInstance().removeDeviceConnectedAction(deviceConnectionAction);
        LocalMQTTClientManager.getInstance().removeLocalEventListener(localEventListener);
        XLinkCoreSDK.getInstance().removeCoreSDKListener(coreSdkListener);

        this.dataChangedListener = null;
        this.cloudListener = null;
        this.deviceConnectionAction = null;
        this.coreSdkListener = null;
        this.localEventListener = null;
        this.environmentListener = null;

        // Closes local and cloud sessions and deletes pairing and session data for each managed
        // device before the registry is emptied.
        disconnectAllDevices();
        devices.clear();
        ticketMap.clear();

        interceptor.release();
        interceptor = null;
    }

    /**
     * Lets outside observers hear registry adds, removes and changes alongside the manager's own
     * listener.
     */
    public void registerDataObserver(OnDataChangedListener<String, XDevice> observer) {
        devices.registerDataChangedListener(observer);
    }

    public void unregisterDataObserver(OnDataChangedListener<String, XDevice> observer) {
        devices.unregisterDataChangedListener(observer);
    }

    public boolean containsKey(String devTag) {
        return devices.containsKey(devTag);
    }

    public XDevice getDevice(String devTag) {
        return devices.get(devTag);
    }

    /**
     * Returns the tag of the passed device even if it was not managed; null only for a null
     * device.
     */
    public String removeDevice(XDevice device) {
        String devTag = null;
        if (device != null) {
            devTag = device.getDeviceTag();
            removeDeviceByDevTag(devTag);
        }
        return devTag;
    }

    /**
     * The device is disconnected and its sessions dropped at once, but it leaves the registry only
     * when MSG_DELETE_DEVICE runs 100 ms later; until then getDevice still finds it, with a NONE
     * policy. With no handler the entry is not removed.
     */
    public XDevice removeDeviceByDevTag(String devTag) {
        XLinkInnerDevice xDevice = getInnerDevice(devTag);
        if (xDevice != null) {
            removeDeviceFully(xDevice);
            if(handlerable != null) {
                XMessageable m = XLinkHandlerHelper.getInstance().getMessageable(MSG_DELETE_DEVICE, xDevice.getDeviceTag());
                handlerable.sendXMessageDelayed(m, 100);
            }
        }
        return xDevice;
    }

    /**
     * A null collection is ignored; each tag goes through removeDeviceByDevTag and unknown tags
     * are skipped.
     */
    public void removeDevices(Collection<String> devTags) {
        if (devTags != null) {
            for (String devTag :
                    devTags) {
                removeDeviceByDevTag(devTag);
            }
        }
    }

    /**
     * Empty or null tags are ignored and a repeated tag is stored once.
     */
    public void registerTempRequestConnectDevice(String deviceTag) {
        if (StringUtil.isEmpty(deviceTag)) {
            return;
        }
        if (!tempConnectDeviceTags.contains(deviceTag)) {
            tempConnectDeviceTags.add(deviceTag);
        }
    }

    public void unregisterTempRequestConnectDevice(String deviceTag) {
        if (StringUtil.isEmpty(deviceTag)) {
            return;
        }
        if (tempConnectDeviceTags.contains(deviceTag)) {
            tempConnectDeviceTags.remove(deviceTag);
        }
    }

    /**
     * Uses the interceptor without a null check, so it needs init; the device passed may be null
     * when the tag is unknown.
     */
    public XDevice.State getDeviceLocalState(String deviceTag) {
        XLinkInnerDevice device = getInnerDevice(deviceTag);
        return interceptor.interceptDeviceLocalState(device);
    }

    public XDevice.State getDeviceCloudState(String deviceTag) {
        XLinkInnerDevice device = getInnerDevice(deviceTag);
        return interceptor.interceptDeviceCloudState(device);
    }

    /**
     * Combines the two states with CONNECTED ranking above CONNECTING above DISCONNECTED; for
     * example local CONNECTING and cloud DISCONNECTED give CONNECTING, and local CONNECTING with
     * cloud CONNECTED gives CONNECTED.
     */
    public XDevice.State getDeviceConnectedState(String deviceTag) {
        XDevice.State localState = getDeviceLocalState(deviceTag);
        XDevice.State cloudState = getDeviceCloudState(deviceTag);
        if (localState == XDevice.State.CONNECTED || cloudState == XDevice.State.CONNECTED) {
            return XDevice.State.CONNECTED;
        }
        if (localState == XDevice.State.CONNECTING || cloudState == XDevice.State.CONNECTING) {
            return XDevice.State.CONNECTING;
        }
        return XDevice.State.DISCONNECTED;
    }

    public boolean isDeviceConnected(String deviceTag) {
        return getDeviceConnectedState(deviceTag) == XDevice.State.CONNECTED;
    }

    public boolean isDeviceCloudConnected(String deviceTag) {
        return getDeviceCloudState(deviceTag) == XDevice.State.CONNECTED;
    }

    public boolean isDeviceLocalConnected(String deviceTag) {
        return getDeviceLocalState(deviceTag) == XDevice.State.CONNECTED;
    }

    /**
     * Returns null for an empty tag, an unknown tag, or an entry that is not an XLinkInnerDevice;
     * the last case is logged as an error.
     */
    protected XLinkInnerDevice getInnerDevice(String deviceTag) {
        XLinkInnerDevice device = null;
        if (!StringUtil.isEmpty(deviceTag)) {
            XDevice xDevice = devices.get(deviceTag);
            if (xDevice != null) {
                if (xDevice instanceof XLinkInnerDevice) {
                    device = (XLinkInnerDevice) xDevice;
                } else {
                    XLog.e(tag, "try get device:" + deviceTag + ",but get a wrong type device:" + xDevice.getClass());
                }
            }
        }
        return device;
    }

    @Deprecated
    public XDevice getDeviceFromMacAddress(final String macAddress){
        XDevice device = null;
        if(macAddress != null){
            device = devices.filterFirstValueByValue(new Filterable<XDevice>() {
                @Override
                public boolean isMatch(XDevice device) {
                    boolean result = false;
                    if (device != null && macAddress.equals(device.getMacAddress())) {
                        result = true;
                    }
                    return result;
                }
            }) ;
        }
        return device;
    }

    /**
     * Returned as XDevice; null when no inner device has this id.
     */
    public XDevice getDeviceFromDeviceId(final int deviceId){

        XLinkInnerDevice device = findInnerDeviceById(deviceId);
        return device;
    }

    /**
     * Linear scan for the first entry with a matching id; an entry with that id that is not an
     * XLinkInnerDevice yields null.
     */
    private XLinkInnerDevice findInnerDeviceById(final int id) {
        XDevice device = devices.filterFirstValueByValue(new Filterable<XDevice>() {
            @Override
            public boolean isMatch(XDevice device) {
                boolean result = false;
                if (device != null && device.getDeviceId() == id) {
                    result = true;
                }
                return result;
            }
        });
        if (device != null && XLinkInnerDevice.class.isInstance(device)) {
            return (XLinkInnerDevice) device;
        }
        return null;
    }

    public void setDataListener(XLinkDataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Null and already-added listeners are ignored; the copy-on-write set lets notification loops
     * iterate while listeners are added or removed.
     */
    public void addDeviceStateListener(XLinkDeviceStateListener deviceStateListener) {
        if (deviceStateListener != null
                && !stateListeners.contains(deviceStateListener)) {
            stateListeners.add(deviceStateListener);
        }
    }

    /**
     * Returns the manager's own map, so changes by callers are seen here and are wiped by deinit.
     */
    public Map<Integer, TicketInfo> getTicketMap() {
        return ticketMap;
    }

    /**
     * Removing a listener not present, or null, does nothing.
     */
    public void removeDeviceStateListener(XLinkDeviceStateListener deviceStateListener) {
        if (deviceStateListener != null
                && stateListeners.contains(deviceStateListener)) {
            stateListeners.remove(deviceStateListener);
        }
    }

    /**
     * An already managed device is reused without merging the passed data. The listener, if any,
     * hears this device's state changes until it is disconnected locally or removed.
     */
    public synchronized void connectDeviceLocal(XDevice device, XLinkDeviceStateListener deviceStateListener) {
        if (device != null) {
            XLog.d(tag, "connectDeviceLocal: " + device.getDeviceTag());
            String devTag = device.getDeviceTag();
            XLinkInnerDevice xLinkDevice = getInnerDevice(devTag);
            if (xLinkDevice == null) {
                xLinkDevice = new XLinkInnerDevice(device);
                devices.put(devTag, xLinkDevice);
            }
            // A later call for the same tag with a new listener replaces the earlier one; passing
            // null keeps any listener already registered.
            if (deviceStateListener != null) {
                deviceStateListenerMap.put(devTag, deviceStateListener);
            }
            xLinkDevice.addConnectedPolicy(XLinkConnectPolicy.LOCAL_ONLY);
            handleDeviceLocalStateChanged(devTag);
        }
    }

    /**
     * Only re-evaluates the local state of a known tag; it adds no policy, so a device without the
     * local policy is moved toward DISCONNECTED by tryConnectLocal.
     */
    public synchronized void connectDeviceLocal(String deviceTag) {
        handleDeviceLocalStateChanged(deviceTag);
    }

    /**
     * Each call posts its own message, so repeated calls within the delay lead to repeated
     * re-evaluations.
     */
    protected void retryHandleLocalStateChangedLater(String deviceTag, int delay) {
        if (handlerable != null) {
            XMessageable m = XLinkHandlerHelper.getInstance().getMessageable(MSG_RETRY_LOCAL_STATE, deviceTag);
            handlerable.sendXMessageDelayed(m, delay);
        }
    }

    /**
     * The state is set to DISCONNECTED only if it is not already, which avoids a redundant
     * notification, while the core connection is dropped in every case.
     */
    protected void disconnectDeviceLocalAndWaitingReconnect(XLinkInnerDevice xLinkDevice) {
        XLog.d(tag, "disconnectDeviceLocal: " + xLinkDevice.getDeviceTag());
        if (xLinkDevice.getLocalState() != XDevice.State.DISCONNECTED) {
            changInnerDevState(xLinkDevice, XDevice.State.DISCONNECTED, StateSource.LOCAL);
        }
        XLinkCoreDeviceManager.getInstance().disconnectDevice(xLinkDevice.getDeviceTag());

        interceptor.disconnectedDevice(xLinkDevice.getDeviceTag());
        // If the local policy is still set the core manager is asked to scan and reconnect by MAC
        // and product id; otherwise any pending reconnect for that pair is cancelled. This is why
        // removeDeviceFully sets the NONE policy before calling here.
        if (xLinkDevice.isRequestLocalConnection()) {
            XLinkCoreDeviceManager.getInstance()
                    .scanWithConnectNewDevice(xLinkDevice.getMacAddress(), xLinkDevice.getProductId());
        } else {
            XLinkCoreDeviceManager.getInstance()
                    .cancelNewDeviceConnected(xLinkDevice.getMacAddress(), xLinkDevice.getProductId());
        }
    }

    /**
     * Returns false for an unknown tag. When the interceptor claims local connection for this tag
     * it decides everything and its result is returned; otherwise the built-in flow in
     * tryConnectLocal runs.
     */
    protected boolean handleDeviceLocalStateChanged(String deviceTag) {
        XLinkInnerDevice devRef = getInnerDevice(deviceTag);
        if (devRef != null) {
            if (interceptor.interceptLocalConnection(deviceTag)) {
                return interceptor.handleDeviceLocalStateChanged(devRef);
            } else {
                return tryConnectLocal(devRef);
            }
        }
        return false;
    }

    /**
     * Returns true only when a session open or close was started; recording a CONNECTED state for
     * an already connected session returns false.
     */
    protected boolean handleDeviceCloudStateChanged(String deviceTag) {
        XLinkInnerDevice device = getInnerDevice(deviceTag);
        if (device != null) {
            if (device.isRequestCloudConnection()) {
                // A session that is neither opened nor CONNECTING is opened only while the cloud
                // connection manager is connected; otherwise nothing is retried here, and the
                // CONNECTED notice in CloudListenerImpl later triggers a refresh that re-runs this
                // check.
                if (!device.isCloudSessionOpened() && device.getCloudSessionState() != XDevice.State.CONNECTING) {
                    //还没开启连接
                    if (XLinkCloudConnectionManager.getInstance().isCloudConnected()) {
                        XLog.d(tag, deviceTag + " try open cloud session");
                        openCloudSession(device);
                        return true;
                    }
                    XLog.d(tag, deviceTag + " need open cloud session but CM not connected");
                } else if (device.isCloudConnected()) {
                    changInnerDevState(device, XDevice.State.CONNECTED, StateSource.CLOUD);
                }
            } else if (device.isCloudSessionOpened()) {
                closeCloudSession(device);
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the local policy and the per-device listener before disconnecting, so
     * disconnectDeviceLocalAndWaitingReconnect cancels instead of rescanning and the listener does
     * not hear the resulting DISCONNECTED state.
     */
    public synchronized boolean disconnectDeviceLocal(String deviceTag) {
        XLinkInnerDevice xLinkDevice = getInnerDevice(deviceTag);
        if (xLinkDevice != null) {
            xLinkDevice.removeConnectedPolicy(XLinkConnectPolicy.LOCAL_ONLY);
            XLog.d(tag, "disconnectDeviceLocal: " + deviceTag);
            deviceStateListenerMap.remove(deviceTag);
            disconnectDeviceLocalAndWaitingReconnect(xLinkDevice);
            return true;
        }
        return false;
    }

    public synchronized boolean disconnectDeviceLocal(XDevice xDevice) {
        if (xDevice == null) {
            return false;
        }
        return disconnectDeviceLocal(xDevice.getDeviceTag());
    }

    /**
     * Debounced: any queued refresh is replaced and the new one runs after 500 ms. A non-empty
     * list is applied directly; a null or empty list leads to a full fetch over HTTP.
     */
    public void refreshAllDeviceOnlineState(List<DeviceApi.SubscribeDevicesResponse.Device> deviceList) {
        if(handlerable == null){
            return;
        }
        if (deviceList != null && deviceList.size() > 0) {
            XMessageable m = XLinkHandlerHelper.getInstance().getMessageable(MSG_REFRESH_ONLINE_STATE, deviceList);
            handlerable.removeXMessages(MSG_REFRESH_ONLINE_STATE);
            handlerable.sendXMessageDelayed(m, REFRESH_DELAY_MS);
        } else {
            XMessageable m = XLinkHandlerHelper.getInstance().getMessageable(MSG_REFRESH_ONLINE_STATE);
            handlerable.removeXMessages(MSG_REFRESH_ONLINE_STATE);
            handlerable.sendXMessageDelayed(m, REFRESH_DELAY_MS);
        }
    }

    /**
     * Returns true when a connection or close step was started or a retry path was chosen, false
     * otherwise.
     */
    private boolean tryConnectLocal(XLinkInnerDevice devRef) {
        String tag = devRef.getDeviceTag();
        // Without a core client connection for the tag, the device is first marked disconnected
        // and, when the local policy is set, a scan-and-connect is requested; the session steps
        // below need that client.
        if (!XLinkCoreDeviceManager.getInstance().isDeviceClientConnected(devRef.getDeviceTag())) {
            XLog.d(XLinkDeviceManager.tag, "device has not client connected and try scan device to connect handle:" + tag);
            disconnectDeviceLocalAndWaitingReconnect(devRef);
            return false;
        } else if (devRef.isRequestLocalConnection()) {
            // Nothing is started while the device is already locally connected or CONNECTING,
            // which keeps repeated calls from opening a second session.
            if (!devRef.isLocalConnected() && devRef.getLocalState() != XDevice.State.CONNECTING) {//还没开启本地连接
                XLog.d(XLinkDeviceManager.tag, "device begin local connection:" + tag);
                // A valid pairing session for the MAC lets the interceptor open the local session
                // directly, without fetching a ticket from the cloud.
                if (DeviceHelper.isPairingSessionValid(devRef.getDeviceHolder().getMacAddress())) {
                    //如果存在session则不需要ticket直接open session
                    XLog.d(XLinkDeviceManager.tag, "device using exist pairing info for opening session");
                    changInnerDevState(devRef, XDevice.State.CONNECTING, StateSource.LOCAL);
                    interceptor.localOpenSession(devRef);
                    return true;
                } else {
                    // Pairing session不存在
                    if (devRef.getDeviceHolder().getSubscriptionSource()
                            > XLinkRestfulEnum.SubscribeSource.UNKNOWN.ordinal()) {
                        //是订阅设备
                        if (!devRef.isCloudConnected()) {
                            if (XLinkCloudConnectionManager.getInstance().isCloudConnected()) {
                                XLog.d(XLinkDeviceManager.tag, "device without ticket and waiting cloud connected by delay "
                                        + LOCAL_RETRY_DELAY_MS);
                                retryHandleLocalStateChangedLater(tag, LOCAL_RETRY_DELAY_MS);
                            } else {
                                XLog.d(XLinkDeviceManager.tag, "device without ticket and CM disconnect,don't repeat delay try local connect");
                            }
                        } else {
                            //订阅设备，通过get ticket开启session
                            XLog.d(XLinkDeviceManager.tag, "device was subscribed and try get ticket from cloud");
                            changInnerDevState(devRef, XDevice.State.CONNECTING, StateSource.LOCAL);
                            interceptor.localGetCloudTicket(devRef);
                        }
                        return true;
                    } else {
                        //非订阅设备,非法状态
                        XLog.d(XLinkDeviceManager.tag, "unknown condition for local connection, disconnected device:" + tag);
                        // A device with neither a pairing session nor a subscription cannot start
                        // a local session, so it is only marked DISCONNECTED and false is
                        // returned.
                        changInnerDevState(devRef, XDevice.State.DISCONNECTED, StateSource.LOCAL);
                    }
                }
            } else {
                XLog.d(XLinkDeviceManager.tag, "unhandle device local connection with localState=" + devRef.getLocalState()
                        + ",session opened=" + DeviceHelper.isSessionValid(tag));
            }
        } else {
            // Without the local policy the state becomes DISCONNECTED either way, but the
            // reconnect is cancelled and the session closed only if it was connected before, since
            // reading isLocalConnected after changing the state would miss that.
            boolean wasLocalConnected = devRef.isLocalConnected();
            changInnerDevState(devRef, XDevice.State.DISCONNECTED, StateSource.LOCAL);
            if (wasLocalConnected) {
                XLinkCoreDeviceManager.getInstance()
                        .cancelNewDeviceConnected(devRef.getMacAddress(), devRef.getProductId());
                interceptor.localCloseSession(devRef);
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores null notices, ids of zero or below, and calls before init. A later notice for the
     * same id overwrites the earlier one, so online followed by offline within the window applies
     * only offline.
     */
    private void enqueueDevicePropChange(EventNotifyHelper.DevicePropChangeNotify notify) {
        if (notify == null || notify.device_id <= 0) {
            return;
        }
        if (handlerable == null) {
            return;
        }
        synchronized (pendingPropChangeNotifies) {
            pendingPropChangeNotifies.put(notify.device_id, notify);
        }
        // Only the first notice in a window schedules a refresh 3000 ms ahead; a refresh already
        // queued, for example a 500 ms one, is reused and picks up this notice too.
        if (!handlerable.hasXMessage(MSG_REFRESH_ONLINE_STATE)) {
            XMessageable m = XLinkHandlerHelper.getInstance().getMessageable(MSG_REFRESH_ONLINE_STATE);
            handlerable.sendXMessageDelayed(m, PROP_CHANGE_DELAY_MS);
        }
    }

    /**
     * Builds an online or offline notice from the device's current cloud connection and queues it.
     * A device with id 0 cannot be matched by id, so a full refresh of all subscribed devices is
     * requested instead.
     */
    protected void refreshSingleDeviceOnlineState(String devTag) {
        XLinkInnerDevice xLinkDevice = getInnerDevice(devTag);
        if (xLinkDevice == null) {
            return;
        }
        if (xLinkDevice.getDeviceId() != 0) {
            EventNotifyHelper.DevicePropChangeNotify notify = new EventNotifyHelper.DevicePropChangeNotify();
            notify.device_id = xLinkDevice.getDeviceId();
            if (xLinkDevice.isCloudConnected()) {
                notify.type = "online";
            } else {
                notify.type = "offline";
            }
            XLog.d(tag, "device online state refreshing " + devTag);
            enqueueDevicePropChange(notify);
        } else {
            refreshAllDeviceOnlineState(null);
        }
    }

    /**
     * Requests datapoint metadata once per distinct product id, and only for products without a
     * cached template; for three devices sharing one product id with no template, one request is
     * made and the listener may be called once per request.
     */
    public synchronized void syncDataPointInfo(List<XDevice> devices, TaskListener<List<XLinkDataPoint>> listener) {
        Set<String> pds = new HashSet<>();
        for (XDevice dev :
                devices) {
            if (!pds.contains(dev.getProductId())) {
                pds.add(dev.getProductId());
            } else {
                continue;
            }
            if (!XLinkDataPointManager.getInstance().hasTemplate(dev.getProductId())) {
                XLinkDataPointManager.getInstance().getDataPointMetaInfo(dev.getProductId(), listener);
            }
        }
    }

    /**
     * Callers only add the tag to the pending set; listeners hear about it when
     * MSG_REFRESH_DEVICE_STATE runs, at most 80 ms later.
     */
    protected void notifyDeviceStateChangedBySendMsg(String deviceTag) {
        synchronized (pendingStateChangedTags) {
            pendingStateChangedTags.add(deviceTag);
        }
        scheduleDeviceStateRefresh();
    }


    /**
     * At most one refresh message is queued, so tags added while it waits are delivered by that
     * same pass. Without a handler the tags stay pending.
     */
    private void scheduleDeviceStateRefresh() {
        if (handlerable != null && !handlerable.hasXMessage(MSG_REFRESH_DEVICE_STATE)) {
            XLog.d(tag, "refresh device state msg not exit and send state changed msg");
            XMessageable m = XLinkHandlerHelper.getInstance().getMessageable(MSG_REFRESH_DEVICE_STATE);
            handlerable.sendXMessageDelayed(m, STATE_CHANGE_DELAY_MS);
        } else {
            XLog.d(tag, "refresh device state msg exit and do nothing");
        }

    }

    /**
     * The per-device listener is told first, then every global listener; both receive the device's
     * combined connection state at the time of dispatch, not at the time of the change.
     */
    private void notifyDeviceStateListeners(XLinkInnerDevice devRef) {
        XLinkDeviceStateListener deviceListener = deviceStateListenerMap.get(devRef.getDeviceTag());
        if (deviceListener != null) {
            deviceListener.onDeviceStateChanged(devRef, devRef.getConnectionState());
        }
        if (stateListeners.size() == 0) {
            return;
        }
        XLog.d(tag, "device state changed: device = " + devRef.getDeviceTag() + devRef.getStateDesc());
        Set<XLinkDeviceStateListener> stateListenerSet = stateListeners;
        for (XLinkDeviceStateListener listener :
                stateListenerSet) {
            listener.onDeviceStateChanged(devRef, devRef.getConnectionState());
        }

    }

    /**
     * In the shown code these only record the cloud state as CONNECTED or DISCONNECTED; no ping is
     * scheduled.
     */
    protected synchronized void scheduleDeviceCloudOnlinePing(XLinkInnerDevice device) {
        markCloudOnline(device);
    }

    protected synchronized void unscheduleDeviceCloudOnlinePing(XLinkInnerDevice device) {
        markCloudOffline(device);
    }


    /**
     * Skips the update when already CONNECTED, so listeners are not notified for an unchanged
     * state.
     */
    private void markCloudOnline(XLinkInnerDevice device) {
        if (device.getCloudState() != XDevice.State.CONNECTED) {
            XLog.d(tag, "onPingDeviceSuccess: " + device.getDeviceTag() + ",update device cloud online state: CONNECTED");
            changInnerDevState(device, XDevice.State.CONNECTED, StateSource.CLOUD);
        }
    }

    private void markCloudOffline(XLinkInnerDevice device) {
        if (device.getCloudState() != XDevice.State.DISCONNECTED) {
            XLog.d(tag, "onPingDeviceFail: " + device.getDeviceTag() + ",update device cloud online state: DISCONNECTED");
            changInnerDevState(device, XDevice.State.DISCONNECTED, StateSource.CLOUD);
        }
    }

    /**
     * Returns Integer.MIN_VALUE when the device is locally connected and Integer.MAX_VALUE when it
     * is not or is unknown.
     */
    public int getLocalRTT(String devTag) {
        XLinkInnerDevice device = getInnerDevice(devTag);
        if (device != null && device.isLocalConnected()) {
            return Integer.MIN_VALUE;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Delegates to the cloud connection manager; the value does not depend on any device.
     */
    public int getCloudRTT() {
        return XLinkCloudConnectionManager.getInstance().getCloudRTT();
    }

    /**
     * Null state or source does nothing. CLOUD writes the cloud session state; LOCAL writes the
     * local state and tells the interceptor about a connect before storing it. A notification is
     * queued even when the state did not change.
     */
    protected void changInnerDevState(XLinkInnerDevice devRef, XDevice.State state, StateSource source) {
        if (state == null || source == null) {
            return;
        }
        if (source == StateSource.CLOUD) {
            devRef.setCloudSessionState(state);
        } else if (source == StateSource.LOCAL) {
            if(state == XDevice.State.CONNECTED) {
                interceptor.connectedDevice(devRef.getDeviceTag());
            }
            devRef.setLocalState(state);
        }
        notifyDeviceStateChangedBySendMsg(devRef.getDeviceTag());
    }

    /**
     * Order matters: the listener goes first, the NONE policy makes the local teardown cancel
     * rather than rescan, then the cloud session is closed and stored pairing and session data are
     * deleted.
     */
    private void removeDeviceFully(XLinkInnerDevice device) {
        XLog.d(tag, "disconnect device and remove all device status:" + device.getDeviceTag());
        deviceStateListenerMap.remove(device.getDeviceTag());
        device.changedConnectedPolicy(XLinkConnectPolicy.NONE);
        disconnectDeviceLocalAndWaitingReconnect(device);
        closeCloudSession(device);
        XLinkCoreDeviceManager.getInstance().deletePairingSession(device.getMacAddress());
        XLinkCoreDeviceManager.getInstance().deleteSession(device.getDeviceTag());
    }

    /**
     * Used by deinit; entries of other types are skipped, and the registry itself is emptied
     * afterwards by the caller.
     */
    private void disconnectAllDevices() {
        devices.traverseAllMap(new TraversalAction<String, XDevice>() {
            @Override
            public boolean doAction(String key, XDevice value) {
                if (XLinkInnerDevice.class.isInstance(value)) {
                    removeDeviceFully((XLinkInnerDevice) value);
                }
                return false;
            }
        });
    }

    /**
     * Runs under the map's lock. Notices whose device id is no longer found are dropped; a type
     * other than online or offline leaves the flag as it was but still queues a state
     * notification.
     */
    private void applyPendingPropChanges() {
        synchronized (pendingPropChangeNotifies) {
            if (pendingPropChangeNotifies.size() > 0) {
                XLinkDeviceManager deviceManager = XLinkDeviceManager.getInstance();
                for (EventNotifyHelper.DevicePropChangeNotify notify :
                        pendingPropChangeNotifies.values()) {
                    XLinkInnerDevice device = deviceManager.findInnerDeviceById(notify.device_id);
                    if (device != null) {
                        if (notify.type.equals("online")) {
                            device.setIsOnline(true);
                        } else if (notify.type.equals("offline")) {
                            device.setIsOnline(false);
                        }
                        deviceManager.notifyDeviceStateChangedBySendMsg(device.getDeviceTag());
                    }
                }
                // Clearing after the loop empties the batch even when some ids matched no device.
                pendingPropChangeNotifies.clear();
            }
        }

    }

    /**
     * Applies a subscribed-device list: each entry is found by the tag built from its MAC and
     * product id and merged into the stored device, and unknown entries are logged and skipped.
     */
    private void applySubscribedDeviceList(List<DeviceApi.SubscribeDevicesResponse.Device> deviceList) {
        if (deviceList == null) {
            return;
        }
        XLog.d(tag, "MSG_REFRESH_DEVICE_ONLINE_STATE refresh complete, device size =  " + deviceList.size());
        XLinkDeviceManager deviceManager = XLinkDeviceManager.getInstance();
        for (DeviceApi.SubscribeDevicesResponse.Device device :
                deviceList) {
            String devTag = DeviceHelper.generateDeviceTag(device.mac, device.productId);
            XLinkInnerDevice xLinkDevice = deviceManager.getInnerDevice(devTag);
            if (xLinkDevice != null) {
                // A queued notice for this id is discarded so the list's online flag is not
                // overwritten by applyPendingPropChanges below.
                synchronized (pendingPropChangeNotifies) {
                    pendingPropChangeNotifies.remove(xLinkDevice.getDeviceId());
                }
                DeviceHelper.mergeSubscribedDevice(xLinkDevice, device);
                xLinkDevice.setIsOnline(device.isOnline);
                // A device whose cloud session is not opened goes through
                // handleDeviceCloudStateChanged, which may open it; an opened one only gets a
                // state notification.
                if (!xLinkDevice.isCloudSessionOpened()) {
                    XLog.d(tag, devTag + " device cloud session not opened and try open, device online state:" + xLinkDevice.getCloudSessionState());
                    deviceManager.handleDeviceCloudStateChanged(devTag);
                } else {
                    deviceManager.notifyDeviceStateChangedBySendMsg(devTag);
                }
            } else {
                XLog.w(tag, "MSG_REFRESH_DEVICE_ONLINE_STATE refreshing unknwon device: " + devTag);
            }
        }
        // Notices for devices missing from the list are still applied after the list.
        applyPendingPropChanges();
    }

    /**
     * Starts one HTTP fetch of the subscribed devices; while one is running, further calls are
     * dropped, and the queued notices wait for the running fetch to apply them.
     */
    private void fetchSubscribedDevices() {
        if ((refreshFlags & FLAG_REFRESH_RUNNING) > 0) {
            XLog.d(tag, "refresh device state is doing and ignore this request");
            return;
        }
        refreshFlags |= FLAG_REFRESH_PENDING;
        refreshFlags |= FLAG_REFRESH_RUNNING;

        XLinkGetDeviceListTask task = XLinkGetDeviceListTask.newBuilder()
                .setListener(new TaskListenerAdapter<DeviceApi.SubscribeDevicesResponse>() {
                    @Override
                    public void onError(Task<DeviceApi.SubscribeDevicesResponse> task, Throwable error) {
                        XLog.d(tag, "MSG_REFRESH_DEVICE_ONLINE_STATE refresh fail: " + error);
                        // On any failure except cancellation the queued notices are applied
                        // anyway, so online changes are not held back by a failed fetch; after a
                        // cancellation they stay queued for the next refresh.
                        if (!(error instanceof CancellationException)) {
                            XLinkDeviceManager.getInstance().applyPendingPropChanges();
                        }
                        refreshFlags &= ~FLAG_REFRESH_RUNNING;
                        refreshFlags &= ~FLAG_REFRESH_PENDING;

                    }

                    @Override
                    public void onComplete(Task<DeviceApi.SubscribeDevicesResponse> task, DeviceApi.SubscribeDevicesResponse response) {
                        // applySubscribedDeviceList also applies the queued notices, so both
                        // completion paths drain them.
                        XLinkDeviceManager.getInstance().applySubscribedDeviceList(response.list);
                        refreshFlags &= ~FLAG_REFRESH_RUNNING;
                        refreshFlags &= ~FLAG_REFRESH_PENDING;
                    }
                }).build();
        // The task only starts when the SDK is started; otherwise the flags above are cleared again.
        if (XLinkSDK.isStarted()) {
            XLinkSDK.startTask(task);
        } else {
            refreshFlags &= ~FLAG_REFRESH_RUNNING;
            refreshFlags &= ~FLAG_REFRESH_PENDING;
        }
    }

    /**
     * Static, so it reaches the manager only through getInstance; returns true for every message
     * id, known or not.
     */
    private static class HandleAction implements XMsgHandleAction {
        @Override
        public boolean handleMessage(XHandlerable handlerable, XMessageable xMessageable) {
            switch (xMessageable.getMsgId()) {
                case MSG_REFRESH_DEVICE_STATE:
                    // Locks the pending set while iterating and clearing it, so tags added by
                    // other threads wait and land in the next pass instead of being lost between
                    // the loop and clear.
                    synchronized (XLinkDeviceManager.getInstance().pendingStateChangedTags) {
                        for (String devTag :
                                XLinkDeviceManager.getInstance().pendingStateChangedTags) {
                            XLinkInnerDevice device = XLinkDeviceManager.getInstance().getInnerDevice(devTag);
                            if (device != null) {
                                XLinkDeviceManager.getInstance().notifyDeviceStateListeners(device);
                            }
                        }
                        XLinkDeviceManager.getInstance().pendingStateChangedTags.clear();
                    }
                    break;
                case MSG_NETWORK_CHANGED:
                    // Only an Integer payload is used; the last network type posted within the 500
                    // ms debounce window decides between the Wi-Fi reconnect and disconnect paths.
                    if (xMessageable.getObj() != null && (xMessageable.getObj() instanceof Integer)) {
                        int networkType = (int) xMessageable.getObj();
                        boolean wifiAvailableState = XLinkEnvironmentNotifyHelper.getInstance().isWifiAvailable(networkType);
                        XLog.d(tag, "wifiAvailableState : " + wifiAvailableState);
                        if (wifiAvailableState) {
                            XLinkDeviceManager.getInstance().reconnectOnWifi();
                        } else {
                            XLinkDeviceManager.getInstance().disconnectOnNoWifi();
                        }
                    }
                    break;
                case MSG_REFRESH_ONLINE_STATE:
                    // Removes any other queued refresh so one fetch or list application serves all
                    // requests that piled up.
                    handlerable.removeXMessages(MSG_REFRESH_ONLINE_STATE);
                    Object obj = xMessageable.getObj();
                    if (obj == null) {
                        XLog.d(tag, "refresh all devices' online-state by http");
                        XLinkDeviceManager.getInstance().fetchSubscribedDevices();
                    } else if (obj instanceof List
                            && CommonUtil.getCollectionValueType(obj) == DeviceApi.SubscribeDevicesResponse.Device.class) {
                        XLog.d(tag, "device online state changed and from subscribed device list,needn't request subscribed device again");
                        XLinkDeviceManager.getInstance()
                                .applySubscribedDeviceList((List<DeviceApi.SubscribeDevicesResponse.Device>) obj);
                    }
                    break;
                case MSG_DELETE_DEVICE:
                    // Second half of removeDeviceByDevTag: the entry leaves the registry here,
                    // which fires onDataRemove on the registry listeners.
                    XLinkDeviceManager.getInstance().devices.remove((String) xMessageable.getObj());
                    break;
                // Re-runs the local state check scheduled by retryHandleLocalStateChangedLater; an
                // unknown tag by then does nothing.
                case MSG_RETRY_LOCAL_STATE:
                    String devTag = (String) xMessageable.getObj();
                    XLinkDeviceManager.getInstance().handleDeviceLocalStateChanged(devTag);
                    break;
                // The device is looked up again by tag, so a device removed since the message was
                // posted is skipped.
                case MSG_OPEN_CLOUD_SESSION:
                    String deviceTag = (String) xMessageable.getObj();
                    XLinkInnerDevice device = XLinkDeviceManager.getInstance().getInnerDevice(deviceTag);
                    if (device != null) {
                        XLinkDeviceManager.getInstance().openCloudSession(device);
                    }
                    break;
                case MSG_CLOSE_CLOUD_SESSION:
                    String devTag2 = (String) xMessageable.getObj();
                    XLinkInnerDevice device2 = XLinkDeviceManager.getInstance().getInnerDevice(devTag2);
                    if (device2 != null) {
                        XLinkDeviceManager.getInstance().closeCloudSession(device2);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Lets the UDP server decide whether an announcing device should be connected: only when the
     * tag is managed or temp-registered and no core client is connected for it yet.
     */
    private static class DeviceConnectionActionImpl implements DeviceConnectedAction {

        @Override
        public boolean isNeedConnectDevice(String macAddr, String productId) {
            String devTag = DeviceHelper.generateDeviceTag(macAddr, productId);
            boolean result = false;
            XLinkInnerDevice localDevice = getInstance().getInnerDevice(devTag);
            boolean tempConnection = getInstance().tempConnectDeviceTags.contains(devTag);
            boolean clientConnected = XLinkCoreDeviceManager.getInstance().isDeviceClientConnected(devTag);
            if ((localDevice != null || tempConnection) && !clientConnected) {
                result = true;
            }
            XLog.d(tag, devTag + " isNeedConnectDevice with innerDev=" + (localDevice != null) +
                    ",tempDeviceConnection=" + tempConnection + ",clientConnected=" + clientConnected
                    + ",isNeedConnect=" + result);
            return result;
        }
    }

    /**
     * Mirrors the account-level cloud connection onto devices and turns event notifications into
     * device updates.
     */
    private static class CloudListenerImpl implements XLinkCloudListener {
        @Override
        public void onCloudStateChanged(CloudConnectionState connectionState) {
            XLog.d(tag, "onCloudStateChanged: " + connectionState);
            switch (connectionState) {
                // Losing the cloud link closes every device's cloud session, which also marks each
                // cloud state DISCONNECTED.
                case DISCONNECTED: {
                    XLinkDeviceManager.getInstance().devices.traverseAllMap(new TraversalAction<String, XDevice>() {
                        @Override
                        public boolean doAction(String k, XDevice v) {
                            if (XLinkInnerDevice.class.isInstance(v)) {
                                XLinkDeviceManager.getInstance().closeCloudSession((XLinkInnerDevice) v);
                            }
                            return false;
                        }
                    });
                }
                break;
                // Reconnecting triggers a full fetch of subscribed devices, whose application
                // reopens cloud sessions for devices that still request them.
                case CONNECTED: {
                    XLinkDeviceManager.getInstance().refreshAllDeviceOnlineState(null);
                }
                break;
                default:
                    break;
            }
        }

        @Override
        public void onEventNotify(EventNotify notify) {
            // Messages of type 5 are parsed as device property-change notices; online and offline
            // go through the batching queue, while info and prop changes go at once to the global
            // listeners as INFO or PROPERTY events.
            if (notify.messageType == 5) {
                final EventNotifyHelper.DevicePropChangeNotify pcNotify
                        = EventNotifyHelper.parseDevicePropChangeNotify(notify.payload);
                if (pcNotify != null) {
                    XLog.d(tag, "onEventNotify: " + pcNotify);
                    if (pcNotify.type.equals("online") || pcNotify.type.equals("offline")) {
                        getInstance().enqueueDevicePropChange(pcNotify);
                    } else if (pcNotify.type.equals("info") || pcNotify.type.equals("prop")) {
                        final XDevice.Event eventType = pcNotify.type.equals("info") ? XDevice.Event.INFO :
                                XDevice.Event.PROPERTY;
                        getInstance().devices
                                .traverseFilterMap(new TraversalAction<String, XDevice>() {
                                    @Override
                                    public boolean doAction(String k, XDevice v) {
                                        // The callback returns true for the entry whose id matches
                                        // the notice and false for the others.
                                        if (v.getDeviceId() == pcNotify.device_id) {
                                            if (getInstance().stateListeners.size() != 0) {
                                                Set<XLinkDeviceStateListener> deviceStateListeners
                                                        = getInstance().stateListeners;
                                                for (XLinkDeviceStateListener listener :
                                                        deviceStateListeners) {
                                                    listener.onDeviceChanged(v, eventType);
                                                }
                                            }
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                    }
                }
            } else if (notify.messageType == 6) {
                final EventNotifyHelper.SubscriptionChangeNotify subNotify
                        = EventNotifyHelper.parseSubscriptionChangeNotify(notify.payload);
                if (subNotify != null) {
                    XLog.d(tag, "onEventNotify: " + subNotify);
                    getInstance().devices.traverseFilterMap(new TraversalAction<String, XDevice>() {
                        @Override
                        public boolean doAction(String k, XDevice v) {
                            if (v.getDeviceId() == subNotify.device_id) {
                                if (subNotify.sub == 0) {
                                    XLog.d(tag, "device " + v.getDeviceTag() + " was unsubscribed, now remove it");
                                    getInstance().removeDevice(v);
                                } else if (subNotify.sub == 1) {
                                    getInstance().refreshSingleDeviceOnlineState(v.getDeviceTag());
                                }
                                if (getInstance().stateListeners.size() != 0) {
                                    XDevice.Event eventType = subNotify.sub == 0 ? XDevice.Event.UNSUBSCRIBE :
                                            XDevice.Event.SUBSCRIBE;
                                    Set<XLinkDeviceStateListener> deviceStateListeners = getInstance().stateListeners;
                                    for (XLinkDeviceStateListener listener :
                                            deviceStateListeners) {
                                        listener.onDeviceChanged(v, eventType);
                                    }
                                }
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Inner, not static, so it uses this manager's interceptor directly; it keeps the interceptor
     * and online state in step with registry adds and removes.
     */
    private class DeviceChangedListenerImpl implements OnDataChangedListener<String, XDevice> {

        /**
         * Every newly added device gets an online-state refresh, either a synthetic notice or a
         * full fetch when it has no id yet.
         */
        @Override
        public void onDataAdd(String deviceTag, XDevice xDevice) {
            refreshSingleDeviceOnlineState(deviceTag);

        }

        /**
         * Fires from the delayed MSG_DELETE_DEVICE removal and from other registry removals, not
         * from deinit's clear, because this listener is unregistered first.
         */
        @Override
        public void onDataRemove(String deviceTag, XDevice xDevice) {
            interceptor.removeDevice(deviceTag);
        }

        @Override
        public void onDataChanged(String key, XDevice xDevice) {

        }

        @Override
        public void onDataBatchAdd(Collection<Map.Entry<String, XDevice>> collection) {
            for (Map.Entry<String, XDevice> entry : collection) {
                refreshSingleDeviceOnlineState(entry.getKey());
            }
        }

        @Override
        public void onDataBatchRemove(Collection<Map.Entry<String, XDevice>> collection) {
            for (Map.Entry<String, XDevice> entry : collection) {
                interceptor.removeDevice(entry.getKey());
            }
        }
    }

    /**
     * For each managed tag it re-runs handleDeviceCloudStateChanged, which opens cloud sessions
     * that are requested but not yet opened and closes ones that are no longer requested.
     */
    private void reconnectOnWifi() {
        XLog.d(tag, "network wifi available and changed 2 WIFI,reconnect local devices:" + devices.size());
        devices.traverseAllMap(new TraversalAction<String, XDevice>() {
            @Override
            public boolean doAction(String k, XDevice v) {
                XLinkDeviceManager.getInstance().handleDeviceCloudStateChanged(k);
                return false;
            }
        });
    }

    /**
     * Drops the local connection of every inner device; devices that still hold the local policy
     * are scanned for and reconnected by the core manager.
     */
    private void disconnectOnNoWifi() {
        XLog.d(tag, "network wifi unavailable and changed NO WIFI");
        devices.traverseAllMap(new TraversalAction<String, XDevice>() {
            @Override
            public boolean doAction(String k, XDevice v) {
                if (XLinkInnerDevice.class.isInstance(v)) {
                    XLinkDeviceManager.getInstance().disconnectDeviceLocalAndWaitingReconnect((XLinkInnerDevice) v);
                }
                return false;
            }
        });
    }

    /**
     * Turns network changes into MSG_NETWORK_CHANGED messages, replacing any queued one so only
     * the latest type is acted on after 500 ms.
     */
    private static class EnvironmentChangedImpl implements XLinkEnvironmentChangedListener {
        XHandlerable handlerable;

        public EnvironmentChangedImpl(XHandlerable x) {
            handlerable = x;
        }

        @Override
        public void onNetworkChanged(int networkType) {
            if (handlerable != null) {
                XMessageable xMessageable = XLinkHandlerHelper.getInstance().getMessageable(MSG_NETWORK_CHANGED, networkType);
                handlerable.removeXMessages(MSG_NETWORK_CHANGED);
                handlerable.sendXMessageDelayed(xMessageable, REFRESH_DELAY_MS);
            }
        }
    }

    /**
     * Returns at once when the cloud policy is missing or a session is already opened. A device
     * with id 0 is logged and left in its current state, with no retry scheduled here.
     */
    private void openCloudSession(XLinkInnerDevice device) {
        if (!device.isRequestCloudConnection() || device.isCloudSessionOpened()) {
            return;
        }
        String devTag = device.getDeviceTag();
        if (device.getDeviceId() == 0) {
            XLog.e(tag, "device request connect cloud but id is invalid:" + devTag);
            return;
        }
        // CONNECTING is recorded before the call so handleDeviceCloudStateChanged will not start a
        // second open while this one runs.
        if (device.getCloudSessionState() != XDevice.State.CONNECTING) {
            getInstance().changInnerDevState(device, XDevice.State.CONNECTING, StateSource.CLOUD);
        }
        // The callback object is created once per device and reused, with its tag refreshed on
        // each open.
        if (device.mCloudOpenCallback == null) {
            device.mCloudOpenCallback = new CloudOpenSessionCallback();
        }
        device.mCloudOpenCallback.setDevTag(devTag);
        XLog.d(tag, "start open cloud session for device:" + devTag);
        XLinkCoreSDK.getInstance().openSessionCloud(device.getDeviceHolder(), device.mCloudOpenCallback);
    }

    /**
     * Runs whether or not a session is open: the cloud state becomes DISCONNECTED first, notifying
     * listeners if it changed, then the core close is requested.
     */
    protected void closeCloudSession(XLinkInnerDevice device) {
        String devTag = device.getDeviceTag();
        XLog.d(tag, "close cloud session DIRECTLY and changed to " +
                "DISCONNECTED:" + devTag);

        getInstance().unscheduleDeviceCloudOnlinePing(device);
        if (device.mCloudCloseCallback == null) {
            device.mCloudCloseCallback = new CloudCloseSessionCallback();
        }
        device.mCloudCloseCallback.setDevTag(devTag);
        XLog.d(tag, "start close cloud session for device:" + devTag);
        XLinkCoreSDK.getInstance().closeSessionCloud(device.getDeviceHolder(), device.mCloudCloseCallback);
    }

    /**
     * Requests a pairing ticket through the device's cloud session using a per-device callback
     * created once and reused; an unknown tag does nothing.
     */
    private void requestCloudTicket(String deviceTag) {
        XLinkInnerDevice device = getInnerDevice(deviceTag);
        if (device != null) {
            if (device.mTicketCallback == null) {
                device.mTicketCallback = new GetTicketCloudCallback();
            }
            device.mTicketCallback.setDevTag(deviceTag);
            XLog.d(tag, "start cloud get ticket for device:" + deviceTag);
            XLinkCoreSDK.getInstance().getTicketCloud(device.getDeviceHolder(), device.mTicketCallback);
        }
    }

    /**
     * The stored ticket, if any, is sent in the pairing options; without one, null options are
     * passed.
     */
    private void startPairing(String deviceTag) {
        XLinkInnerDevice device = getInnerDevice(deviceTag);
        if (device != null) {
            XLinkCorePairingOpt pairingOpt = null;
            if (device.mTicketForPairing != null) {
                pairingOpt = new XLinkCorePairingOpt();
                pairingOpt.setTicket(device.mTicketForPairing);
            }
            if (device.mPairingCallback == null) {
                device.mPairingCallback = new PairDeviceCallback();
            }
            device.mPairingCallback.setDevTag(deviceTag);
            XLog.d(tag, "start pairing for device:" + deviceTag);
            XLinkCoreSDK.getInstance().pairDevice(device.getDeviceHolder(), pairingOpt, device.mPairingCallback);
        }
    }

    /**
     * Opens the local session with a per-device callback that is created once and retagged on each
     * call; unknown tags are ignored.
     */
    private void openLocalSession(String deviceTag) {
        XLinkInnerDevice device = getInnerDevice(deviceTag);
        if (device != null) {
            if (device.mOpenCallback == null) {
                device.mOpenCallback = new LocalOpenSessionCallback();
            }
            device.mOpenCallback.setDevTag(deviceTag);
            XLog.d(tag, "start open local session for device:" + deviceTag);
            XLinkCoreSDK.getInstance().openSessionLocal(device.getDeviceHolder(), device.mOpenCallback);
        }
    }

    /**
     * Mirrors openLocalSession for closing, using its own reusable per-device callback.
     */
    private void closeLocalSession(String deviceTag) {
        XLinkInnerDevice device = getInnerDevice(deviceTag);
        if (device != null) {
            if (device.mCloseCallback == null) {
                device.mCloseCallback = new LocalCloseSessionCallback();
            }
            device.mCloseCallback.setDevTag(deviceTag);
            XLog.d(tag, "start close local session for device:" + deviceTag);
            XLinkCoreSDK.getInstance().closeSessionLocal(device.getDeviceHolder(), device.mCloseCallback);
        }
    }

    /**
     * The same instance is returned to every caller, including the static nested classes.
     */
    public static XLinkDeviceManager getInstance() {
        return LazyHolder.INSTANCE;
    }
}
