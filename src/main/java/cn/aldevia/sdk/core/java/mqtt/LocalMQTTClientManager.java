/*
 * Keeps one MQTT connection per LAN client, keyed by the device tag built from its mac and pid,
 * and runs request and answer exchanges over those connections. Each request gets a msgId, is
 * registered in PendingRequests before it is published, and ends when completeRequest is called
 * with the same msgId or when the publish or the connection fails. Pairing is two steps (pairing
 * handshake, then pairing), and opening a session is a handshake followed by subscribing the
 * session topics; Step chains these, so one final callback receives the outcome. Every incoming
 * message is offered to the configured LocalDataInterceptors in order, and data points reported on
 * a session reach the registered DeviceDataPointsListeners through dispatchDataPoints.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreConfig;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.java.PacketManager;
import cn.aldevia.sdk.core.java.ParseManager;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.inner.PairingReadable;
import cn.aldevia.sdk.core.java.inner.SessionReadable;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.java.local.XLinkCoreLocalDataInterceptor;
import cn.aldevia.sdk.core.java.model.gateway.HandshakeDeviceResponse;
import cn.aldevia.sdk.core.java.model.local.PairingHandshakeRequestPacket;
import cn.aldevia.sdk.core.java.model.local.SessionHandshakeAuthPacket;
import cn.aldevia.sdk.core.java.model.local.SessionHandshakeRequestPacket;
import cn.aldevia.sdk.core.java.model.local.SetRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.HandshakeDeviceResponsePacketParser;
import cn.aldevia.sdk.core.java.model.parse.local.PairingHandshakeRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.local.SessionHandshakeRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.local.SetRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.models.tlv.TlvProbe;
import cn.aldevia.sdk.core.java.models.tlv.TlvProbeResult;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreOpenLocalSessionResult;
import cn.aldevia.sdk.core.model.XLinkCorePairingOpt;
import cn.aldevia.sdk.core.model.XLinkCorePairingResult;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.crypto.Cipher;

/**
 * The local sessions: one MQTT connection per LAN client (a device or gateway found on the LAN,
 * to its broker at the configured local port), and over it the pairing, the session handshake,
 * the data points and the gateway requests of the devices it carries. Topics and payloads are
 * those of ProtocolConstant and XLinkCoreLocalDataInterceptor.
 */
public class LocalMQTTClientManager {
    private static final String TAG = "LocalMQTTClientManager";
    /**
     * Passed as connectTimeout in the option of every local connect.
     */
    private static final int CONNECT_TIMEOUT_S = 10;

    /**
     * The instance is created once, on the first getInstance call, by the JVM's initialization of
     * this holder class.
     */
    private static class LazyHolder {
        private static final LocalMQTTClientManager INSTANCE = new LocalMQTTClientManager();
    }

    public static LocalMQTTClientManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * The record of one LAN connection. connected becomes true only in the connect onSuccess, and
     * only while this record is still the registered one, so a registered record can still be
     * connecting. It is volatile because connection callbacks write it and callers of
     * isClientConnected and connectedClient read it.
     */
    private static final class LocalClient {
        final String devTag;
        final String mac;
        final String pid;
        final String ip;
        final MqttClientInterface mqtt;
        volatile boolean connected;

        LocalClient(String devTag, String mac, String pid, String ip, MqttClientInterface mqtt) {
            this.devTag = devTag;
            this.mac = mac;
            this.pid = pid;
            this.ip = ip;
            this.mqtt = mqtt;
        }
    }

    /**
     * A record is registered from just after init until the connection fails, is lost or is
     * closed. Registered does not mean connected.
     */
    private final Map<String, LocalClient> mClients = new ConcurrentHashMap<>();
    /**
     * A copy-on-write set, so dispatchDataPoints iterates over a snapshot and listeners can add or
     * remove themselves during a dispatch. Adding the same listener twice keeps one entry.
     */
    private final Set<LocalEventListener> mListeners = new CopyOnWriteArraySet<>();
    /**
     * Callbacks of requests that were published and are waiting for an answer, keyed by msgId.
     */
    private final PendingRequests mRequests = new PendingRequests();

    private LocalMQTTClientManager() {
    }

    /**
     * Null listeners are ignored here and in removeLocalEventListener.
     */
    public void addLocalEventListener(LocalEventListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void removeLocalEventListener(LocalEventListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    // ---- LAN clients -------------------------------------------------------------------

    public boolean isClientConnected(String clientTag) {
        // False for a null or unknown tag, and also for a client that is registered but still
        // connecting.
        LocalClient client = clientTag == null ? null : mClients.get(clientTag);
        return client != null && client.connected;
    }

    /**
     * Connects to the broker of the device that answered from ip. A connection to the same
     * address that is up or under way is kept.
     */
    public void connectClient(String ip, String mac, String pid) {
        // The same device found at a new ip gets the same tag, so its old connection is closed and
        // replaced below.
        final String devTag = DeviceHelper.generateDeviceTag(mac, pid);
        LocalClient old = mClients.get(devTag);
        // Returns whether the old connection is up or still connecting. Failed and lost
        // connections remove themselves from mClients, so a registered record is always one of
        // those two.
        if (old != null && old.ip.equals(ip)) {
            return;
        }
        if (old != null) {
            // The old client's owner is told it disconnected, with the flag that says the
            // disconnect was asked for.
            disconnectClient(devTag);
        }
        XLinkCoreConfig config = XLinkCoreConfig.getInstance();
        String url = "tcp://" + ip + ":" + config.getLocalBrokerPort();
        // Every connect uses a new client object, so a record is never reused after it is closed.
        final MqttClientInterface mqtt = new PahoMqttClient();
        final LocalClient client = new LocalClient(devTag, mac, pid, ip, mqtt);
        try {
            mqtt.init(url, config.getClientInfoInterceptor().getClientId(config.getUserIdText()),
                    new MqttClientInterface.ClientCallback() {
                        @Override
                        public void onConnectionLost(Throwable cause) {
                            XLog.d(TAG, "local client lost: " + devTag + " " + cause);
                            // remove(key, value) succeeds only while this exact record is
                            // registered. A late loss on a connection that was already replaced or
                            // closed therefore neither removes the newer record nor reports a
                            // disconnect; true marks the disconnect as not asked for.
                            if (mClients.remove(devTag, client)) {
                                client.connected = false;
                                mqtt.deinit();
                                XLinkCoreDeviceManager.getInstance().onClientDisconnected(devTag, true);
                            }
                        }

                        @Override
                        public void onRecvPublish(int messageId, String topic, byte[] payload) {
                            // Every message is tagged with the tag of the connection it arrived
                            // on.
                            dispatchMessage(devTag, topic, payload);
                        }
                    });
        } catch (Exception e) {
            // A failed init leaves nothing registered and calls no callback; the caller sees only
            // this log line.
            XLog.e(TAG, "local client init failed for " + url + ": " + e);
            return;
        }
        // The record is registered before connecting, so a repeated connectClient for the same ip
        // returns early while the connect is pending, and the callbacks can check identity against
        // mClients.
        mClients.put(devTag, client);
        MqttClientInterface.ConnectOption option = new MqttClientInterface.ConnectOption();
        option.username = config.getUserIdText();
        // The local broker gets the user id as username and an empty password.
        option.password = "";
        option.keepAlive = ProtocolConstant.MQTT_DEFAULT_KEEP_ALIVE;
        option.connectTimeout = CONNECT_TIMEOUT_S;
        XLog.d(TAG, "connect local client " + devTag + " at " + url);
        mqtt.connect(option, new MqttClientInterface.ConnectCallback() {
            @Override
            public void onSuccess() {
                // If the record was replaced or removed before the connect finished, it is neither
                // marked connected nor reported.
                if (mClients.get(devTag) != client) {
                    return;
                }
                client.connected = true;
                XLinkCoreDeviceManager.getInstance().onClientConnected(devTag, client.mac, client.pid);
            }

            @Override
            public void onFailure(int returnCode) {
                failed("refused: " + returnCode);
            }

            @Override
            public void onFailure(Throwable throwable) {
                failed(String.valueOf(throwable));
            }

            // Both failure overloads end here. Nothing is reported to the device manager because
            // onClientConnected was never called for this record; deinit runs only if this record
            // was still registered.
            private void failed(String why) {
                XLog.e(TAG, "local client " + devTag + " failed to connect: " + why);
                if (mClients.remove(devTag, client)) {
                    mqtt.deinit();
                }
            }
        });
    }

    /**
     * Closes the client's connection; the sessions it carried are dropped without notice, as the
     * caller asked for it.
     */
    public void disconnectClient(String clientTag) {
        // The record is removed before disconnecting, so a connection-lost callback for it finds
        // it gone and does not report a second disconnect.
        LocalClient client = clientTag == null ? null : mClients.remove(clientTag);
        if (client != null) {
            client.connected = false;
            client.mqtt.disconnect();
            client.mqtt.deinit();
            // false tells the device manager that this disconnect was asked for.
            XLinkCoreDeviceManager.getInstance().onClientDisconnected(clientTag, false);
        }
    }

    public void disconnectAll() {
        // Removing while iterating is allowed on a ConcurrentHashMap key set; its iterator is
        // weakly consistent and throws no ConcurrentModificationException.
        for (String clientTag : mClients.keySet()) {
            disconnectClient(clientTag);
        }
        // All requests still pending after the clients are closed fail with 400401. Requests
        // registered later are not affected.
        mRequests.failAll(new XLinkCoreException("local connections closed", 400401));
    }

    /**
     * Maps a device tag to the tag of the LAN client that carries it, through the configured
     * device client interceptor.
     */
    private static String clientTagOf(XLinkCoreDevice device) {
        return XLinkCoreConfig.getInstance().getDeviceClientInterceptor().getClientDevTag(device.getDeviceTag());
    }

    private LocalClient clientOf(XLinkCoreDevice device) {
        return connectedClient(clientTagOf(device));
    }

    /**
     * Returns null for a null tag, an unknown tag, or a client that has not finished connecting,
     * so callers need only one null check.
     */
    private LocalClient connectedClient(String clientTag) {
        LocalClient client = clientTag == null ? null : mClients.get(clientTag);
        return client != null && client.connected ? client : null;
    }

    /**
     * Seconds since the epoch, truncated to int, used as the packet timestamp.
     */
    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    // ---- pairing and sessions ----------------------------------------------------------

    /**
     * Pairs with the device: pairing handshake (with the ticket when one is given), then the
     * pairing on the pairing session's topic. The pairing is kept by mac.
     */
    public void pair(final XLinkCoreDevice device, XLinkCorePairingOpt opt,
                     final XLinkCoreSDK.Callback<XLinkCorePairingResult> callback) {
        // Fails with 400401 before any packet is built or anything is subscribed.
        final LocalClient client = clientOf(device);
        if (client == null) {
            callback.onFail(new XLinkCoreException("device client not connected", 400401));
            return;
        }
        // The pairing option is 0x01 when a ticket is sent and 0x00 when none is.
        byte[] ticket = opt == null ? null : opt.getTicket();
        // The same msgId goes into the packet and into the pending entry; the answer is matched to
        // this request by it.
        final short msgId = PendingRequests.nextMsgId();
        final int timestamp = now();
        PairingHandshakeRequestPacket packet = PairingHandshakeRequestPacket.newBuilder()
                .setPacketType(ProtocolConstant.PACKET_TYPE_LOCAL_PAIRING_HANDSHAKE)
                .setMsgId(msgId)
                .setTimestamp(timestamp)
                .setPairingOption((byte) (ticket != null ? 0x01 : 0x00))
                .setTicket(ticket)
                .build();
        String mac = device.getMacAddress();
        // The result topic is subscribed before the request is published, and both topics are
        // built from the device mac.
        request(client, ProtocolConstant.buildClientTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_PAIRING_HANDSHAKE_RESULT, mac),
                ProtocolConstant.buildClientTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_PAIRING_HANDSHAKE, mac),
                toBytes(packet), msgId, new Step<XLinkCorePairingResult>(callback) {
                    @Override
                    void onAnswer(byte[] answer) throws Exception, XLinkCoreException {
                        // A parse exception here becomes a 400303 failure through Step.
                        HandshakeDeviceResponse response = HandshakeDeviceResponsePacketParser.parse(answer);
                        if (!response.isSuccess()) {
                            throw new XLinkCoreException("device refused pairing handshake: " + response.ret, 100904);
                        }
                        // The session id bytes are turned into lowercase hex for the topic, so a
                        // hex text such as "0AFF" becomes "0aff".
                        finishPairing(client, device, ByteUtil.bytesToHex(response.sessionId).toLowerCase(Locale.US),
                                response.sessionKey, callback);
                    }
                });
    }

    private void finishPairing(LocalClient client, final XLinkCoreDevice device, String pairingSessionId,
                               final byte[] pairingKey, final XLinkCoreSDK.Callback<XLinkCorePairingResult> callback) {
        // The second step has its own msgId, so its answer cannot be taken for the handshake
        // answer.
        short msgId = PendingRequests.nextMsgId();
        // These topics are built from the pairing session id returned by the handshake, not from
        // the mac.
        request(client, ProtocolConstant.buildPairingSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_PAIRING_RESULT, pairingSessionId),
                ProtocolConstant.buildPairingSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_PAIRING, pairingSessionId),
                XLinkCoreLocalDataInterceptor.packRequest(ProtocolConstant.PACKET_TYPE_LOCAL_PAIRING, now(), msgId),
                msgId, new Step<XLinkCorePairingResult>(callback) {
                    @Override
                    void onAnswer(byte[] answer) throws Exception, XLinkCoreException {
                        // Any nonzero result fails the pairing with 100904.
                        int ret = XLinkCoreLocalDataInterceptor.resultCode(answer);
                        if (ret != 0) {
                            throw new XLinkCoreException("device refused pairing: " + ret, 100904);
                        }
                        short pairingId = XLinkCoreLocalDataInterceptor.pairingIdOf(answer);
                        // Stored under the device mac. openSession reads the pairing by the mac of
                        // the LAN client.
                        XLinkCoreDeviceManager.getInstance().savePairingSession(device.getMacAddress(), pairingId, pairingKey);
                        // The key given back is the session key from the pairing handshake answer.
                        callback.onSuccess(new XLinkCorePairingResult(pairingId, pairingKey));
                    }
                });
    }

    /**
     * Opens the device's session with the pairing of its LAN client (for a sub device, its
     * gateway's), then subscribes the session topics.
     */
    public void openSession(XLinkCoreDevice device, XLinkCoreSDK.Callback<XLinkCoreOpenLocalSessionResult> callback) {
        openSession(device, clientTagOf(device), callback);
    }

    /**
     * Opens the session over the connection of the given LAN client.
     */
    public void openSession(final XLinkCoreDevice device, String clientTag,
                            final XLinkCoreSDK.Callback<XLinkCoreOpenLocalSessionResult> callback) {
        final LocalClient client = connectedClient(clientTag);
        if (client == null) {
            callback.onFail(new XLinkCoreException("device client not connected", 400401));
            return;
        }
        // The pairing is looked up by the LAN client's mac, not by the device's own mac.
        PairingReadable pairing = XLinkCoreDeviceManager.getInstance().getReadablePairingSession(client.mac);
        // A missing pairing and an invalid one both fail with 400304 before anything is sent.
        if (pairing == null || !pairing.isPairingSessionValid()) {
            callback.onFail(new XLinkCoreException("device not paired", 400304));
            return;
        }
        int timestamp = now();
        short msgId = PendingRequests.nextMsgId();
        byte[] authData;
        // The timestamp is encrypted with the pairing signature. If that fails, nothing is
        // published and the open fails with 400305.
        try {
            SessionHandshakeAuthPacket auth = SessionHandshakeAuthPacket.newBuilder().setTimestamp(timestamp).build();
            authData = XLinkCoreLocalDataInterceptor.authCipher(Cipher.ENCRYPT_MODE, pairing.getPairingSignature(),
                    SessionHandshakeRequestPacketPacketParser.authToBytes(auth));
        } catch (Exception e) {
            callback.onFail(new XLinkCoreException("auth data", 400305, e));
            return;
        }
        // The packet carries the same timestamp that is encrypted in authData.
        SessionHandshakeRequestPacket packet = SessionHandshakeRequestPacket.newBuilder()
                .setPacketType(ProtocolConstant.PACKET_TYPE_LOCAL_SESSION_HANDSHAKE)
                .setMsgId(msgId)
                .setPairingId(pairing.getPairingId())
                .setTimestamp(timestamp)
                .setAuthData(authData)
                .build();
        String mac = device.getMacAddress();
        request(client, ProtocolConstant.buildClientTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_SESSION_HANDSHAKE_RESULT, mac),
                ProtocolConstant.buildClientTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_SESSION_HANDSHAKE, mac),
                toBytes(packet), msgId, new Step<XLinkCoreOpenLocalSessionResult>(callback) {
                    @Override
                    void onAnswer(byte[] answer) throws Exception, XLinkCoreException {
                        HandshakeDeviceResponse response = HandshakeDeviceResponsePacketParser.parse(answer);
                        if (!response.isSuccess()) {
                            // Refusal codes 1 to 4 become 100901 to 100904; any other code becomes
                            // 400301.
                            throw new XLinkCoreException("device refused session: " + response.ret, sessionErrorCode(response.ret));
                        }
                        // The client tag is stored with the session, so sessionRequest and
                        // closeSession later find the connection through getSessionClientTag.
                        XLinkCoreDeviceManager.getInstance().saveSession(device.getDeviceTag(), client.devTag,
                                response.sessionId, response.sessionKey);
                        // The session is saved before the subscription, because subscribeSession
                        // reads it back by device tag.
                        subscribeSession(client, device, callback);
                    }
                });
    }

    /**
     * Device answers 1 to 4 (session, pairing, auth, refused) map to 100901..100904; the device
     * manager pairs again on those.
     */
    static int sessionErrorCode(int ret) {
        // For example, ret 3 gives 100903, while ret 7 gives 400301.
        return ret >= 1 && ret <= 4 ? 100900 + ret : 400301;
    }

    private void subscribeSession(LocalClient client, final XLinkCoreDevice device,
                                  final XLinkCoreSDK.Callback<XLinkCoreOpenLocalSessionResult> callback) {
        // Null if the session was deleted after it was saved, for example by closeSession; the
        // open then fails with 400402.
        final SessionReadable session = XLinkCoreDeviceManager.getInstance().getSession(device.getDeviceTag());
        if (session == null) {
            callback.onFail(new XLinkCoreException("session closed", 400402));
            return;
        }
        client.mqtt.subscribeTopic(sessionTopics(device.getDeviceTag(), session.getSessionId()),
                MqttClientInterface.MQTTQoS.AT_LEAST_ONCE, new MqttClientInterface.SubscribeCallback() {
                    @Override
                    public void onSuccess() {
                        // The session action interceptor is told before the caller's callback
                        // runs.
                        XLinkCoreConfig.getInstance().getSessionActionInterceptor()
                                .onLocalSessionOpened(device, session.getSessionId());
                        callback.onSuccess(new XLinkCoreOpenLocalSessionResult(session));
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // A failed subscription deletes the session just saved, so a failed open
                        // leaves no session behind.
                        XLinkCoreDeviceManager.getInstance().deleteSession(device.getDeviceTag());
                        callback.onFail(new XLinkCoreException("subscribe session topics failed", 400205, throwable));
                    }
                });
    }

    /**
     * A LinkedHashSet keeps the first-seen order and drops duplicates: lists [a, b] and [b, c]
     * give [a, b, c]. Null lists are skipped.
     */
    private static String[] sessionTopics(String devTag, String sessionId) {
        Set<String> topics = new LinkedHashSet<>();
        for (LocalDataInterceptor interceptor : XLinkCoreConfig.getInstance().getLocalDataInterceptors()) {
            String[] list = interceptor.getSessionTopics(devTag, sessionId);
            if (list != null) {
                for (String topic : list) {
                    topics.add(topic);
                }
            }
        }
        return topics.toArray(new String[0]);
    }

    /**
     * Tells the device the session ends and forgets it; succeeds also without a session.
     */
    public void closeSession(XLinkCoreDevice device, XLinkCoreSDK.Callback<XLinkCoreOpenLocalSessionResult> callback) {
        // The session and its client tag are looked up first; then the session is deleted locally
        // whether or not the device can be told.
        SessionReadable session = XLinkCoreDeviceManager.getInstance().getSession(device.getDeviceTag());
        LocalClient client = connectedClient(XLinkCoreDeviceManager.getInstance().getSessionClientTag(device.getDeviceTag()));
        XLinkCoreDeviceManager.getInstance().deleteSession(device.getDeviceTag());
        // Without a session the call still succeeds, with an empty result.
        if (session == null) {
            callback.onSuccess(new XLinkCoreOpenLocalSessionResult());
            return;
        }
        // When the client is not connected, the session is only forgotten and success is still
        // reported.
        if (client != null) {
            // The disconnect notice is not registered as a pending request and has no publish
            // callback, so no answer is waited for.
            client.mqtt.publish(ProtocolConstant.buildClientTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_DISCONNECT, device.getMacAddress()),
                    XLinkCoreLocalDataInterceptor.packRequest(ProtocolConstant.PACKET_TYPE_LOCAL_DISCONNECT, now(),
                            PendingRequests.nextMsgId()),
                    MqttClientInterface.MQTTQoS.AT_LEAST_ONCE, false, null);
            // The topics are computed again from the interceptors, in the same way as when they
            // were subscribed.
            client.mqtt.unsubscribeTopic(sessionTopics(device.getDeviceTag(), session.getSessionId()), null);
        }
        callback.onSuccess(new XLinkCoreOpenLocalSessionResult(session));
    }

    // ---- data points -------------------------------------------------------------------

    public void setDataPoints(final XLinkCoreDevice device, List<XLinkCoreDataPoint> dataPoints,
                              final XLinkCoreSDK.Callback<XLinkCoreDevice> callback) {
        // If the packet cannot be serialized, toBytes returns null and the request fails with
        // 400601.
        short msgId = PendingRequests.nextMsgId();
        SetRequestPacket packet = SetRequestPacket.newBuilder()
                .setPacketType(ProtocolConstant.PACKET_TYPE_LOCAL_DATA_POINT_SET)
                .setTimestamp(now())
                .setMsgId(msgId)
                .setHasDataPoint(true)
                .setPayload(XLinkCoreDataPoint.packetDataPoints(dataPoints))
                .build();
        sessionRequest(device, ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_SET, toBytes(packet), msgId,
                new Step<XLinkCoreDevice>(callback) {
                    @Override
                    void onAnswer(byte[] answer) throws Exception, XLinkCoreException {
                        // Any nonzero result fails with 400301. On success the caller gets back
                        // the same device object.
                        int ret = XLinkCoreLocalDataInterceptor.resultCode(answer);
                        if (ret != 0) {
                            throw new XLinkCoreException("device answered " + ret, 400301);
                        }
                        callback.onSuccess(device);
                    }
                });
    }

    /**
     * Asks the device for all its data points; the answer also reaches the listeners. callback
     * may be null.
     */
    public void probe(XLinkCoreDevice device, final XLinkCoreSDK.Callback<List<XLinkCoreDataPoint>> callback) {
        short msgId = PendingRequests.nextMsgId();
        TlvProbe probe = new TlvProbe()
                .setPacketType(ProtocolConstant.PACKET_TYPE_LOCAL_PROBE)
                .setTimeStamp(now())
                .setMsgId(msgId)
                .setDpTemplate(false);
        // A plain callback is used instead of Step because callback may be null; the request is
        // still sent and answered.
        sessionRequest(device, ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_PROBE,
                PacketManager.getInstance().packetTlvProbe(probe), msgId, new XLinkCoreSDK.Callback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] answer) {
                        if (callback == null) {
                            return;
                        }
                        TlvProbeResult result = ParseManager.getInstance().parseTlvProbeResult(answer);
                        // A null parse result fails with 400303, and a nonzero device result fails
                        // with 400301.
                        if (result == null) {
                            callback.onFail(new XLinkCoreException("bad probe answer", 400303));
                        } else if (result.ret != 0) {
                            callback.onFail(new XLinkCoreException("device answered " + result.ret, 400301));
                        } else {
                            callback.onSuccess(XLinkCoreDataPoint.parseDataPoints(result.datapoints, -1));
                        }
                    }

                    @Override
                    public void onFail(XLinkCoreException exception) {
                        // Without a callback, a failure is only logged with its error code.
                        if (callback != null) {
                            callback.onFail(exception);
                        } else {
                            XLog.d(TAG, "probe failed: " + exception.getErrorCode());
                        }
                    }
                });
    }

    private void sessionRequest(XLinkCoreDevice device, String topicTemplate, byte[] packet, short msgId,
                                XLinkCoreSDK.Callback<byte[]> callback) {
        SessionReadable session = XLinkCoreDeviceManager.getInstance().getSession(device.getDeviceTag());
        LocalClient client = connectedClient(XLinkCoreDeviceManager.getInstance().getSessionClientTag(device.getDeviceTag()));
        // The session is checked first, so a device with neither a session nor a connected client
        // fails with 400402.
        if (session == null) {
            callback.onFail(new XLinkCoreException("device session not opened", 400402));
        } else if (client == null) {
            callback.onFail(new XLinkCoreException("device client not connected", 400401));
        } else {
            // No result topic is subscribed here; the answer has to arrive on a topic the
            // connection already has.
            request(client, null, ProtocolConstant.buildSessionTopic(topicTemplate, session.getSessionId()),
                    packet, msgId, callback);
        }
    }

    // ---- requests ----------------------------------------------------------------------

    /**
     * Publishes packet on topic over the client's connection and waits for the answer with the
     * same msgId; resultTopic, when given, is subscribed first.
     */
    public void request(String clientTag, String resultTopic, String topic, byte[] packet, short msgId,
                        XLinkCoreSDK.Callback<byte[]> callback) {
        // The entry point for code that holds only a client tag; it fails with 400401 unless that
        // client is connected.
        LocalClient client = connectedClient(clientTag);
        if (client == null) {
            callback.onFail(new XLinkCoreException("device client not connected", 400401));
            return;
        }
        request(client, resultTopic, topic, packet, msgId, callback);
    }

    private void request(final LocalClient client, String resultTopic, final String topic, final byte[] packet,
                         final short msgId, final XLinkCoreSDK.Callback<byte[]> callback) {
        // A null packet comes from a toBytes that caught a build exception. It fails before
        // anything is registered or subscribed.
        if (packet == null) {
            callback.onFail(new XLinkCoreException("packet could not be built", 400601));
            return;
        }
        // Without a result topic the request is published right away.
        if (resultTopic == null) {
            publishRequest(client, topic, packet, msgId, callback);
            return;
        }
        // The result topic is subscribed on every call. If subscribing fails, the request fails
        // with 400205 and no pending entry is left behind.
        client.mqtt.subscribeTopic(new String[]{resultTopic}, MqttClientInterface.MQTTQoS.AT_LEAST_ONCE,
                new MqttClientInterface.SubscribeCallback() {
                    @Override
                    public void onSuccess() {
                        publishRequest(client, topic, packet, msgId, callback);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        callback.onFail(new XLinkCoreException("subscribe failed", 400205, throwable));
                    }
                });
    }

    private void publishRequest(LocalClient client, String topic, byte[] packet, final short msgId,
                                XLinkCoreSDK.Callback<byte[]> callback) {
        // The request is registered before publishing, so an answer that arrives at once still
        // finds its entry.
        mRequests.add(msgId, callback);
        if (XLinkCoreConfig.getInstance().isDebug()) {
            XLog.d(TAG, "--> " + client.devTag + " " + topic + " " + ByteUtil.bytesToHex(packet));
        }
        MqttClientInterface.PublishCallback publishCallback = new MqttClientInterface.PublishCallback() {
            // A completed publish changes nothing; the request stays pending until an answer
            // completes it or a failure removes it.
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(Throwable throwable) {
                // An XLinkCoreException is passed on unchanged; any other cause is wrapped with
                // code 400208.
                mRequests.fail(msgId, throwable instanceof XLinkCoreException ? (XLinkCoreException) throwable
                        : new XLinkCoreException("publish failed", 400208, throwable));
            }
        };
        try {
            client.mqtt.publish(topic, packet, MqttClientInterface.MQTTQoS.AT_LEAST_ONCE, false, publishCallback);
        } catch (RuntimeException e) {
            // The client was closed meanwhile.
            mRequests.fail(msgId, new XLinkCoreException("client closed", 400203, e));
        }
    }

    /**
     * Hands the answer to the pending request with this msgId and returns what
     * PendingRequests.complete reports.
     */
    public boolean completeRequest(short msgId, byte[] packet) {
        return mRequests.complete(msgId, packet);
    }

    // ---- incoming ----------------------------------------------------------------------

    private void dispatchMessage(String clientTag, String topic, byte[] payload) {
        // In debug mode every incoming payload is logged as hex.
        if (XLinkCoreConfig.getInstance().isDebug()) {
            XLog.d(TAG, "<-- " + clientTag + " " + topic + " " + ByteUtil.bytesToHex(payload));
        }
        // Interceptors are tried in their configured order, and the first one that returns true
        // ends the dispatch.
        for (LocalDataInterceptor interceptor : XLinkCoreConfig.getInstance().getLocalDataInterceptors()) {
            try {
                if (interceptor.onLocalData(clientTag, topic, payload)) {
                    return;
                }
            } catch (Exception e) {
                XLog.e(TAG, "bad message on " + topic + ": " + e);
                return;
            }
        }
    }

    /**
     * Data points a device reported on its session; those of unknown sessions are dropped.
     */
    public void dispatchDataPoints(String sessionId, List<XLinkCoreDataPoint> dataPoints) {
        // The device is found by its session id. Unknown sessions and null lists are dropped.
        String devTag = XLinkCoreDeviceManager.getInstance().findDevTagBySessionId(sessionId);
        if (StringUtil.isEmpty(devTag) || dataPoints == null) {
            return;
        }
        for (LocalEventListener listener : mListeners) {
            // Only listeners that implement DeviceDataPointsListener receive data points; other
            // listeners in the set are skipped.
            if (listener instanceof DeviceDataPointsListener) {
                ((DeviceDataPointsListener) listener).onDeviceDataPointsUpdate(sessionId, devTag, dataPoints);
            }
        }
    }

    /**
     * These overloads return null when serializing throws, and request turns that null into a
     * 400601 failure.
     */
    private static byte[] toBytes(PairingHandshakeRequestPacket packet) {
        try {
            return PairingHandshakeRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] toBytes(SessionHandshakeRequestPacket packet) {
        try {
            return SessionHandshakeRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] toBytes(SetRequestPacket packet) {
        try {
            return SetRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One step of a request chain: turns the answer into the next step or the outcome; any
     * exception ends the chain as a failure.
     */
    private abstract static class Step<T> implements XLinkCoreSDK.Callback<byte[]> {
        /**
         * The final callback of the chain. Later steps created in onAnswer pass the same callback
         * on, as pair does with finishPairing.
         */
        private final XLinkCoreSDK.Callback<T> mOutcome;

        Step(XLinkCoreSDK.Callback<T> outcome) {
            mOutcome = outcome;
        }

        /**
         * Either builds and sends the next step, or reports the outcome to the final callback; it
         * throws to end the chain.
         */
        abstract void onAnswer(byte[] answer) throws Exception, XLinkCoreException;

        @Override
        public void onSuccess(byte[] answer) {
            try {
                // An XLinkCoreException keeps its own code; any other exception from parsing or
                // from the next step becomes 400303.
                onAnswer(answer);
            } catch (XLinkCoreException e) {
                mOutcome.onFail(e);
            } catch (Exception e) {
                mOutcome.onFail(new XLinkCoreException("bad answer", 400303, e));
            }
        }

        @Override
        public void onFail(XLinkCoreException exception) {
            // A failure of any step, whether publish, subscribe or connection, goes straight to
            // the final callback.
            mOutcome.onFail(exception);
        }
    }
}
