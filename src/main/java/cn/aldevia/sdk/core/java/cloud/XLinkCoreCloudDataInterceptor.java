/*
 * Turns MQTT messages on the standard cloud topics into calls on the CloudMQTTClientManager it was
 * given, and packs and parses the fixed binary layouts of those packets. onCloudData tries the
 * app's notify topic, then the system event topic, then each per-device topic matched through
 * deviceIdOf. Answers are matched to waiting requests by msgId through completeRequest, while
 * syncs, probe answers and events are dispatched. The static helpers are big-endian ByteBuffer
 * codecs sharing the four-byte header built by header, so each pack method and its parse twin must
 * agree on field order and widths.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreConfig;
import cn.aldevia.sdk.core.java.ParseManager;
import cn.aldevia.sdk.core.java.model.cloud.SetRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.cloud.SetRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.models.tlv.TlvProbeCloudResult;
import cn.aldevia.sdk.core.java.mqtt.CloudDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.CloudMQTTClientManager;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreEventNotify;
import cn.aldevia.sdk.core.model.XLinkCoreSysEvent;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Reads the standard cloud topics (short forms of ProtocolConstant) and holds their layouts.
 * Every packet starts with the TLV header (type 2 bytes, body length 2 bytes); cloud answers then
 * carry the request's msgId (2 bytes):
 * <ul>
 * <li>ticket get 21: msgId. Answer 22: msgId, ret (1), ticket length (2), ticket.</li>
 * <li>data point set 7 and sync 6: the cloud SetRequestPacket layout. Answer 8: msgId, ret.</li>
 * <li>probe 32: TlvProbeCloud. Answer 33: TlvProbeCloudResult.</li>
 * <li>notify event 13: fromType (1), fromId (4), messageType (2), notifyFlags (1), payload length
 * (2), payload.</li>
 * <li>system event 14: eventType (2), payload length (2), payload.</li>
 * </ul>
 */
public class XLinkCoreCloudDataInterceptor implements CloudDataInterceptor {

    /**
     * Receiver of every dispatch and completeRequest call this interceptor makes.
     */
    private final CloudMQTTClientManager mManager;

    public XLinkCoreCloudDataInterceptor(CloudMQTTClientManager manager) {
        mManager = manager;
    }

    @Override
    public String[] getDeviceTopics(int deviceId) {
        // Four per-device topics: sync, set answer, ticket answer and probe answer; the notify and
        // system event topics handled in onCloudData are not listed here.
        return new String[]{
                ProtocolConstant.buildDeviceTopic(ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_SYNC_SHORT, deviceId),
                ProtocolConstant.buildDeviceTopic(ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_SET_RESULT_SHORT, deviceId),
                ProtocolConstant.buildDeviceTopic(ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_TICKET_GET_RESULT_SHORT, deviceId),
                ProtocolConstant.buildDeviceTopic(ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_PROBE_RESULT_SHORT, deviceId)
        };
    }

    @Override
    public boolean onCloudData(String topic, byte[] payload) {
        // The notify topic is built for the current user id, so a notify topic carrying another id
        // does not match this check.
        int appId = XLinkCoreConfig.getInstance().getUserId();
        if (topic.equals(ProtocolConstant.buildAppTopic(ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_NOTIFY_EVENT_SHORT, appId))) {
            mManager.dispatchEventNotify(parseEventNotify(payload));
            return true;
        }
        // The system event topic has no id in it and is compared as is.
        if (topic.equals(ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_SYS_EVENT_SHORT)) {
            mManager.dispatchSysEvent(parseSysEvent(payload));
            return true;
        }
        int deviceId = deviceIdOf(topic, ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_SYNC_SHORT);
        if (deviceId > 0) {
            SetRequestPacket sync;
            try {
                // A sync that fails to parse still returns true, with nothing dispatched.
                sync = SetRequestPacketPacketParser.parse(payload);
            } catch (Exception e) {
                return true;
            }
            mManager.dispatchDataPoints(deviceId, XLinkCoreDataPoint.parseDataPoints(sync.payload, 1));
            return true;
        }
        deviceId = deviceIdOf(topic, ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_PROBE_RESULT_SHORT);
        if (deviceId > 0) {
            // A probe answer does two jobs: it completes the waiting probe by its msgId with the
            // raw packet, then dispatches the returned data points; a null parse result does
            // neither but still returns true.
            TlvProbeCloudResult result = ParseManager.getInstance().parseTlvProbeCloudResult(payload);
            if (result != null) {
                mManager.completeRequest(result.msgId, payload);
                mManager.dispatchDataPoints(deviceId, XLinkCoreDataPoint.parseDataPoints(result.datapoints, 1));
            }
            return true;
        }
        // Set and ticket answers carry nothing to dispatch; their msgId at offset 4 picks the
        // waiting request, and the whole packet is handed over for the requester to decode.
        if (deviceIdOf(topic, ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_SET_RESULT_SHORT) > 0
                || deviceIdOf(topic, ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_TICKET_GET_RESULT_SHORT) > 0) {
            mManager.completeRequest(msgIdOf(payload), payload);
            return true;
        }
        // False: none of the topics above matched.
        return false;
    }

    /**
     * The device id in topic when it has the form of template ("$6/{device_id}"), else 0.
     */
    static int deviceIdOf(String topic, String template) {
        // With template "$6/{device_id}" the prefix is "$6/" and the suffix empty: "$6/123" gives
        // 123, "$6/" fails the length check and gives 0, "$6/ab" fails parseInt and gives 0, and
        // "$6/-5" parses to -5, which callers reject by testing for more than 0.
        String prefix = template.substring(0, template.indexOf("{device_id}"));
        String suffix = template.substring(template.indexOf("{device_id}") + "{device_id}".length());
        if (!topic.startsWith(prefix) || !topic.endsWith(suffix) || topic.length() <= prefix.length() + suffix.length()) {
            return 0;
        }
        try {
            return Integer.parseInt(topic.substring(prefix.length(), topic.length() - suffix.length()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static ByteBuffer header(int type, int bodyLength) {
        // Allocates header plus body exactly, so pack methods must fill bodyLength bytes; type and
        // length are cast to short, so values above 65535 wrap.
        ByteBuffer bb = ByteBuffer.allocate(4 + bodyLength);
        bb.putShort((short) type);
        bb.putShort((short) bodyLength);
        return bb;
    }

    /**
     * msgId of a cloud answer, right after the header.
     */
    public static short msgIdOf(byte[] packet) {
        // Absolute read at offset 4 that leaves the position alone; a packet under 6 bytes throws
        // IndexOutOfBoundsException.
        return ByteBuffer.wrap(packet).getShort(4);
    }

    /**
     * ret of a cloud answer, right after the msgId.
     */
    public static int resultCode(byte[] packet) {
        // Reads byte 6 as unsigned, so 0xFF gives 255; a packet of 6 bytes or fewer gives -1,
        // which no real ret can equal.
        return packet.length > 6 ? packet[6] & 0xff : -1;
    }

    public static byte[] packTicketRequest(short msgId) {
        // Body is just the msgId: 2 bytes, 6 bytes in all.
        return header(ProtocolConstant.PACKET_TYPE_CLOUD_TICKET_GET, 2).putShort(msgId).array();
    }

    public static byte[] packTicketResult(short msgId, byte ret, byte[] ticket) {
        int ticketLength = ticket == null ? 0 : ticket.length;
        // Body is msgId 2 + ret 1 + length 2 + ticket; a 16-byte ticket gives body 21 and a
        // 25-byte packet, and a null ticket writes length 0.
        ByteBuffer bb = header(ProtocolConstant.PACKET_TYPE_CLOUD_TICKET_GET_RESULT, 2 + 1 + 2 + ticketLength)
                .putShort(msgId).put(ret).putShort((short) ticketLength);
        if (ticket != null) {
            bb.put(ticket);
        }
        return bb.array();
    }

    /**
     * The ticket of an answer 22; a non-zero ret or an empty ticket fails with 400301.
     */
    public static byte[] parseTicketResult(byte[] packet) throws XLinkCoreException {
        ByteBuffer bb = ByteBuffer.wrap(packet);
        try {
            ((Buffer) bb).position(6);
            int ret = bb.get() & 0xff;
            if (ret != 0) {
                throw new XLinkCoreException("cloud refused ticket: " + ret, 400301);
            }
            // The length is read as a signed short, so a value of 32768 or more turns negative and
            // the array creation throws, landing in the RuntimeException branch as 400303, as does
            // a packet shorter than its stated ticket.
            byte[] ticket = new byte[bb.getShort()];
            bb.get(ticket);
            if (ticket.length == 0) {
                throw new XLinkCoreException("cloud gave an empty ticket", 400301);
            }
            return ticket;
        } catch (RuntimeException e) {
            throw new XLinkCoreException("bad ticket answer", 400303, e);
        }
    }

    public static byte[] packSetResult(short msgId, byte ret) {
        // Body is msgId plus ret, 3 bytes; 7 bytes in all.
        return header(ProtocolConstant.PACKET_TYPE_CLOUD_DATA_POINT_SET_RESULT, 3).putShort(msgId).put(ret).array();
    }

    public static byte[] packEventNotify(XLinkCoreEventNotify notify) {
        int payloadLength = notify.payload == null ? 0 : notify.payload.length;
        // Body is 1 + 4 + 2 + 1 + 2 = 10 bytes before the payload; int fields are cut to the byte
        // or short widths they are written with.
        ByteBuffer bb = header(ProtocolConstant.PACKET_TYPE_CLOUD_NOTIFY_EVENT, 1 + 4 + 2 + 1 + 2 + payloadLength)
                .put((byte) notify.fromType)
                .putInt(notify.fromId)
                .putShort((short) notify.messageType)
                .put((byte) notify.notifyFlags)
                .putShort((short) payloadLength);
        if (notify.payload != null) {
            bb.put(notify.payload);
        }
        return bb.array();
    }

    public static XLinkCoreEventNotify parseEventNotify(byte[] packet) {
        ByteBuffer bb = ByteBuffer.wrap(packet);
        ((Buffer) bb).position(4);
        XLinkCoreEventNotify notify = new XLinkCoreEventNotify();
        notify.fromType = bb.get() & 0xff;
        notify.fromId = bb.getInt();
        notify.messageType = bb.getShort() & 0xffff;
        notify.notifyFlags = bb.get() & 0xff;
        // The payload size comes from the packet's own length field, read unsigned; if fewer bytes
        // remain, bb.get throws BufferUnderflowException.
        notify.payload = new byte[bb.getShort() & 0xffff];
        bb.get(notify.payload);
        return notify;
    }

    public static byte[] packSysEvent(XLinkCoreSysEvent event) {
        int payloadLength = event.eventPayload == null ? 0 : event.eventPayload.length;
        // Body is eventType 2 + length 2 + payload.
        ByteBuffer bb = header(ProtocolConstant.PACKET_TYPE_CLOUD_SYS_EVENT, 2 + 2 + payloadLength)
                .putShort((short) event.eventType)
                .putShort((short) payloadLength);
        if (event.eventPayload != null) {
            bb.put(event.eventPayload);
        }
        return bb.array();
    }

    public static XLinkCoreSysEvent parseSysEvent(byte[] packet) {
        ByteBuffer bb = ByteBuffer.wrap(packet);
        ((Buffer) bb).position(4);
        XLinkCoreSysEvent event = new XLinkCoreSysEvent();
        // Both shorts are masked to unsigned, so an eventType of 0xFFFF reads as 65535.
        event.eventType = bb.getShort() & 0xffff;
        event.eventPayload = new byte[bb.getShort() & 0xffff];
        bb.get(event.eventPayload);
        return event;
    }
}
