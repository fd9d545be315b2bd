/*
 * Keeps the app's single cloud MQTT connection and routes traffic over it. start, stop, connect
 * and the connect callbacks share mStarted, mClient and mConnectGeneration under the instance
 * lock. Each asynchronous connect callback carries the generation it was created for and does
 * nothing once a newer connect or a stop has bumped the counter. Device requests go through
 * request, which registers a callback in PendingRequests under the msgId before publishing.
 * Incoming messages are offered to the configured CloudDataInterceptors, which can pass answers
 * back through completeRequest and pushes through the dispatch methods.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreConfig;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.java.PacketManager;
import cn.aldevia.sdk.core.java.cloud.XLinkCoreCloudDataInterceptor;
import cn.aldevia.sdk.core.java.model.cloud.SetRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.cloud.SetRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.models.tlv.TlvProbeCloud;
import cn.aldevia.sdk.core.java.models.tlv.TlvProbeCloudResult;
import cn.aldevia.sdk.core.java.ParseManager;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreEventNotify;
import cn.aldevia.sdk.core.model.XLinkCoreSysEvent;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.v5.manager.CloudConnectionState;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's cloud session: one MQTT connection to the configured broker, logged in with the
 * user id and the token from the login. It keeps itself connected while started (a lost or
 * failed connection is tried again after RETRY_DELAY_MS), subscribes the app's topics and those
 * of each device whose cloud session is open, and carries the requests to those devices.
 */
public class CloudMQTTClientManager {
    private static final String TAG = "CloudMQTTClientManager";
    /**
     * The number of seconds the client may take to establish the connection, passed as
     * connectTimeout.
     */
    private static final int CONNECT_TIMEOUT_S = 10;
    static final int RETRY_DELAY_MS = 5000;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that construction happen once even across threads.
     */
    private static class LazyHolder {
        private static final CloudMQTTClientManager INSTANCE = new CloudMQTTClientManager();
    }

    public static CloudMQTTClientManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Copy-on-write sets let listeners be added or removed while a dispatch loop iterates them,
     * and a listener added twice is kept only once.
     */
    private final Set<CMCloudStateListener> mStateListeners = new CopyOnWriteArraySet<>();
    private final Set<CMEventListener> mEventListeners = new CopyOnWriteArraySet<>();
    /**
     * Devices with an open cloud session, keyed by device id. It is read and changed from
     * callbacks without the instance lock, which a ConcurrentHashMap allows. It survives a lost
     * connection, so onConnected resubscribes these devices' topics.
     */
    private final Map<Integer, XLinkCoreDevice> mSessions = new ConcurrentHashMap<>();
    private final PendingRequests mRequests = new PendingRequests();

    /**
     * Assigned only under the instance lock. connectedClient reads it without the lock, copying it
     * into a local first.
     */
    private MqttClientInterface mClient;
    /**
     * Volatile, so isCMCloudConnected and getCMConnectionState see the latest state without taking
     * the lock.
     */
    private volatile CloudConnectionState mState = CloudConnectionState.DISCONNECTED;
    private boolean mStarted;
    /**
     * Bumped by each connect and each stop. Callbacks compare their captured value to it, so those
     * from a replaced or closed client can neither change state nor reconnect.
     */
    private int mConnectGeneration;
    /**
     * Written from publish callbacks and read by getRTTs without locking. It is never reset, so
     * after a reconnect the last value from before is returned until a new publish is
     * acknowledged.
     */
    private volatile int mRtt = Integer.MAX_VALUE;

    private CloudMQTTClientManager() {
    }

    public void init() {
        XLog.d(TAG, "init");
    }

    public void deinit() {
        // stop fails the pending requests and reports DISCONNECTED while the listeners are still
        // registered, so they hear that last state before being cleared.
        stop();
        mStateListeners.clear();
        mEventListeners.clear();
    }

    public synchronized void start() {
        // A second start while running does nothing. retryConnectionImmediately is the way to skip
        // a pending retry delay.
        if (mStarted) {
            return;
        }
        mStarted = true;
        connect();
    }

    public synchronized void stop() {
        mStarted = false;
        // Bumping the generation before closing voids the callbacks and scheduled retries of the
        // client being closed.
        mConnectGeneration++;
        closeClient();
        // Sessions are dropped, so after a later start each device has to open its session again
        // before its topics are resubscribed.
        mSessions.clear();
        mRequests.failAll(new XLinkCoreException("cloud connection stopped", 400203));
        changeState(CloudConnectionState.DISCONNECTED, null);
    }

    public synchronized void retryConnectionImmediately() {
        // Acts only when started and in DISCONNECTED, so it cannot start a second connect while
        // one is CONNECTING or CONNECTED. A retry already scheduled then finds a newer generation
        // and does nothing.
        if (mStarted && mState == CloudConnectionState.DISCONNECTED) {
            connect();
        }
    }

    public boolean isCMCloudConnected() {
        return mState == CloudConnectionState.CONNECTED;
    }

    public CloudConnectionState getCMConnectionState() {
        return mState;
    }

    /**
     * Round trip of the last acknowledged publish in ms; Integer.MAX_VALUE while disconnected or
     * before the first one.
     */
    public int getRTTs() {
        return isCMCloudConnected() ? mRtt : Integer.MAX_VALUE;
    }

    public void addCMCloudStateListener(CMCloudStateListener listener) {
        if (listener != null) {
            mStateListeners.add(listener);
        }
    }

    public void removeCMCloudStateListener(CMCloudStateListener listener) {
        if (listener != null) {
            mStateListeners.remove(listener);
        }
    }

    public void addCMEventListener(CMEventListener listener) {
        if (listener != null) {
            mEventListeners.add(listener);
        }
    }

    public void removeCMEventListener(CMEventListener listener) {
        if (listener != null) {
            mEventListeners.remove(listener);
        }
    }

    // ---- connection --------------------------------------------------------------------

    private void connect() {
        // Always runs with the instance lock held: its callers are start,
        // retryConnectionImmediately and the scheduled retry, all of which are synchronized.
        final XLinkCoreConfig config = XLinkCoreConfig.getInstance();
        // The previous client is closed before a new one is built, so mClient never refers to two
        // live clients over time.
        closeClient();
        // A missing host or port schedules no retry. The state stays DISCONNECTED with 400601
        // until retryConnectionImmediately, or a stop followed by start, runs after the config is
        // filled in.
        if (StringUtil.isEmpty(config.getCloudServerHost()) || config.getCloudServerPort() <= 0) {
            changeState(CloudConnectionState.DISCONNECTED, new XLinkCoreException("cloud server not configured", 400601));
            return;
        }
        // The generation is taken before any callback exists, so every callback of this client
        // checks against this exact value.
        final int generation = ++mConnectGeneration;
        final MqttClientInterface client = new PahoMqttClient(config.isUseHttpTunnel(),
                config.isEnableSSL() ? config.getSSLFactoryProvider() : null);
        String url = (config.isEnableSSL() ? "ssl://" : "tcp://") + config.getCloudServerHost() + ":" + config.getCloudServerPort();
        String clientId = config.getClientInfoInterceptor().getClientId(config.getUserIdText());
        try {
            client.init(url, clientId, new MqttClientInterface.ClientCallback() {
                @Override
                public void onConnectionLost(Throwable cause) {
                    onLost(generation, cause);
                }

                @Override
                public void onRecvPublish(int messageId, String topic, byte[] payload) {
                    // Incoming publishes are dispatched without a generation check, unlike the
                    // connect and lost callbacks.
                    dispatchMessage(topic, payload);
                }
            });
        } catch (Exception e) {
            // An init failure is reported with 400201 and retried like a refused connection, and
            // mClient is left null.
            changeState(CloudConnectionState.DISCONNECTED, new XLinkCoreException("mqtt client init failed", 400201, e));
            scheduleRetry(generation);
            return;
        }
        mClient = client;
        // CONNECTING is reported before connect is called, so listeners see it ahead of either
        // outcome.
        changeState(CloudConnectionState.CONNECTING, null);

        MqttClientInterface.ConnectOption option = new MqttClientInterface.ConnectOption();
        option.username = config.getUserIdText();
        option.password = config.getAuthString() == null ? "" : config.getAuthString();
        option.keepAlive = ProtocolConstant.MQTT_DEFAULT_KEEP_ALIVE;
        option.connectTimeout = CONNECT_TIMEOUT_S;
        // A clean session keeps no subscriptions on the broker across connections, so onConnected
        // subscribes every topic again each time.
        option.clearSession = true;
        XLog.d(TAG, "connect " + url + " as " + clientId);
        client.connect(option, new MqttClientInterface.ConnectCallback() {
            @Override
            public void onSuccess() {
                onConnected(generation, client);
            }

            @Override
            public void onFailure(int returnCode) {
                // CONNACK 4 (bad user name or password) and 5 (not authorised) refuse the token.
                int code = returnCode == 4 || returnCode == 5 ? 400204 : 400202;
                // For example, return code 5 maps to 400204 and 3 maps to 400202. Either way
                // onConnectFailed closes the client and schedules a retry.
                onConnectFailed(generation, new XLinkCoreException("broker refused connection: " + returnCode, code));
            }

            @Override
            public void onFailure(Throwable throwable) {
                onConnectFailed(generation, new XLinkCoreException("connect failed", 400202, throwable));
            }
        });
    }

    private synchronized void onConnected(final int generation, MqttClientInterface client) {
        // CONNECTED is not reported yet. The state changes only once the subscription below
        // succeeds, so no request can be sent before the app topics are subscribed.
        if (generation != mConnectGeneration) {
            return;
        }
        // The ordered set drops topics that appear twice, whether from several interceptors or
        // several devices, while keeping the first order.
        Set<String> topics = new LinkedHashSet<>();
        int appId = XLinkCoreConfig.getInstance().getUserId();
        topics.add(ProtocolConstant.buildAppTopic(ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_NOTIFY_EVENT_SHORT, appId));
        topics.add(ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_SYS_EVENT_SHORT);
        // Includes the topics of devices whose sessions were open before a lost connection, which
        // restores their pushes after reconnecting.
        for (Integer deviceId : mSessions.keySet()) {
            topics.addAll(deviceTopics(deviceId));
        }
        client.subscribeTopic(topics.toArray(new String[0]), MqttClientInterface.MQTTQoS.AT_LEAST_ONCE,
                new MqttClientInterface.SubscribeCallback() {
                    @Override
                    public void onSuccess() {
                        synchronized (CloudMQTTClientManager.this) {
                            // Checked again under the lock because the subscription answer arrives
                            // later, by which time a stop or a new connect may have bumped the
                            // generation.
                            if (generation == mConnectGeneration) {
                                changeState(CloudConnectionState.CONNECTED, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // A failed app subscription is handled like a failed connection: the
                        // client is closed and a retry is scheduled.
                        onConnectFailed(generation, new XLinkCoreException("subscribe app topics failed", 400205, throwable));
                    }
                });
    }

    private synchronized void onConnectFailed(int generation, XLinkCoreException error) {
        if (generation != mConnectGeneration) {
            return;
        }
        XLog.e(TAG, "connect failed: " + error.getErrorCode());
        // The client is closed before listeners hear DISCONNECTED. A listener that calls
        // retryConnectionImmediately from the callback therefore starts a fresh client, and the
        // retry scheduled next then finds a newer generation and is skipped.
        closeClient();
        changeState(CloudConnectionState.DISCONNECTED, error);
        scheduleRetry(generation);
    }

    private synchronized void onLost(int generation, Throwable cause) {
        if (generation != mConnectGeneration) {
            return;
        }
        XLog.e(TAG, "connection lost: " + cause);
        // Requests in flight fail with 400207 here. onConnectFailed has none to fail, because
        // connectedClient hands out a client only once CONNECTED is reached.
        mRequests.failAll(new XLinkCoreException("cloud connection lost", 400207, cause));
        closeClient();
        changeState(CloudConnectionState.DISCONNECTED, cause);
        scheduleRetry(generation);
    }

    private void scheduleRetry(final int generation) {
        // Nothing is scheduled after stop. A stop that comes after scheduling is covered by the
        // generation check inside the task.
        if (!mStarted) {
            return;
        }
        PendingRequests.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (CloudMQTTClientManager.this) {
                    // All three conditions must still hold after the delay. A stop, a newer
                    // connect, or any state other than DISCONNECTED cancels this retry.
                    if (mStarted && generation == mConnectGeneration && mState == CloudConnectionState.DISCONNECTED) {
                        connect();
                    }
                }
            }
        }, RETRY_DELAY_MS);
    }

    private void closeClient() {
        // mClient is cleared before disconnecting, so connectedClient no longer hands out the
        // client being closed.
        MqttClientInterface client = mClient;
        mClient = null;
        if (client != null) {
            client.disconnect();
            client.deinit();
        }
    }

    private void changeState(CloudConnectionState state, Throwable cause) {
        // A repeat of the same state with no cause is skipped. A repeated DISCONNECTED with an
        // error still reaches listeners, so each failed retry reports its own exception.
        if (mState == state && cause == null) {
            return;
        }
        mState = state;
        // Listeners run on the caller's thread, in most paths with the manager's lock held, so a
        // slow listener delays connection handling.
        for (CMCloudStateListener listener : mStateListeners) {
            listener.onCMStateChanged(state, cause);
        }
    }

    // ---- device sessions ---------------------------------------------------------------

    private static List<String> deviceTopics(int deviceId) {
        // Removes duplicates while keeping interceptor order, so a topic returned by two
        // interceptors is subscribed only once.
        Set<String> topics = new LinkedHashSet<>();
        for (CloudDataInterceptor interceptor : XLinkCoreConfig.getInstance().getCloudDataInterceptors()) {
            String[] list = interceptor.getDeviceTopics(deviceId);
            if (list != null) {
                for (String topic : list) {
                    topics.add(topic);
                }
            }
        }
        return new ArrayList<>(topics);
    }

    private MqttClientInterface connectedClient() {
        MqttClientInterface client = mClient;
        // A client is returned only while CONNECTED, so during CONNECTING every request and
        // session call fails at once with 400203.
        return client != null && isCMCloudConnected() ? client : null;
    }

    /**
     * Subscribes the device's topics; on success the device's pushes reach the event listeners
     * and it is probed once for its current data points.
     */
    public void openSession(final XLinkCoreDevice device, final XLinkCoreSDK.Callback<XLinkCoreDevice> callback) {
        final int deviceId = device == null ? 0 : device.getDeviceId();
        // A device without a positive cloud id fails with 400405 before any network call, and a
        // null device is treated the same way through the id 0.
        if (deviceId <= 0) {
            callback.onFail(new XLinkCoreException("device has no cloud id", 400405));
            return;
        }
        MqttClientInterface client = connectedClient();
        if (client == null) {
            callback.onFail(new XLinkCoreException("cloud not connected", 400203));
            return;
        }
        List<String> topics = deviceTopics(deviceId);
        client.subscribeTopic(topics.toArray(new String[0]), MqttClientInterface.MQTTQoS.AT_LEAST_ONCE,
                new MqttClientInterface.SubscribeCallback() {
                    @Override
                    public void onSuccess() {
                        // The device enters mSessions only after the broker accepts the
                        // subscription, so a failed subscription leaves no session behind.
                        mSessions.put(deviceId, device);
                        callback.onSuccess(device);
                        // The first probe has no callback, so its answer is not parsed by probe
                        // and a failure is only logged.
                        probe(device, null);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        callback.onFail(new XLinkCoreException("subscribe device topics failed", 400205, throwable));
                    }
                });
    }

    public void closeSession(final XLinkCoreDevice device, final XLinkCoreSDK.Callback<XLinkCoreDevice> callback) {
        int deviceId = device == null ? 0 : device.getDeviceId();
        // The session is removed first, so the device's data points stop being dispatched even if
        // unsubscribing later fails.
        mSessions.remove(deviceId);
        MqttClientInterface client = connectedClient();
        // With no connected client, or no id, there is nothing to unsubscribe, and the close is
        // reported as a success straight away.
        if (client == null || deviceId <= 0) {
            callback.onSuccess(device);
            return;
        }
        client.unsubscribeTopic(deviceTopics(deviceId).toArray(new String[0]), new MqttClientInterface.UnsubscribeCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess(device);
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onFail(new XLinkCoreException("unsubscribe device topics failed", 400206, throwable));
            }
        });
    }

    public XLinkCoreDevice getSessionDevice(int deviceId) {
        return mSessions.get(deviceId);
    }

    /**
     * Asks the cloud for a pairing ticket of the device (packet 21 on "$l/{device_id}").
     */
    public void getTicket(XLinkCoreDevice device, final XLinkCoreSDK.Callback<byte[]> callback) {
        // Each request takes a fresh msgId from PendingRequests, and the answer carrying that
        // msgId is paired with this callback.
        short msgId = PendingRequests.nextMsgId();
        deviceRequest(device, ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_TICKET_GET_SHORT,
                XLinkCoreCloudDataInterceptor.packTicketRequest(msgId), msgId, new XLinkCoreSDK.Callback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] packet) {
                        byte[] ticket;
                        try {
                            // A parse failure of the answer reaches the caller as onFail rather
                            // than as a null ticket.
                            ticket = XLinkCoreCloudDataInterceptor.parseTicketResult(packet);
                        } catch (XLinkCoreException e) {
                            callback.onFail(e);
                            return;
                        }
                        callback.onSuccess(ticket);
                    }

                    @Override
                    public void onFail(XLinkCoreException exception) {
                        callback.onFail(exception);
                    }
                });
    }

    /**
     * Sets data points through the cloud (packet 7 on "$7/{device_id}", answer 8).
     */
    public void setDataPoints(final XLinkCoreDevice device, List<XLinkCoreDataPoint> dataPoints,
                              final XLinkCoreSDK.Callback<XLinkCoreDevice> callback) {
        short msgId = PendingRequests.nextMsgId();
        SetRequestPacket packet = SetRequestPacket.newBuilder()
                .setPacketType(ProtocolConstant.PACKET_TYPE_CLOUD_DATA_POINT_SET)
                .setMsgId(msgId)
                .setHasDataPoint(true)
                .setPayload(XLinkCoreDataPoint.packetDataPoints(dataPoints))
                .build();
        byte[] bytes;
        try {
            // A serialisation error fails the callback with 400601 before anything is published.
            bytes = SetRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            callback.onFail(new XLinkCoreException("bad data points", 400601, e));
            return;
        }
        deviceRequest(device, ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_SET_SHORT, bytes, msgId,
                new XLinkCoreSDK.Callback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] answer) {
                        // Any non-zero result code from the device becomes 400301, with the code
                        // in the message; for example, 2 gives "device answered 2".
                        int ret = XLinkCoreCloudDataInterceptor.resultCode(answer);
                        if (ret == 0) {
                            callback.onSuccess(device);
                        } else {
                            callback.onFail(new XLinkCoreException("device answered " + ret, 400301));
                        }
                    }

                    @Override
                    public void onFail(XLinkCoreException exception) {
                        callback.onFail(exception);
                    }
                });
    }

    /**
     * Asks for all current data points (packet 32 on "$w/{device_id}", answer 33). The answer
     * also reaches the event listeners.
     */
    public void probe(XLinkCoreDevice device, final XLinkCoreSDK.Callback<List<XLinkCoreDataPoint>> callback) {
        short msgId = PendingRequests.nextMsgId();
        TlvProbeCloud probe = new TlvProbeCloud()
                .setPacketType(ProtocolConstant.PACKET_TYPE_CLOUD_PROBE)
                .setMsgId(msgId)
                .setDpTemplate(false);
        deviceRequest(device, ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_PROBE_SHORT,
                PacketManager.getInstance().packetTlvProbeCloud(probe), msgId, new XLinkCoreSDK.Callback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] answer) {
                        // With no callback, as for the first probe after openSession, the answer
                        // is not parsed here at all.
                        if (callback == null) {
                            return;
                        }
                        TlvProbeCloudResult result = ParseManager.getInstance().parseTlvProbeCloudResult(answer);
                        // A null parse result counts as a malformed answer and fails with 400303.
                        if (result == null) {
                            callback.onFail(new XLinkCoreException("bad probe answer", 400303));
                        } else {
                            callback.onSuccess(XLinkCoreDataPoint.parseDataPoints(result.datapoints, 1));
                        }
                    }

                    @Override
                    public void onFail(XLinkCoreException exception) {
                        if (callback != null) {
                            callback.onFail(exception);
                        } else {
                            XLog.d(TAG, "probe failed: " + exception.getErrorCode());
                        }
                    }
                });
    }

    private void deviceRequest(XLinkCoreDevice device, String topicTemplate, byte[] packet, short msgId,
                         XLinkCoreSDK.Callback<byte[]> callback) {
        int deviceId = device == null ? 0 : device.getDeviceId();
        // A null device or one without a positive cloud id fails with 400405, and nothing is
        // registered or published.
        if (deviceId <= 0) {
            callback.onFail(new XLinkCoreException("device has no cloud id", 400405));
            return;
        }
        // Passes null as resultTopic, so device requests are published directly without an extra
        // subscription step.
        request(null, ProtocolConstant.buildDeviceTopic(topicTemplate, deviceId), packet, msgId, callback);
    }

    /**
     * Publishes packet on topic and waits for the answer with the same msgId. resultTopic, when
     * given, is subscribed first.
     */
    public void request(String resultTopic, final String topic, final byte[] packet, final short msgId,
                        final XLinkCoreSDK.Callback<byte[]> callback) {
        final MqttClientInterface client = connectedClient();
        // Fails at once with 400203 unless CONNECTED, before any msgId is registered.
        if (client == null) {
            callback.onFail(new XLinkCoreException("cloud not connected", 400203));
            return;
        }
        if (resultTopic == null) {
            publishRequest(client, topic, packet, msgId, callback);
            return;
        }
        // Publishing waits for this subscription, so the answer cannot arrive on the result topic
        // before it is subscribed.
        client.subscribeTopic(new String[]{resultTopic}, MqttClientInterface.MQTTQoS.AT_LEAST_ONCE,
                new MqttClientInterface.SubscribeCallback() {
                    @Override
                    public void onSuccess() {
                        publishRequest(client, topic, packet, msgId, callback);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        callback.onFail(new XLinkCoreException("subscribe " + topic + " failed", 400205, throwable));
                    }
                });
    }

    private void publishRequest(MqttClientInterface client, String topic, byte[] packet, final short msgId,
                                XLinkCoreSDK.Callback<byte[]> callback) {
        // The callback is registered before publishing, so an answer that arrives before the
        // publish acknowledgement still finds its request.
        mRequests.add(msgId, callback);
        final long start = System.currentTimeMillis();
        if (XLinkCoreConfig.getInstance().isDebug()) {
            XLog.d(TAG, "--> " + topic + " " + ByteUtil.bytesToHex(packet));
        }
        MqttClientInterface.PublishCallback publishCallback = new MqttClientInterface.PublishCallback() {
            @Override
            public void onSuccess() {
                // The RTT measures the time from this call to the client's publish
                // acknowledgement, not to the device's answer.
                mRtt = (int) (System.currentTimeMillis() - start);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Only this request fails. An XLinkCoreException from the client is passed through
                // as is, and anything else is wrapped as 400208.
                mRequests.fail(msgId, throwable instanceof XLinkCoreException ? (XLinkCoreException) throwable
                        : new XLinkCoreException("publish failed", 400208, throwable));
            }
        };
        try {
            client.publish(topic, packet, MqttClientInterface.MQTTQoS.AT_LEAST_ONCE, false, publishCallback);
        } catch (RuntimeException e) {
            // The client was closed meanwhile.
            mRequests.fail(msgId, new XLinkCoreException("client closed", 400203, e));
        }
    }

    // ---- incoming ----------------------------------------------------------------------

    private void dispatchMessage(String topic, byte[] payload) {
        if (XLinkCoreConfig.getInstance().isDebug()) {
            XLog.d(TAG, "<-- " + topic + " " + ByteUtil.bytesToHex(payload));
        }
        for (CloudDataInterceptor interceptor : XLinkCoreConfig.getInstance().getCloudDataInterceptors()) {
            try {
                // Interceptors are tried in their configured order, and the first one that returns
                // true ends the dispatch.
                if (interceptor.onCloudData(topic, payload)) {
                    return;
                }
            } catch (Exception e) {
                // An interceptor that throws ends the dispatch as well, so later interceptors
                // never see that message.
                XLog.e(TAG, "bad message on " + topic + ": " + e);
                return;
            }
        }
        XLog.d(TAG, "unhandled message on " + topic);
    }

    /**
     * Hands an answer to the request waiting for msgId.
     */
    public boolean completeRequest(short msgId, byte[] packet) {
        return mRequests.complete(msgId, packet);
    }

    public void dispatchEventNotify(XLinkCoreEventNotify notify) {
        // Each registered listener gets the notification in turn. An exception from one listener
        // ends the loop and propagates to the caller.
        for (CMEventListener listener : mEventListeners) {
            listener.onEventNotify(notify);
        }
    }

    public void dispatchSysEvent(XLinkCoreSysEvent event) {
        for (CMEventListener listener : mEventListeners) {
            listener.onSysEvent(event);
        }
    }

    /**
     * Data points of a device with an open session, passed on with the device's tag (the key the
     * device manager holds it under); those of unknown devices are dropped, as no tag is known for
     * them.
     */
    public void dispatchDataPoints(int deviceId, List<XLinkCoreDataPoint> dataPoints) {
        XLinkCoreDevice device = mSessions.get(deviceId);
        // A null list is dropped as well, so listeners always receive a non-null list together
        // with a known tag.
        if (device == null || dataPoints == null) {
            return;
        }
        for (CMEventListener listener : mEventListeners) {
            listener.onDataPointUpdateCloud(deviceId, device.getDeviceTag(), dataPoints);
        }
    }
}
