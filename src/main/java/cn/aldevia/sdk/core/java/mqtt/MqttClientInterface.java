package cn.aldevia.sdk.core.java.mqtt;

/**
 * The MQTT client the core drives (PahoMqttClient): init with a broker URL and a client id,
 * connect, publish, subscribe, and a callback for received messages and a lost connection.
 */
public interface MqttClientInterface {

    void init(String url, String clientID, ClientCallback clientCallback) throws Exception;

    void deinit();

    void connect(ConnectOption connectOption, ConnectCallback connectCallback);

    void disconnect();

    boolean isConnected();

    void publish(String topic, byte[] content, MQTTQoS qosLevel, boolean retain, PublishCallback publishCallback);

    void subscribeTopic(String[] topics, MQTTQoS qosLevel, SubscribeCallback callback);

    void unsubscribeTopic(String[] topics, UnsubscribeCallback callback);

    enum MQTTQoS {
        AT_MOST_ONCE, AT_LEAST_ONCE, EXACTLY_ONCE
    }

    class ConnectOption {
        public String username;
        public String password = "";
        public int keepAlive;
        public int connectTimeout;
        public boolean clearSession = true;
    }

    interface ClientCallback {
        void onConnectionLost(Throwable cause);

        void onRecvPublish(int messageId, String topic, byte[] payload);
    }

    interface ConnectCallback {
        void onSuccess();

        /**
         * The broker refused the connection with this CONNACK return code.
         */
        void onFailure(int returnCode);

        void onFailure(Throwable throwable);
    }

    interface PublishCallback {
        void onSuccess();

        void onFailure(Throwable throwable);
    }

    interface SubscribeCallback {
        void onSuccess();

        void onFailure(Throwable throwable);
    }

    interface UnsubscribeCallback {
        void onSuccess();

        void onFailure(Throwable throwable);
    }
}
