package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.java.ParseManager;
import cn.aldevia.sdk.core.java.model.local.SetRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.local.SetRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.models.tlv.TlvProbeResult;
import cn.aldevia.sdk.core.java.mqtt.LocalDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.LocalMQTTClientManager;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.core.protocol.ProtocolManager;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the standard local topics ("$xlink/device/{id}/...", ProtocolConstant) and holds the
 * local layouts. Requests are the TLV header, timestamp (4), msgId (2) and their body; answers
 * start with the result header (TLV header, timestamp, msgId, ret (1)):
 * <ul>
 * <li>pairing handshake 3 (PairingHandshakeRequestPacket), answer 4 (HandshakeDeviceResponse: the
 * pairing session id and the pairing key).</li>
 * <li>pairing 5 (no body) on the pairing session's topic, answer 6 with the pairing id (2).</li>
 * <li>session handshake 8 (SessionHandshakeRequestPacket; the auth data is the
 * SessionHandshakeAuthPacket encrypted with AES/CBC/PKCS5Padding, the pairing key and the fixed
 * IV), answer 9 (HandshakeDeviceResponse: session id and key).</li>
 * <li>disconnect 7 (no body), no answer.</li>
 * <li>data point set 12 (local SetRequestPacket), answer 13; sync 11 from the device, same
 * layout as 12.</li>
 * <li>probe 0x66 (TlvProbe), answer 0x67 (TlvProbeResult).</li>
 * </ul>
 */
public class XLinkCoreLocalDataInterceptor implements LocalDataInterceptor {

    private final LocalMQTTClientManager mManager;

    public XLinkCoreLocalDataInterceptor(LocalMQTTClientManager manager) {
        mManager = manager;
    }

    @Override
    public String[] getSessionTopics(String devTag, String sessionId) {
        Collection<String> topics = ProtocolManager.getInstance().getPresubscribedSessionTopics(devTag, sessionId);
        if (topics != null && topics.size() > 0) {
            return topics.toArray(new String[0]);
        }
        return new String[]{
                ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_SYNC, sessionId),
                ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_SET_RESULT, sessionId),
                ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_PROBE_RESULT, sessionId)
        };
    }

    @Override
    public boolean onLocalData(String clientTag, String topic, byte[] payload) {
        String[] parts = topic.split("/", 4);
        if (parts.length < 4 || !"$xlink".equals(parts[0]) || !"device".equals(parts[1])) {
            return false;
        }
        String id = parts[2];
        String rest = parts[3];
        if ("datapoint/sync".equals(rest)) {
            SetRequestPacket sync;
            try {
                sync = SetRequestPacketPacketParser.parse(payload);
            } catch (Exception e) {
                return true;
            }
            mManager.dispatchDataPoints(id, XLinkCoreDataPoint.parseDataPoints(sync.payload, -1));
            return true;
        }
        if ("probe/result".equals(rest)) {
            TlvProbeResult result = ParseManager.getInstance().parseTlvProbeResult(payload);
            if (result != null) {
                mManager.completeRequest(result.msgId, payload);
                if (result.ret == 0) {
                    mManager.dispatchDataPoints(id, XLinkCoreDataPoint.parseDataPoints(result.datapoints, -1));
                }
            }
            return true;
        }
        if ("pairing/handshake/result".equals(rest) || "pairing/result".equals(rest)
                || "session/handshake/result".equals(rest) || "datapoint/set/result".equals(rest)) {
            mManager.completeRequest(msgIdOf(payload), payload);
            return true;
        }
        return false;
    }

    /**
     * msgId of a local answer: after the TLV header and the timestamp.
     */
    public static short msgIdOf(byte[] packet) {
        return ByteBuffer.wrap(packet).getShort(8);
    }

    /**
     * ret of a local answer, right after the msgId.
     */
    public static int resultCode(byte[] packet) {
        return packet.length > 10 ? packet[10] & 0xff : -1;
    }

    /**
     * A request without body (pairing 5, disconnect 7) or, with ret and body, an answer.
     */
    public static byte[] packRequest(short type, int timestamp, short msgId) {
        return ByteBuffer.allocate(10).putShort(type).putShort((short) 6).putInt(timestamp).putShort(msgId).array();
    }

    public static byte[] packResult(short type, int timestamp, short msgId, byte ret, byte[] body) {
        int bodyLength = body == null ? 0 : body.length;
        ByteBuffer bb = ByteBuffer.allocate(11 + bodyLength)
                .putShort(type).putShort((short) (7 + bodyLength)).putInt(timestamp).putShort(msgId).put(ret);
        if (body != null) {
            bb.put(body);
        }
        return bb.array();
    }

    /**
     * Pairing id of a pairing answer (6), after the result header.
     */
    public static short pairingIdOf(byte[] packet) {
        return ByteBuffer.wrap(packet).getShort(11);
    }

    /**
     * Encrypts (Cipher.ENCRYPT_MODE) or decrypts the session handshake auth data with the
     * 16-byte pairing key.
     */
    public static byte[] authCipher(int mode, byte[] pairingKey, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(ProtocolConstant.SESSION_LOCAL_ENCRYPTION_ALGORITHM_AES_CBC_PKCS5PADDING);
        cipher.init(mode, new SecretKeySpec(pairingKey, "AES"),
                new IvParameterSpec(ProtocolConstant.SESSION_LOCAL_ENCRYPTION_AES_IV));
        return cipher.doFinal(data);
    }
}
