/*
 * Tracks LAN state in three concurrent maps and is reached as a single process-wide instance
 * through getInstance. A scan starts in scanWithConnectNewDevice, which registers the device, asks
 * the UDP server manager to connect it and acquires the advertiser. It ends in onClientConnected,
 * cancelNewDeviceConnected or clear, each of which removes the entry and releases the advertiser.
 * Which LAN client carries a device comes from the configured DeviceClientInterceptor, so a sub
 * device resolves to its gateway's client. Each session records its client tag, so
 * onClientDisconnected can drop every session a lost client carried; pairings are kept per mac and
 * survive clear.
 */
package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreConfig;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.java.models.xlink.DeviceHolder;
import cn.aldevia.sdk.core.java.mqtt.LocalMQTTClientManager;
import cn.aldevia.sdk.core.java.xlinkpro.XLinkUdpServerManager;
import cn.aldevia.sdk.core.util.Advertiser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The core's view of the devices on the LAN: which ones it scans for, which have a LAN client
 * connected, the pairing kept per mac and the local session kept per device.
 */
public class XLinkCoreDeviceManager {
    private static final String TAG = "XLinkCoreDeviceManager";

    /**
     * Device tag to the mac and pid being scanned for. Each entry stands for one Advertiser
     * acquire, which is released when the entry is removed, so the two must only change together.
     */
    private final Map<String, DeviceHolder> mScanning = new ConcurrentHashMap<>();
    /**
     * Keyed by macKey, so "a1b2" and "A1B2" name the same pairing.
     */
    private final Map<String, PairingSession> mPairings = new ConcurrentHashMap<>();
    /**
     * Keyed by device tag; each session keeps the tag of the LAN client it runs over, which is
     * what onClientDisconnected matches on.
     */
    private final Map<String, LocalSession> mSessions = new ConcurrentHashMap<>();

    /**
     * The JVM creates INSTANCE when LazyHolder is first used, so construction happens on the first
     * getInstance call and class initialisation makes it thread-safe.
     */
    private static class LazyHolder {
        private static final XLinkCoreDeviceManager INSTANCE = new XLinkCoreDeviceManager();
    }

    public static XLinkCoreDeviceManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    private XLinkCoreDeviceManager() {
    }

    /**
     * A null mac maps to "", so all null macs share one key; a fixed locale keeps the key
     * independent of the default locale.
     */
    private static String macKey(String mac) {
        return mac == null ? "" : mac.toUpperCase(Locale.US);
    }

    // ---- LAN clients -------------------------------------------------------------------

    /**
     * Scans the LAN for the device (or, for a device behind a gateway, waits for the gateway's
     * client) until its client connects or the scan is cancelled.
     */
    public void scanWithConnectNewDevice(String mac, String pid) {
        String devTag = DeviceHelper.generateDeviceTag(mac, pid);
        // If the carrying client is already up, listeners are told at once and no scan starts.
        if (isDeviceClientConnected(devTag)) {
            XLinkCoreSDK.getInstance().notifyDeviceClientConnected(devTag);
            return;
        }
        // Only a device that is its own client is scanned for; when the interceptor maps the tag
        // to another client, such as a gateway, this returns without scanning.
        if (!devTag.equals(XLinkCoreConfig.getInstance().getDeviceClientInterceptor().getClientDevTag(devTag))) {
            return;
        }
        // put replaces the holder, but only the call that finds no earlier entry starts the UDP
        // connect and acquires the advertiser, so repeated calls for one device acquire once.
        if (mScanning.put(devTag, new DeviceHolder().setMac(mac).setPid(pid)) == null) {
            XLog.d(TAG, "scan for " + devTag);
            XLinkUdpServerManager.getInstance().connectDevice(mac, pid);
            Advertiser.getInstance().acquire();
        }
    }

    /**
     * Does nothing when the device is not being scanned for.
     */
    public void cancelNewDeviceConnected(String mac, String pid) {
        stopScan(DeviceHelper.generateDeviceTag(mac, pid));
    }

    private void stopScan(String devTag) {
        // Only the caller whose remove returns the holder cancels and releases, so a cancel racing
        // with onClientConnected still releases the advertiser exactly once.
        DeviceHolder holder = mScanning.remove(devTag);
        if (holder != null) {
            XLinkUdpServerManager.getInstance().cancelConnectDevice(holder.getMac(), holder.getPid());
            Advertiser.getInstance().release();
        }
    }

    /**
     * Returns a copy, so the caller can iterate while scans start and stop.
     */
    public Collection<DeviceHolder> getScanningDevices() {
        return new ArrayList<>(mScanning.values());
    }

    public boolean isDeviceClientConnected(String devTag) {
        // Asks about the carrying client, so for a sub device this is true while its gateway's
        // client is connected.
        String clientTag = XLinkCoreConfig.getInstance().getDeviceClientInterceptor().getClientDevTag(devTag);
        return LocalMQTTClientManager.getInstance().isClientConnected(clientTag);
    }

    /**
     * Drops the device's session and, when the device is a LAN client itself, its connection.
     */
    public void disconnectDevice(String devTag) {
        // The session goes in every case; the connection closes only when the device is its own
        // client, so disconnecting a sub device leaves the gateway and its other sub devices
        // connected.
        deleteSession(devTag);
        String clientTag = XLinkCoreConfig.getInstance().getDeviceClientInterceptor().getClientDevTag(devTag);
        if (devTag.equals(clientTag)) {
            LocalMQTTClientManager.getInstance().disconnectClient(devTag);
        }
    }

    /**
     * Called by the local client manager once the device's LAN client is up.
     */
    public void onClientConnected(String devTag, String mac, String pid) {
        // The advertiser is released only when a scan was pending; a client that connects without
        // one releases nothing.
        if (mScanning.remove(devTag) != null) {
            Advertiser.getInstance().release();
        }
        // Called whether or not a scan was pending.
        XLinkUdpServerManager.getInstance().finishedDeviceConnected(mac, pid);
        XLinkCoreSDK.getInstance().notifyDeviceClientConnected(devTag);
    }

    /**
     * Called by the local client manager when a LAN client goes away; every session it carried
     * goes with it. With notify the SDK listeners hear of the device and those it carried.
     */
    public void onClientDisconnected(String clientTag, boolean notify) {
        List<String> lost = new ArrayList<>();
        // ConcurrentHashMap iterators allow removal while iterating, so matching sessions are
        // dropped in this one pass.
        Iterator<Map.Entry<String, LocalSession>> it = mSessions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, LocalSession> entry = it.next();
            if (clientTag.equals(entry.getValue().clientTag)) {
                it.remove();
                lost.add(entry.getKey());
            }
        }
        // Without notify the sessions are still removed, just silently.
        if (!notify) {
            return;
        }
        // The client's own tag is skipped here and notified once below, even if it had no session.
        // For gateway G carrying sessions G, S1 and S2, listeners hear S1, S2, then G.
        for (String devTag : lost) {
            if (!devTag.equals(clientTag)) {
                XLinkCoreSDK.getInstance().notifyDeviceClientDisconnected(devTag);
            }
        }
        XLinkCoreSDK.getInstance().notifyDeviceClientDisconnected(clientTag);
    }

    // ---- pairings ----------------------------------------------------------------------

    public void savePairingSession(String mac, short pairingId, byte[] pairingKey) {
        // Replaces any earlier pairing for the mac; the record holds the upper-case mac so the
        // JSON keys match the map keys.
        mPairings.put(macKey(mac), new PairingSession(macKey(mac), pairingId, pairingKey));
    }

    public PairingReadable getReadablePairingSession(String mac) {
        return mPairings.get(macKey(mac));
    }

    public void deletePairingSession(String mac) {
        mPairings.remove(macKey(mac));
    }

    /**
     * Every pairing as one JSON object: mac -&gt; {"id": pairing id, "key": hex key}.
     */
    public String generatePairInfoJson() {
        // Builds one entry per pairing, e.g. {"A1B2":{"id":"5","key":<hex of key>}}. On a
        // JSONException the loop stops, the error is logged, and the pairings added so far are
        // returned.
        JSONObject json = new JSONObject();
        try {
            for (PairingSession pairing : mPairings.values()) {
                JSONObject item = new JSONObject();
                pairing.getPairingInfoJson(item, "id", "key");
                json.put(pairing.mac, item);
            }
        } catch (JSONException e) {
            XLog.e(TAG, "pair info json: " + e);
        }
        return json.toString();
    }

    // ---- sessions ----------------------------------------------------------------------

    public void saveSession(String devTag, String clientTag, byte[] sessionId, byte[] sessionKey) {
        // The id is stored as lower-case hex whatever case bytesToHex gives, e.g. "0AFF" becomes
        // "0aff"; a new session replaces the device's earlier one.
        mSessions.put(devTag, new LocalSession(clientTag, ByteUtil.bytesToHex(sessionId).toLowerCase(Locale.US), sessionKey));
    }

    public SessionReadable getSession(String devTag) {
        // The null check is needed because ConcurrentHashMap.get(null) throws a
        // NullPointerException.
        return devTag == null ? null : mSessions.get(devTag);
    }

    /**
     * Tag of the LAN client the device's session runs over, null without a session.
     */
    public String getSessionClientTag(String devTag) {
        LocalSession session = devTag == null ? null : mSessions.get(devTag);
        return session == null ? null : session.clientTag;
    }

    public String findDevTagBySessionId(String sessionId) {
        // Linear search that returns the first match; a null sessionId matches nothing, since
        // equalsIgnoreCase(null) is false.
        for (Map.Entry<String, LocalSession> entry : mSessions.entrySet()) {
            if (entry.getValue().sessionId.equalsIgnoreCase(sessionId)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public void deleteSession(String devTag) {
        // The null check is needed because ConcurrentHashMap.remove(null) throws.
        if (devTag != null) {
            mSessions.remove(devTag);
        }
    }

    /**
     * Forgets the LAN state (scans and sessions); pairings stay, they outlive a stop.
     */
    public void clear() {
        // Walks a copy of the keys, because stopScan removes from mScanning; each scan gets its
        // UDP connect cancelled and its advertiser released.
        for (String devTag : new ArrayList<>(mScanning.keySet())) {
            stopScan(devTag);
        }
        // Sessions go without listener notices and without disconnecting any client.
        mSessions.clear();
    }

    /**
     * Holds the key array as passed, without a copy.
     */
    static final class PairingSession implements PairingReadable {
        final String mac;
        final short pairingId;
        final byte[] key;

        PairingSession(String mac, short pairingId, byte[] key) {
            this.mac = mac;
            this.pairingId = pairingId;
            this.key = key;
        }

        @Override
        public short getPairingId() {
            return pairingId;
        }

        @Override
        public byte[] getPairingSignature() {
            return key;
        }

        @Override
        public boolean isPairingSessionValid() {
            // A pairing counts only with a key of exactly 16 bytes; a null key or any other length
            // is reported as not paired.
            return key != null && key.length == 16;
        }

        @Override
        public void getPairingInfoJson(JSONObject json, String idKey, String keyKey) throws JSONException {
            // The short is written as signed decimal text, so a stored id with its top bit set,
            // such as (short) 0x8001, comes out as "-32767".
            json.put(idKey, String.valueOf(pairingId));
            json.put(keyKey, ByteUtil.bytesToHex(key));
        }
    }

    /**
     * The session id is the lower-case hex set in saveSession; clientTag names the LAN client the
     * session runs over.
     */
    static final class LocalSession implements SessionReadable {
        final String clientTag;
        final String sessionId;
        final byte[] sessionKey;

        LocalSession(String clientTag, String sessionId, byte[] sessionKey) {
            this.clientTag = clientTag;
            this.sessionId = sessionId;
            this.sessionKey = sessionKey;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public byte[] getDevSessionPubKey() {
            // Returns the sessionKey array given to saveSession.
            return sessionKey;
        }
    }
}
