// Stand-in for the Wi-Fi gateway's local side: its MQTT broker (moquette, in this JVM, on
// 127.0.0.1) and what the gateway answers there (pairing, session handshake, data points, probe,
// sub-device list, tickets and pairing). Written from the SDK's ProtocolConstant topics and the
// local packet layouts its classes document; part of the WifiGateway stand-in.
package standin;

import cn.aldevia.sdk.core.protocol.ProtocolConstant;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The gateway's broker on 127.0.0.1:{@value #BROKER_PORT} (the port the SDK expects a device's
 * broker on). The app connects after the LAN connect request and talks on "$xlink/device/..."
 * topics:
 * <ul>
 * <li>{mac}/pairing/handshake (3, with a ticket when bit 0 of the option is set): answered on
 * .../result (4) with a pairing session id (8) and a pairing key (16). A device nobody has
 * subscribed pairs without a ticket; a subscribed one needs a ticket it handed out (through the
 * cloud or as a sub-device ticket).</li>
 * <li>{pairing session id}/pairing (5): answered (6) with the pairing id (2).</li>
 * <li>{mac}/session/handshake (8, the auth data encrypted with the pairing key, AES/CBC/PKCS5,
 * the protocol's fixed IV, holding the request's timestamp): answered (9) with a session id (8)
 * and a session key (16); ret 2 for an unknown pairing, 3 for auth data that does not decrypt or
 * match. A sub-device's session uses its gateway's pairing.</li>
 * <li>{session id}/datapoint/set (12): answered on .../set/result (13); the device then sends
 * .../datapoint/sync (11) on each of its sessions and tells the cloud.</li>
 * <li>{session id}/probe (0x66): answered on .../probe/result (0x67) with the data points.</li>
 * <li>{session id}/gateway (the gateway's session): sub-device list 0x0101, tickets 0x0103, pairing
 * a sub-device 0x0105, answered on .../gateway/result.</li>
 * <li>{mac}/disconnect (7): the device's sessions end.</li>
 * </ul>
 * Requests: TLV header (type 2, length 2), timestamp (4), msgId (2), body. Answers: TLV header,
 * timestamp, msgId, ret (1), body.
 */
class GatewayBroker {

    public static final int BROKER_PORT = 1883;
    private static final String PREFIX = "$xlink/device/";

    private final WifiGateway gateway;
    private final SecureRandom random = new SecureRandom();
    /** pairing session id (hex) to the pairing key it was handed out with */
    private final Map<String, byte[]> pairingSessions = new ConcurrentHashMap<>();
    /** pairing id to pairing key */
    private final Map<Short, byte[]> pairings = new ConcurrentHashMap<>();
    /** session id (hex) to the device it is a session of */
    private final Map<String, WifiGateway.Node> sessions = new ConcurrentHashMap<>();
    private short nextPairingId = 1;
    private short nextMsgId = 1;
    private Server broker;

    GatewayBroker(WifiGateway gateway) {
        this.gateway = gateway;
    }

    void start() throws IOException {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(BROKER_PORT));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(p), Collections.singletonList(new Handler()), null,
                new IAuthenticator() {
                    @Override
                    public boolean checkValid(String clientId, String username, byte[] password) {
                        // anyone on the LAN may connect; pairing and sessions guard the device
                        return true;
                    }
                }, null);
    }

    void stop() {
        if (broker != null) {
            broker.stopServer();
            broker = null;
        }
        sessions.clear();
    }

    private final class Handler extends AbstractInterceptHandler {
        @Override
        public String getID() {
            return "gateway-standin";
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
            String topic = message.getTopicName();
            if (!topic.startsWith(PREFIX)) {
                return;
            }
            String[] parts = topic.substring(PREFIX.length()).split("/", 2);
            if (parts.length < 2) {
                return;
            }
            try {
                onRequest(parts[0], parts[1], payload);
            } catch (RuntimeException e) {
                // a packet of the wrong shape gets no answer, as from a real device
            }
        }
    }

    private void onRequest(String id, String action, byte[] packet) {
        ByteBuffer bb = ByteBuffer.wrap(packet);
        short type = bb.getShort();
        bb.getShort();
        int timestamp = bb.getInt();
        if (type == ProtocolConstant.PACKET_TYPE_LOCAL_SESSION_HANDSHAKE) {
            // this one has msgId before pairingId and timestamp
            bb.position(4);
        }
        if ("pairing/handshake".equals(action) && type == ProtocolConstant.PACKET_TYPE_LOCAL_PAIRING_HANDSHAKE) {
            onPairingHandshake(id, timestamp, bb);
        } else if ("pairing".equals(action) && type == ProtocolConstant.PACKET_TYPE_LOCAL_PAIRING) {
            onPairing(id, timestamp, bb.getShort());
        } else if ("session/handshake".equals(action) && type == ProtocolConstant.PACKET_TYPE_LOCAL_SESSION_HANDSHAKE) {
            onSessionHandshake(id, bb);
        } else if ("disconnect".equals(action) && type == ProtocolConstant.PACKET_TYPE_LOCAL_DISCONNECT) {
            WifiGateway.Node node = gateway.getNode(id);
            if (node != null) {
                sessions.values().removeAll(Collections.singleton(node));
            }
        } else if ("datapoint/set".equals(action) && type == ProtocolConstant.PACKET_TYPE_LOCAL_DATA_POINT_SET) {
            onSetDataPoints(id, timestamp, bb, packet.length);
        } else if ("probe".equals(action) && type == ProtocolConstant.PACKET_TYPE_LOCAL_PROBE) {
            onProbe(id, bb);
        } else if ("gateway".equals(action)) {
            WifiGateway.Node node = sessions.get(id);
            if (node != null && node == gateway.getGatewayNode()) {
                publish(PREFIX + id + "/gateway/result", gateway.onGatewayRequest(packet));
            }
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    private byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    static byte[] result(short type, int timestamp, short msgId, int ret, byte[] body) {
        int bodyLength = body == null ? 0 : body.length;
        ByteBuffer bb = ByteBuffer.allocate(11 + bodyLength)
                .putShort(type).putShort((short) (7 + bodyLength)).putInt(timestamp).putShort(msgId).put((byte) ret);
        if (body != null) {
            bb.put(body);
        }
        return bb.array();
    }

    private void onPairingHandshake(String mac, int timestamp, ByteBuffer bb) {
        short msgId = bb.getShort();
        byte option = bb.get();
        byte[] ticket = null;
        if ((option & 0x01) != 0) {
            ticket = new byte[bb.get() & 0xff];
            bb.get(ticket);
        }
        WifiGateway.Node node = gateway.getNode(mac);
        int ret;
        if (node == null) {
            ret = 4;
        } else if (ticket != null) {
            ret = node.useTicket(ticket) ? 0 : 4;
        } else {
            ret = gateway.isSubscribed(node) ? 4 : 0;
        }
        String topic = PREFIX + mac + "/pairing/handshake/result";
        if (ret != 0) {
            publish(topic, result(ProtocolConstant.PACKET_TYPE_LOCAL_PAIRING_HANDSHAKE_RESULT, timestamp, msgId, ret, null));
            return;
        }
        byte[] pairingSessionId = randomBytes(8);
        byte[] pairingKey = randomBytes(16);
        pairingSessions.put(hex(pairingSessionId), pairingKey);
        byte[] body = ByteBuffer.allocate(24).put(pairingSessionId).put(pairingKey).array();
        publish(topic, result(ProtocolConstant.PACKET_TYPE_LOCAL_PAIRING_HANDSHAKE_RESULT, timestamp, msgId, 0, body));
    }

    private void onPairing(String pairingSessionId, int timestamp, short msgId) {
        byte[] key = pairingSessions.remove(pairingSessionId.toLowerCase(Locale.ROOT));
        String topic = PREFIX + pairingSessionId + "/pairing/result";
        if (key == null) {
            publish(topic, result(ProtocolConstant.PACKET_TYPE_LOCAL_PAIRING_RESULT, timestamp, msgId, 2, null));
            return;
        }
        short pairingId;
        synchronized (this) {
            pairingId = nextPairingId++;
        }
        pairings.put(pairingId, key);
        byte[] body = ByteBuffer.allocate(2).putShort(pairingId).array();
        publish(topic, result(ProtocolConstant.PACKET_TYPE_LOCAL_PAIRING_RESULT, timestamp, msgId, 0, body));
    }

    private void onSessionHandshake(String mac, ByteBuffer bb) {
        short msgId = bb.getShort();
        short pairingId = bb.getShort();
        int timestamp = bb.getInt();
        byte[] authData = new byte[bb.getShort() & 0xffff];
        bb.get(authData);
        WifiGateway.Node node = gateway.getNode(mac);
        byte[] key = pairings.get(pairingId);
        int ret;
        if (node == null) {
            ret = 1;
        } else if (key == null) {
            ret = 2;
        } else {
            ret = authTimestamp(key, authData) == timestamp ? 0 : 3;
        }
        String topic = PREFIX + mac + "/session/handshake/result";
        if (ret != 0) {
            publish(topic, result(ProtocolConstant.PACKET_TYPE_LOCAL_SESSION_HANDSHAKE_RESULT, timestamp, msgId, ret, null));
            return;
        }
        byte[] sessionId = randomBytes(8);
        byte[] sessionKey = randomBytes(16);
        sessions.put(hex(sessionId), node);
        byte[] body = ByteBuffer.allocate(24).put(sessionId).put(sessionKey).array();
        publish(topic, result(ProtocolConstant.PACKET_TYPE_LOCAL_SESSION_HANDSHAKE_RESULT, timestamp, msgId, 0, body));
    }

    /** The timestamp in the auth data, or -1 when it does not decrypt with the key. */
    private static int authTimestamp(byte[] key, byte[] authData) {
        try {
            Cipher cipher = Cipher.getInstance(ProtocolConstant.SESSION_LOCAL_ENCRYPTION_ALGORITHM_AES_CBC_PKCS5PADDING);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(ProtocolConstant.SESSION_LOCAL_ENCRYPTION_AES_IV));
            byte[] plain = cipher.doFinal(authData);
            return plain.length >= 4 ? ByteBuffer.wrap(plain).getInt() : -1;
        } catch (GeneralSecurityException e) {
            return -1;
        }
    }

    private void onSetDataPoints(String sessionId, int timestamp, ByteBuffer bb, int length) {
        short msgId = bb.getShort();
        byte flag = bb.get();
        if ((flag & 0x80) != 0) {
            int nameLen = bb.getShort() & 0xffff;
            bb.position(bb.position() + nameLen);
        }
        byte[] dataPoints = new byte[length - bb.position()];
        bb.get(dataPoints);
        WifiGateway.Node node = sessions.get(sessionId.toLowerCase(Locale.ROOT));
        int ret = node == null ? 1 : node.setDataPoints(dataPoints);
        publish(PREFIX + sessionId + "/datapoint/set/result",
                result(ProtocolConstant.PACKET_TYPE_LOCAL_DATA_POINT_SET_RESULT, timestamp, msgId, ret, null));
    }

    private void onProbe(String sessionId, ByteBuffer bb) {
        int timestamp = bb.getInt(4);
        short msgId = bb.getShort();
        bb.get();
        int count = bb.get() & 0xff;
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            indexes.add(bb.get() & 0xff);
        }
        WifiGateway.Node node = sessions.get(sessionId.toLowerCase(Locale.ROOT));
        String topic = PREFIX + sessionId + "/probe/result";
        if (node == null) {
            publish(topic, result(ProtocolConstant.PACKET_TYPE_LOCAL_PROBE_RESULT, timestamp, msgId, 1, null));
            return;
        }
        byte[] dataPoints = selectDataPoints(node.getDataPoints(), indexes);
        byte[] body = ByteBuffer.allocate(1 + dataPoints.length).put((byte) 0).put(dataPoints).array();
        publish(topic, result(ProtocolConstant.PACKET_TYPE_LOCAL_PROBE_RESULT, timestamp, msgId, 0, body));
    }

    /** The device's data points changed: each of its sessions hears a sync (11). */
    void sync(WifiGateway.Node node, byte[] dataPoints) {
        short msgId;
        synchronized (this) {
            msgId = nextMsgId++;
            if (nextMsgId < 0) {
                nextMsgId = 1;
            }
        }
        ByteBuffer packet = ByteBuffer.allocate(4 + 4 + 2 + 1 + dataPoints.length)
                .putShort(ProtocolConstant.PACKET_TYPE_LOCAL_SYNC)
                .putShort((short) (4 + 2 + 1 + dataPoints.length))
                .putInt((int) (System.currentTimeMillis() / 1000))
                .putShort(msgId)
                .put((byte) 0x40)
                .put(dataPoints);
        for (Map.Entry<String, WifiGateway.Node> entry : sessions.entrySet()) {
            if (entry.getValue() == node) {
                publish(PREFIX + entry.getKey() + "/datapoint/sync", packet.array());
            }
        }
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
        server.internalPublish(message, "gateway");
    }

    /** A device identifier frame: mac length (1), mac, pid length (1), pid. */
    static byte[] identifierFrame(byte[] mac, byte[] pid) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(mac.length);
        out.write(mac, 0, mac.length);
        out.write(pid.length);
        out.write(pid, 0, pid.length);
        return out.toByteArray();
    }

    /** The data points (wire bytes) with the given indexes; all of them for none. */
    static byte[] selectDataPoints(byte[] dataPoints, List<Integer> indexes) {
        if (indexes.isEmpty()) {
            return dataPoints;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer bb = ByteBuffer.wrap(dataPoints);
        while (bb.hasRemaining()) {
            int start = bb.position();
            int index = bb.get() & 0xff;
            int length = 3 + (bb.getShort() & 0xfff);
            bb.position(start + length);
            if (indexes.contains(index)) {
                out.write(dataPoints, start, length);
            }
        }
        return out.toByteArray();
    }
}
