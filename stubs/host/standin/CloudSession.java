// Stand-in for the IoT cloud's MQTT side: a moquette broker in this JVM on 127.0.0.1 (TLS, with a
// self-signed certificate made by the JDK's keytool at start) and the cloud's answers to the app's
// requests on it. Written from the SDK's ProtocolConstant topics and the packet layouts its cloud
// classes document; part of the IotCloud stand-in.
package standin;

import cn.aldevia.sdk.core.protocol.ProtocolConstant;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The cloud session. An app logs in with its user id as user name and the "authorize" string of
 * its REST login as password; it may use the topics of its own app id and of the devices it has
 * subscribed. Requests ("$7" set, "$w" probe, "$l" ticket; the short topics of ProtocolConstant)
 * go to the device through {@link IotCloud.DeviceLink} and are answered on the matching result
 * topic with the request's msgId; data point changes of a device go to "$6/{device_id}".
 * <p>
 * Packets: TLV header (type 2 bytes, body length 2 bytes), then for a set (7) msgId, flag, [name
 * length, name when flag bit 7], data points; set result (8) msgId, ret; sync (6) as set; probe
 * (32) msgId, flag, count, indexes; probe result (33) msgId, flag, timestamp (4), data points;
 * ticket get (21) msgId; ticket result (22) msgId, ret, ticket length (2), ticket.
 */
class CloudSession {

    private static final String KEYSTORE_PASSWORD = "standin";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /** Gateway requests through the cloud: "$xlink/device/{device_id}/gateway", answered on ".../result". */
    private static final String GATEWAY_PREFIX = "$xlink/device/";
    private static final String GATEWAY_SUFFIX = "/gateway";

    private final IotCloud cloud;
    private final SecureRandom random = new SecureRandom();
    /** user id to the authorize string of its last login */
    private final Map<Integer, String> authorizes = new ConcurrentHashMap<>();
    private final AtomicInteger msgIds = new AtomicInteger(1);
    private Server broker;
    private File keystore;
    private int sslPort;

    CloudSession(IotCloud cloud) {
        this.cloud = cloud;
    }

    void start() throws IOException {
        keystore = makeKeystore();
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "disabled");
        // A free port chosen here: the broker binds it before startServer returns, but records it
        // in a plain map on its event loop, so reading it back while that write runs can lose it.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            sslPort = free.getLocalPort();
        }
        p.setProperty("ssl_port", String.valueOf(sslPort));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("jks_path", keystore.getAbsolutePath());
        p.setProperty("key_store_type", "pkcs12");
        p.setProperty("key_store_password", KEYSTORE_PASSWORD);
        p.setProperty("key_manager_password", KEYSTORE_PASSWORD);
        p.setProperty("allow_anonymous", "false");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(p), Collections.singletonList(new Handler()), null,
                new Authenticator(), new Authorizator());
        // the app's MQTT client trusts the broker's certificate through the default trust store
        System.setProperty("javax.net.ssl.trustStore", keystore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "pkcs12");
    }

    void stop() {
        if (broker != null) {
            broker.stopServer();
            broker = null;
        }
    }

    int getPort() {
        return sslPort;
    }

    /** A self-signed certificate for 127.0.0.1, made with the JDK's keytool. */
    private static File makeKeystore() throws IOException {
        File dir = File.createTempFile("cloud-standin", "");
        if (!dir.delete() || !dir.mkdir()) {
            throw new IOException("no temp dir");
        }
        File file = new File(dir, "cloud.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "cloud", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", file.getAbsolutePath(),
                "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD)
                .redirectErrorStream(true).start();
        try {
            while (process.getInputStream().read() >= 0) {
                // drain
            }
            if (process.waitFor() != 0 || !file.isFile()) {
                throw new IOException("keytool failed");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        file.deleteOnExit();
        dir.deleteOnExit();
        return file;
    }

    /** A fresh authorize string for the user's cloud session (replaces the previous one). */
    String issueAuthorize(int userId) {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        authorizes.put(userId, sb.toString());
        return sb.toString();
    }

    private final class Authenticator implements IAuthenticator {
        @Override
        public boolean checkValid(String clientId, String username, byte[] password) {
            try {
                String expected = authorizes.get(Integer.parseInt(username));
                return expected != null && password != null && expected.equals(new String(password, UTF_8));
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

    /**
     * "$x/{app_id}" topics only for the app itself, "$x/{device_id}" topics only for subscribers of
     * the device; "$e" (system events) for everyone.
     */
    private final class Authorizator implements IAuthorizatorPolicy {
        @Override
        public boolean canWrite(Topic topic, String user, String client) {
            return allowed(topic.toString(), user);
        }

        @Override
        public boolean canRead(Topic topic, String user, String client) {
            return allowed(topic.toString(), user);
        }

        private boolean allowed(String topic, String user) {
            int userId;
            try {
                userId = Integer.parseInt(user);
            } catch (NumberFormatException e) {
                return false;
            }
            if (topic.equals(ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_SYS_EVENT_SHORT)
                    || topic.equals(ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_SUBSCRIBE_DEVICE_SHORT)) {
                return true;
            }
            if (topic.startsWith(GATEWAY_PREFIX)) {
                String rest = topic.substring(GATEWAY_PREFIX.length());
                int slash = rest.indexOf('/');
                try {
                    return slash > 0 && cloud.isSubscribed(userId, Integer.parseInt(rest.substring(0, slash)));
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            int slash = topic.indexOf('/');
            if (slash < 0) {
                return false;
            }
            String kind = topic.substring(0, slash + 1);
            int id;
            try {
                id = Integer.parseInt(topic.substring(slash + 1));
            } catch (NumberFormatException e) {
                return false;
            }
            for (String appTopic : new String[]{ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_NOTIFY_EVENT_SHORT,
                    ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_OFFLINE_SHORT,
                    ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_SUBSCRIBE_DEVICE_RESULT_SHORT}) {
                if (appTopic.startsWith(kind)) {
                    return id == userId;
                }
            }
            return cloud.isSubscribed(userId, id);
        }
    }

    private final class Handler extends AbstractInterceptHandler {
        @Override
        public String getID() {
            return "cloud-standin";
        }

        @Override
        public void onSessionLoopError(Throwable error) {
            error.printStackTrace();
        }

        @Override
        public void onPublish(InterceptPublishMessage message) {
            ByteBuf buf = message.getPayload();
            byte[] payload = new byte[buf.readableBytes()];
            buf.getBytes(buf.readerIndex(), payload);
            try {
                onRequest(Integer.parseInt(message.getUsername()), message.getTopicName(), payload);
            } catch (RuntimeException e) {
                // a packet of the wrong shape gets no answer, as from the real cloud
            }
        }
    }

    private void onRequest(int userId, String topic, byte[] packet) {
        if (topic.equals(ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_SUBSCRIBE_DEVICE_SHORT)) {
            onSubscribe(userId, packet);
            return;
        }
        int deviceId = deviceIdOf(topic, ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_SET_SHORT);
        if (deviceId > 0) {
            onSetDataPoints(userId, deviceId, packet);
            return;
        }
        deviceId = deviceIdOf(topic, ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_PROBE_SHORT);
        if (deviceId > 0) {
            onProbe(userId, deviceId, packet);
            return;
        }
        deviceId = deviceIdOf(topic, ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_TICKET_GET_SHORT);
        if (deviceId > 0) {
            onTicket(userId, deviceId, packet);
            return;
        }
        if (topic.startsWith(GATEWAY_PREFIX) && topic.endsWith(GATEWAY_SUFFIX)) {
            deviceId = Integer.parseInt(topic.substring(GATEWAY_PREFIX.length(), topic.length() - GATEWAY_SUFFIX.length()));
            IotCloud.Device device = subscribedDevice(userId, deviceId);
            if (device != null && device.online) {
                publish(topic + "/result", device.link.gatewayRequest(packet));
            }
        }
    }

    /** The device id of a topic of the form of template ("$7/{device_id}"), else 0. */
    private static int deviceIdOf(String topic, String template) {
        String prefix = template.substring(0, template.indexOf("{device_id}"));
        if (!topic.startsWith(prefix)) {
            return 0;
        }
        try {
            return Integer.parseInt(topic.substring(prefix.length()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private IotCloud.Device subscribedDevice(int userId, int deviceId) {
        IotCloud.Device device = cloud.getDevice(deviceId);
        return device != null && cloud.isSubscribed(userId, deviceId) ? device : null;
    }

    private void onSetDataPoints(int userId, int deviceId, byte[] packet) {
        ByteBuffer bb = ByteBuffer.wrap(packet);
        if (bb.getShort() != ProtocolConstant.PACKET_TYPE_CLOUD_DATA_POINT_SET) {
            return;
        }
        int rest = bb.getShort() & 0xffff;
        short msgId = bb.getShort();
        byte flag = bb.get();
        rest -= 3;
        if ((flag & 0x80) != 0) {
            int nameLen = bb.getShort() & 0xffff;
            bb.position(bb.position() + nameLen);
            rest -= 2 + nameLen;
        }
        byte[] dataPoints = new byte[rest];
        bb.get(dataPoints);
        IotCloud.Device device = subscribedDevice(userId, deviceId);
        int ret;
        if (device == null) {
            ret = 1;
        } else if (!device.online) {
            ret = 2;
        } else {
            ret = device.link.setDataPoints(dataPoints);
        }
        ByteBuffer answer = header(ProtocolConstant.PACKET_TYPE_CLOUD_DATA_POINT_SET_RESULT, 3);
        answer.putShort(msgId).put((byte) ret);
        publish(ProtocolConstant.buildDeviceTopic(ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_SET_RESULT_SHORT,
                deviceId), answer.array());
    }

    private void onProbe(int userId, int deviceId, byte[] packet) {
        ByteBuffer bb = ByteBuffer.wrap(packet);
        if (bb.getShort() != ProtocolConstant.PACKET_TYPE_CLOUD_PROBE) {
            return;
        }
        bb.getShort();
        short msgId = bb.getShort();
        bb.get();
        int count = bb.get() & 0xff;
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            indexes.add(bb.get() & 0xff);
        }
        IotCloud.Device device = subscribedDevice(userId, deviceId);
        if (device == null) {
            return;
        }
        byte[] dataPoints = GatewayBroker.selectDataPoints(device.link.getDataPoints(), indexes);
        ByteBuffer answer = header(ProtocolConstant.PACKET_TYPE_CLOUD_PROBE_RESULT, 2 + 1 + 4 + dataPoints.length);
        answer.putShort(msgId).put((byte) 0).putInt((int) (System.currentTimeMillis() / 1000)).put(dataPoints);
        publish(ProtocolConstant.buildDeviceTopic(ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_PROBE_RESULT_SHORT, deviceId),
                answer.array());
    }

    private void onTicket(int userId, int deviceId, byte[] packet) {
        ByteBuffer bb = ByteBuffer.wrap(packet);
        if (bb.getShort() != ProtocolConstant.PACKET_TYPE_CLOUD_TICKET_GET) {
            return;
        }
        bb.getShort();
        short msgId = bb.getShort();
        IotCloud.Device device = subscribedDevice(userId, deviceId);
        byte[] ticket = device == null ? new byte[0] : device.link.newTicket();
        ByteBuffer answer = header(ProtocolConstant.PACKET_TYPE_CLOUD_TICKET_GET_RESULT, 2 + 1 + 2 + ticket.length);
        answer.putShort(msgId).put((byte) (device == null ? 1 : 0)).putShort((short) ticket.length).put(ticket);
        publish(ProtocolConstant.buildDeviceTopic(ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_TICKET_GET_RESULT_SHORT,
                deviceId), answer.array());
    }

    /**
     * Subscription (15): msgId, pid length (2), pid, mac length (2), mac, ticket length (2), ticket;
     * answered on "$g/{app_id}" (16) with msgId, ret and the device id (4). A device nobody has
     * subscribed is subscribed without a ticket, any other only with a ticket the device (or its
     * gateway) handed out; ret 1 for an unknown device, 2 for a missing or wrong ticket.
     */
    private void onSubscribe(int userId, byte[] packet) {
        ByteBuffer bb = ByteBuffer.wrap(packet);
        if (bb.getShort() != ProtocolConstant.PACKET_TYPE_CLOUD_SUBSCRIPTION) {
            return;
        }
        bb.getShort();
        short msgId = bb.getShort();
        byte[] pid = new byte[bb.getShort() & 0xffff];
        bb.get(pid);
        byte[] mac = new byte[bb.getShort() & 0xffff];
        bb.get(mac);
        byte[] ticket = new byte[bb.getShort() & 0xffff];
        bb.get(ticket);
        IotCloud.Device device = cloud.findDevice(WifiGateway.bytesToHex(mac), new String(pid, UTF_8));
        int ret;
        if (device == null) {
            ret = 1;
        } else if (ticket.length > 0 ? device.link.useTicket(ticket) : cloud.getSubscribers(device.id).isEmpty()) {
            ret = cloud.subscribe(userId, device.id) ? 0 : 1;
        } else {
            ret = 2;
        }
        ByteBuffer answer = header(ProtocolConstant.PACKET_TYPE_CLOUD_SUBSCRIPTION_RESULT, 2 + 1 + 4);
        answer.putShort(msgId).put((byte) ret).putInt(ret == 0 ? device.id : 0);
        publish(ProtocolConstant.buildAppTopic(ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_SUBSCRIBE_DEVICE_RESULT_SHORT,
                userId), answer.array());
    }

    /** Tells the subscribers of the device its data points (sync, packet 6). */
    void publishDataPointSync(IotCloud.Device device, byte[] dataPoints) {
        ByteBuffer packet = header(ProtocolConstant.PACKET_TYPE_CLOUD_SYNC, 2 + 1 + dataPoints.length);
        packet.putShort((short) (msgIds.getAndIncrement() & 0x7fff)).put((byte) 0x40).put(dataPoints);
        publish(ProtocolConstant.buildDeviceTopic(ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_SYNC_SHORT,
                device.id), packet.array());
    }

    private static ByteBuffer header(int type, int bodyLength) {
        ByteBuffer bb = ByteBuffer.allocate(4 + bodyLength);
        bb.putShort((short) type);
        bb.putShort((short) bodyLength);
        return bb;
    }

    private void publish(String topic, byte[] payload) {
        Server server = broker;
        if (server == null || payload == null) {
            return;
        }
        MqttPublishMessage message = MqttMessageBuilders.publish()
                .topicName(topic)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false)
                .payload(Unpooled.wrappedBuffer(payload))
                .build();
        server.internalPublish(message, "cloud");
    }
}
