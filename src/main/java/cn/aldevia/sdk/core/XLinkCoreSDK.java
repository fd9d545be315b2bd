/*
 * Holds one process-wide core that starts and stops the LAN services as a unit and forwards each
 * cloud or local device operation to the matching MQTT client manager. start and stop are
 * serialized on the instance and guarded by mStarted, so repeated calls do nothing. start brings
 * up the UDP server, then the MQTT manager, then the advertiser. stop halts the advertiser, clears
 * known devices and local sessions, then stops MQTT and UDP in reverse of start order. Listeners
 * of device LAN clients live in a copy-on-write set and hear connects and disconnects through the
 * two notify methods.
 */
package cn.aldevia.sdk.core;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.java.models.xlink.DeviceHolder;
import cn.aldevia.sdk.core.java.mqtt.CloudMQTTClientManager;
import cn.aldevia.sdk.core.java.mqtt.LocalMQTTClientManager;
import cn.aldevia.sdk.core.java.mqtt.XLinkMqttManager;
import cn.aldevia.sdk.core.java.xlinkpro.XLinkUdpServerManager;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreOpenLocalSessionResult;
import cn.aldevia.sdk.core.model.XLinkCorePairingOpt;
import cn.aldevia.sdk.core.model.XLinkCorePairingResult;
import cn.aldevia.sdk.core.util.XLinkAdvertiser;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The core: started and stopped with the settings of XLinkCoreConfig, it runs the LAN side (the
 * discovery on UDP, the local endpoint, the local MQTT sessions) and opens and closes the cloud
 * and local sessions of devices, whose packets the MQTT client managers carry. The cloud
 * connection itself is started by XLinkCloudConnectionManager through CloudMQTTClientManager.
 */
public class XLinkCoreSDK {
    private static final String TAG = "XLinkCoreSDK";

    /**
     * Outcome of one core operation, called once, on a thread of the core.
     */
    public interface Callback<T> {
        void onSuccess(T data);

        void onFail(XLinkCoreException exception);
    }

    /**
     * Hears the LAN client of a device come and go.
     */
    public interface SimpleListener {
        void onDeviceClientConnected(String devTag);

        void onDeviceClientDisconnected(String devTag);
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds INSTANCE, only on the
     * first getInstance call, and class initialization runs once even under concurrent first
     * calls.
     */
    private static class LazyHolder {
        private static final XLinkCoreSDK INSTANCE = new XLinkCoreSDK();
    }

    public static XLinkCoreSDK getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Copy-on-write set: the notify loops iterate a snapshot, so a listener may add or remove
     * listeners from inside a callback without disturbing the loop; adding the same listener twice
     * keeps one entry.
     */
    private final Set<SimpleListener> mListeners = new CopyOnWriteArraySet<>();
    /**
     * Written only under the instance lock in start and stop, but volatile so isStarted and
     * broadcastAdvertisement, which read it without the lock, see the latest value.
     */
    private volatile boolean mStarted;

    private XLinkCoreSDK() {
    }

    public synchronized void start() {
        if (mStarted) {
            return;
        }
        XLog.d(TAG, "start");
        // Set before the managers start, so a broadcastAdvertisement arriving while start is still
        // running already sees true.
        mStarted = true;
        XLinkUdpServerManager.getInstance().start();
        XLinkMqttManager.getInstance().start();
        XLinkAdvertiser.getInstance().startBroadcast();
    }

    public synchronized void stop() {
        if (!mStarted) {
            return;
        }
        XLog.d(TAG, "stop");
        // Cleared first, so broadcastAdvertisement returns false from here on while the rest shuts
        // down.
        mStarted = false;
        XLinkAdvertiser.getInstance().stopBroadcast();
        XLinkCoreDeviceManager.getInstance().clear();
        LocalMQTTClientManager.getInstance().disconnectAll();
        XLinkMqttManager.getInstance().stop();
        XLinkUdpServerManager.getInstance().stop();
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void addCoreSDKListener(SimpleListener listener) {
        // A null listener is ignored rather than stored.
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void removeCoreSDKListener(SimpleListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    public void notifyDeviceClientConnected(String devTag) {
        // Each listener runs synchronously on the caller's thread; an exception thrown by one ends
        // the loop before the remaining listeners are told.
        for (SimpleListener listener : mListeners) {
            listener.onDeviceClientConnected(devTag);
        }
    }

    public void notifyDeviceClientDisconnected(String devTag) {
        for (SimpleListener listener : mListeners) {
            listener.onDeviceClientDisconnected(devTag);
        }
    }

    /**
     * Sends one scan for every device the core waits for, between the advertiser's regular
     * rounds. False while stopped, which ends the speed-up.
     */
    public boolean broadcastAdvertisement() {
        if (!mStarted) {
            return false;
        }
        // One broadcastScan per waiting device, with its getMac and getPid values; an empty list
        // sends nothing but still returns true.
        for (DeviceHolder holder : XLinkCoreDeviceManager.getInstance().getScanningDevices()) {
            XLinkUdpServerManager.getInstance().broadcastScan(holder.getMac(), holder.getPid());
        }
        return true;
    }

    // ---- cloud -------------------------------------------------------------------------

    public void openSessionCloud(XLinkCoreDevice device, Callback<XLinkCoreDevice> callback) {
        // Cloud calls go straight to CloudMQTTClientManager with no started check; the callback is
        // handed over as is.
        CloudMQTTClientManager.getInstance().openSession(device, callback);
    }

    public void closeSessionCloud(XLinkCoreDevice device, Callback<XLinkCoreDevice> callback) {
        CloudMQTTClientManager.getInstance().closeSession(device, callback);
    }

    public void getTicketCloud(XLinkCoreDevice device, Callback<byte[]> callback) {
        CloudMQTTClientManager.getInstance().getTicket(device, callback);
    }

    public void setDataPointCloud(XLinkCoreDevice device, List<XLinkCoreDataPoint> dataPoints, Callback<XLinkCoreDevice> callback) {
        CloudMQTTClientManager.getInstance().setDataPoints(device, dataPoints, callback);
    }

    public void probeDataPointCloud(XLinkCoreDevice device, Callback<List<XLinkCoreDataPoint>> callback) {
        CloudMQTTClientManager.getInstance().probe(device, callback);
    }

    // ---- local -------------------------------------------------------------------------

    public void pairDevice(XLinkCoreDevice device, XLinkCorePairingOpt opt, Callback<XLinkCorePairingResult> callback) {
        // Local calls go straight to LocalMQTTClientManager, again with no started check.
        LocalMQTTClientManager.getInstance().pair(device, opt, callback);
    }

    public void openSessionLocal(XLinkCoreDevice device, Callback<XLinkCoreOpenLocalSessionResult> callback) {
        LocalMQTTClientManager.getInstance().openSession(device, callback);
    }

    public void closeSessionLocal(XLinkCoreDevice device, Callback<XLinkCoreOpenLocalSessionResult> callback) {
        LocalMQTTClientManager.getInstance().closeSession(device, callback);
    }

    public void setDataPointLocal(XLinkCoreDevice device, List<XLinkCoreDataPoint> dataPoints, Callback<XLinkCoreDevice> callback) {
        LocalMQTTClientManager.getInstance().setDataPoints(device, dataPoints, callback);
    }

    public void probeDataPointLocal(XLinkCoreDevice device, Callback<List<XLinkCoreDataPoint>> callback) {
        LocalMQTTClientManager.getInstance().probe(device, callback);
    }
}
