/*
 * Wraps Paho's asynchronous MQTT client behind MqttClientInterface. init builds the client with
 * in-memory persistence and routes connection loss and incoming messages to a ClientCallback.
 * connect, publish, subscribe and unsubscribe then send asynchronous requests and report each
 * outcome through that call's own callback. A topic-to-QoS cache records successful subscriptions,
 * so that repeat subscriptions at the same QoS and unsubscriptions of unrecorded topics are
 * answered locally. connect, disconnect and deinit empty that cache. Every operation after init
 * works on the client field that init creates, so init must come first.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreConfig;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.SSLFactoryProviderable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.SocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 使用@paho mqttv3 框架实现的MQTT客户端
 */

public class PahoMqttClient implements MqttClientInterface {

    private static final String logTag = "PahoMqttClientImpl";
    /**
     * Maps the SDK QoS enum to Paho's integer levels 0, 1 and 2; filled once by the static block
     * below and only read afterwards.
     */
    private static final Map<MQTTQoS, Integer> qosLevels = new HashMap<>();
    /**
     * Null until init runs and again after deinit.
     */
    MqttAsyncClient client;
    /**
     * Read at event time by the Paho callback installed in init, so nulling it in deinit silences
     * late connection-loss and message events.
     */
    MqttClientInterface.ClientCallback callback;
    /**
     * Kept from the last connect so deinit can detach that connect listener.
     */
    private IMqttToken connectToken;
    /**
     * Passed as the second HttpSocket constructor argument for every socket built by
     * applyHttpSocketFactory, whatever port Paho requests; Paho's port goes last.
     */
    public static final int defaultPort = 80;
    /**
     * When true, connect installs the HttpSocket factory after the SSL factory, so it replaces any
     * SSL factory already set.
     */
    private boolean useHttpSocket = false;
    private SSLFactoryProviderable sslFactoryProvider;
    /**
     * Topic to QoS of its last successful subscription; written from action listeners while other
     * calls read it, hence the concurrent map.
     */
    private Map<String, MQTTQoS> topicCache = new ConcurrentHashMap<>();


    static {
        qosLevels.put(MQTTQoS.AT_MOST_ONCE, 0);
        qosLevels.put(MQTTQoS.AT_LEAST_ONCE, 1);
        qosLevels.put(MQTTQoS.EXACTLY_ONCE, 2);
    }


    /**
     * No HTTP socket wrapping and no SSL provider; Paho picks its socket factory from the URL.
     */
    public PahoMqttClient() {
    }

    public PahoMqttClient(boolean useHttpSocket) {
        this.useHttpSocket = useHttpSocket;
    }

    /**
     * The provider is asked for a factory on every connect, not once here.
     */
    public PahoMqttClient(boolean useHttpSocket, SSLFactoryProviderable sslFactoryProvider) {
        this.useHttpSocket = useHttpSocket;
        this.sslFactoryProvider = sslFactoryProvider;
    }

    @Override
    public void init(String url, String clientID, ClientCallback clientCallback) throws Exception {
        try {
            callback = clientCallback;
            client = new MqttAsyncClient(url, clientID, new MemoryPersistence(), new PahoMqttPingSender() {
                @Override
                public void onPingFailure(Throwable throwable) {
                }

                @Override
                public void onPingStart() {
                }

                @Override
                public void onPingSuccess() {
                }
            });
            XLog.d(logTag, "new cloud client address:" + client);
        } catch (MqttException e) {
            // A failed construction leaves no callback registered before the exception is rethrown
            // to the caller.
            callback = null;
            e.printStackTrace();
            throw e;
        }
        // deliveryComplete is left empty because publish reports delivery through its own action
        // listener.
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                if (PahoMqttClient.this.callback != null) {
                    PahoMqttClient.this.callback.onConnectionLost(cause);
                }
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                if (PahoMqttClient.this.callback != null) {
                    PahoMqttClient.this.callback.onRecvPublish(message.getId(), topic, message.getPayload());
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
    }

    @Override
    synchronized public void deinit() {
        clearTopicCache();
        if (client != null) {
            try {
                callback = null;
                XLog.d(logTag, "remove cloud client callback");

                if (connectToken != null) {
                    // Stops a connect still in progress from reporting success or failure after
                    // teardown.
                    connectToken.setActionCallback(null);
                }

                XLog.d(logTag, "deinit cloud client address:" + client);
                try {
                    // close refuses a client that is connected or connecting, so the connection
                    // is shut down first.
                    client.disconnectForcibly(0, 100);
                } catch (Exception e) {
                    XLog.d(logTag, "client disconnect before close error,just ignore this error");
                }
                client.close();
            } catch (Exception e) {

                XLog.d(logTag, "client close error,just ignore this error");
                e.printStackTrace();
            }
            client = null;
        } else {
            XLog.e(logTag, "cloud client deinit but client already null");
        }
    }

    @Override
    public void connect(ConnectOption connectOption, ConnectCallback connectCallback) {

        clearTopicCache();
        MqttConnectOptions connectOptions = new MqttConnectOptions();
        connectOptions.setConnectionTimeout(connectOption.connectTimeout);
        connectOptions.setAutomaticReconnect(false);
        connectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
        connectOptions.setKeepAliveInterval(connectOption.keepAlive);
        connectOptions.setUserName(connectOption.username);
        connectOptions.setPassword(connectOption.password.toCharArray());
        connectOptions.setCleanSession(connectOption.clearSession);

        // A provider that returns null leaves Paho's default socket factory in place.
        if (this.sslFactoryProvider != null) {
            SocketFactory socketFactory = this.sslFactoryProvider.getSSLFactory();
            if (socketFactory != null) {
                XLog.d(logTag, "use custom ssl socket factory");
                connectOptions.setSocketFactory(socketFactory);
            } else {
                XLog.d(logTag, "socket factory provider get [null] factory");
            }
        }

        if (this.useHttpSocket) {
            applyHttpSocketFactory(connectOptions);
        }

        if (XLinkCoreConfig.getInstance().isDebug()) {
            XLog.d(logTag, "connect start:" + hashCode());
        }
        try {
            // The token is kept only so deinit can remove this listener.
            connectToken = client.connect(connectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    if (XLinkCoreConfig.getInstance().isDebug()) {
                        XLog.d(logTag, "connect success:" + PahoMqttClient.this.hashCode());
                    }
                    if (connectCallback != null) {
                        connectCallback.onSuccess();
                    }
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    if (XLinkCoreConfig.getInstance().isDebug()) {
                        XLog.d(logTag, "connect onFailure:" + PahoMqttClient.this.hashCode());
                    }
                    if (connectCallback != null) {
                        // Authentication-type failures are reported as Paho's integer reason code
                        // rather than as the throwable.
                        if (throwable instanceof MqttSecurityException) {
                            connectCallback.onFailure(((MqttSecurityException) throwable).getReasonCode());
                        } else {
                            connectCallback.onFailure(throwable);
                        }
                    }
                }
            });
        } catch (MqttException e) {
            // Synchronous failures, such as calling connect while already connecting, reach the
            // same callback as asynchronous ones.
            if (connectCallback != null) {
                connectCallback.onFailure(e);
            }
        }
    }

    /**
     * Each of the four overloads builds an HttpSocket with defaultPort as the second argument and
     * Paho's requested port last; the overloads that take a local address and port also pass those
     * through.
     */
    private void applyHttpSocketFactory(MqttConnectOptions connectOptions) {
        connectOptions.setSocketFactory(new SocketFactory() {
            @Override
            public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
                Socket socket = new HttpSocket(host, defaultPort, port);
                return socket;
            }

            @Override
            public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
                Socket socket = new HttpSocket(host, defaultPort, localHost, localPort, port);
                return socket;
            }

            @Override
            public Socket createSocket(InetAddress host, int port) throws IOException {
                Socket socket = new HttpSocket(host, defaultPort, port);
                return socket;
            }

            @Override
            public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
                Socket socket = new HttpSocket(address, defaultPort, localAddress, localPort, port);
                return socket;
            }
        });
    }

    @Override
    public boolean isConnected() {
        return client.isConnected();
    }

    @Override
    public void disconnect() {
        clearTopicCache();
        if (client != null) {
            try {
                if (client.isConnected()) {
                    client.disconnectForcibly(0, 100);
                }
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void publish(String topic, byte[] content, MQTTQoS qosLevel, boolean retain, PublishCallback publishCallback) {
        if (isConnected()) {
            try {
                client.publish(topic, content, qosLevels.get(qosLevel), retain, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        if (publishCallback != null) {
                            publishCallback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        if (publishCallback != null) {
                            publishCallback.onFailure(new XLinkCoreException("publish fail", 400208, throwable));
                        }
                    }
                });
            } catch (MqttException e) {
                if (publishCallback != null) {
                    publishCallback.onFailure(e);
                }
            }
        } else if (publishCallback != null) {

            publishCallback.onFailure(new XLinkCoreException("client has not connected to broker", 400203));
        }
    }

    @Override
    public void subscribeTopic(String[] topics, MQTTQoS qosLevel, final SubscribeCallback callback) {
        if (!isConnected()) {
            if (callback != null) {
                callback.onFailure(new XLinkCoreException("client has not connected to broker", 400203));
            }
            return;
        }
        final Set<String> pending = new HashSet<>(Arrays.asList(topics));
        for (String topic : Arrays.asList(topics)) {
            MQTTQoS cacheQos = topicCache.get(topic);

            if (cacheQos == qosLevel) {
                if (XLinkCoreConfig.getInstance().isDebug()) {
                    XLog.d(logTag, "subscribeTopic hit cache:" + topic);
                }
                pending.remove(topic);
            }
        }

        // Every topic was already subscribed at this QoS, so success is reported without a broker
        // round trip.
        if (pending.size() == 0) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        final String[] topicArrays = pending.toArray(new String[pending.size()]);

        if (XLinkCoreConfig.getInstance().isDebug()) {
            XLog.d(logTag, "subscribeTopic: " + StringUtil.beautifulArray(topicArrays));
        }
        // This local array shadows the static map of the same name; every topic gets the one
        // requested level.
        int[] qosLevels = new int[topicArrays.length];
        for (int i = 0; i < topicArrays.length; i++) {
            qosLevels[i] = PahoMqttClient.qosLevels.get(qosLevel);
        }
        try {
            client.subscribe(topicArrays, qosLevels, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    // The cache is updated only on success and only for the topics actually sent.
                    // A failure leaves earlier entries untouched.
                    for (String topic : pending) {
                        topicCache.put(topic, qosLevel);
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    if (callback != null) {
                        callback.onFailure(throwable);
                    }
                }
            });
        } catch (MqttException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    @Override
    public void unsubscribeTopic(String[] topics, final UnsubscribeCallback callback) {
        if (!isConnected()) {
            if (callback != null) {
                callback.onFailure(new XLinkCoreException("client has not connected to broker", 400203));
            }
            return;
        }

        final Set<String> pending = new HashSet<>(Arrays.asList(topics));
        for (String topic : Arrays.asList(topics)) {
            MQTTQoS state = topicCache.get(topic);
            if (state == null) {
                if (XLinkCoreConfig.getInstance().isDebug()) {
                    XLog.d(logTag, "subscribeTopic miss cache:" + topic);
                }
                pending.remove(topic);
            }
        }

        if (pending.size() == 0) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        final String[] topicArrays = pending.toArray(new String[pending.size()]);
        if (XLinkCoreConfig.getInstance().isDebug()) {
            XLog.d(logTag, "unsubscribeTopic: " + StringUtil.beautifulArray(topicArrays));
        }
        try {
            client.unsubscribe(topicArrays, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    // Removing entries only after the broker confirms means a failed unsubscribe
                    // still counts the topics as subscribed.
                    for (String topic : pending) {
                        topicCache.remove(topic);
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    if (callback != null) {
                        callback.onFailure(throwable);
                    }
                }
            });
        } catch (MqttException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    /**
     * Synchronized with deinit; logs every cached topic before emptying the map.
     */
    synchronized private void clearTopicCache() {
        XLog.d(logTag, "------------ clear cloud topic cache -------------");
        for (String topic : topicCache.keySet()) {
            XLog.d(logTag, topic);
        }
        topicCache.clear();
        XLog.d(logTag, "------------ clear cloud topic cache -------------");
    }
}
