/*
 * Keeps an in-memory map of gateways and the sub devices behind them, and packs, sends and parses
 * the gateway requests. Each public request picks local or cloud, takes a fresh msgId and a packet
 * from the pack methods, and goes through request(). request() fails the callback early on a null
 * gateway or packet, and otherwise sends over the gateway's local session or to its cloud id.
 * Answers pass through Answer, which strips the result header via body() and parses the rest; for
 * the list and pair requests it also updates the cache before the caller's callback runs. The
 * static pack and parse methods for results and pass-through mirror each other's layouts.
 */
package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.java.local.XLinkCoreLocalDataInterceptor;
import cn.aldevia.sdk.core.java.model.gateway.CategoryDeviceInfo;
import cn.aldevia.sdk.core.java.model.gateway.DeviceIdentifierFrame;
import cn.aldevia.sdk.core.java.model.gateway.GetSubDeviceTicketRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.PairDeviceRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.PassThroughG2SRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.SubDeviceTicketInfo;
import cn.aldevia.sdk.core.java.model.parse.gateway.DeviceIdentifierFramePacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.GetSubDeviceTicketRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.PairDeviceRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.CloudMQTTClientManager;
import cn.aldevia.sdk.core.java.mqtt.LocalMQTTClientManager;
import cn.aldevia.sdk.core.java.mqtt.PendingRequests;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gateways and their sub devices: which devices are gateways, which gateway a sub device sits
 * behind, and the gateway requests (sub-device list, sub-device tickets, pairing a sub device)
 * over a gateway's local session or its cloud session.
 * <p>
 * The requests go to "$xlink/device/{session_id}/gateway" (local) or
 * "$xlink/device/{device_id}/gateway" (cloud); the gateway answers on the same topic plus
 * "/result". Requests have the local layout (TLV header, timestamp, msgId, body), answers the
 * local result header (TLV header, timestamp, msgId, ret) and a body:
 * <ul>
 * <li>0x0101 sub-device list (no body); answer 0x0102: count (1), per sub device its cloud id
 * (4) and its device identifier frame.</li>
 * <li>0x0103 sub-device tickets (GetSubDeviceTicketRequestPacket); answer 0x0104: count (1), per
 * sub device its identifier frame, the ticket length (2) and the ticket.</li>
 * <li>0x0105 pair a sub device (PairDeviceRequestPacket); answer 0x0106 without body.</li>
 * </ul>
 * A gateway also pushes data of its own on ".../gateway/passthrough": the
 * PassThroughG2SRequestPacket layout (TLV header, timestamp, msgId, payloadType (1), payload
 * length (2), payload).
 */
public class XLinkGatewayDeviceManager {

    /**
     * Results of getDeviceType, judged only from this manager's cache.
     */
    public static final int DEVICE_TYPE_UNKNOWN = 0;
    public static final int DEVICE_TYPE_GATEWAY = 1;
    public static final int DEVICE_TYPE_SUB_DEVICE = 2;

    /**
     * Each answer type is its request type plus one.
     */
    public static final short PACKET_TYPE_SUB_DEVICE_LIST = 0x0101;
    public static final short PACKET_TYPE_SUB_DEVICE_LIST_RESULT = 0x0102;
    public static final short PACKET_TYPE_SUB_DEVICE_TICKET = 0x0103;
    public static final short PACKET_TYPE_SUB_DEVICE_TICKET_RESULT = 0x0104;
    public static final short PACKET_TYPE_PAIR_SUB_DEVICE = 0x0105;
    public static final short PACKET_TYPE_PAIR_SUB_DEVICE_RESULT = 0x0106;

    /**
     * The {session_id} and {device_id} placeholders are filled in by
     * ProtocolConstant.buildSessionTopic and buildDeviceTopic: local topics with the gateway's
     * session id, cloud topics with its cloud device id.
     */
    public static final String TOPIC_LOCAL_GATEWAY = "$xlink/device/{session_id}/gateway";
    public static final String TOPIC_LOCAL_GATEWAY_RESULT = "$xlink/device/{session_id}/gateway/result";
    public static final String TOPIC_CLOUD_GATEWAY = "$xlink/device/{device_id}/gateway";
    public static final String TOPIC_CLOUD_GATEWAY_RESULT = "$xlink/device/{device_id}/gateway/result";
    public static final String TOPIC_LOCAL_GATEWAY_PASS_THROUGH = "$xlink/device/{session_id}/gateway/passthrough";
    public static final String TOPIC_CLOUD_GATEWAY_PASS_THROUGH = "$xlink/device/{device_id}/gateway/passthrough";

    /**
     * Sub device tag to gateway tag. A sub device sits under one gateway at a time, and a later
     * put moves it.
     */
    private final Map<String, String> mSubToGateway = new ConcurrentHashMap<>();
    /**
     * Set of gateway tags; TRUE is only a marker, since ConcurrentHashMap takes no null values.
     */
    private final Map<String, Boolean> mGateways = new ConcurrentHashMap<>();

    private static class LazyHolder {
        private static final XLinkGatewayDeviceManager INSTANCE = new XLinkGatewayDeviceManager();
    }

    public static XLinkGatewayDeviceManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    private XLinkGatewayDeviceManager() {
    }

    // ---- cache -------------------------------------------------------------------------

    public int getDeviceType(String devTag) {
        if (devTag == null) {
            return DEVICE_TYPE_UNKNOWN;
        }
        // The gateway check comes first, so a tag found in both maps counts as a gateway.
        if (mGateways.containsKey(devTag)) {
            return DEVICE_TYPE_GATEWAY;
        }
        return mSubToGateway.containsKey(devTag) ? DEVICE_TYPE_SUB_DEVICE : DEVICE_TYPE_UNKNOWN;
    }

    /**
     * Returns null for a tag not known as a sub device, which lets
     * XLinkGatewayDeviceClientInterceptor fall back to the tag itself.
     */
    public String getGatewayDevTag(String subDevTag) {
        return subDevTag == null ? null : mSubToGateway.get(subDevTag);
    }

    public void getSubDeviceTagsFromGateway(String gatewayDevTag, List<String> out) {
        // Appends to out without clearing it, scanning every known sub device.
        for (Map.Entry<String, String> entry : mSubToGateway.entrySet()) {
            if (entry.getValue().equals(gatewayDevTag)) {
                out.add(entry.getKey());
            }
        }
    }

    public void putSubDevice(String gatewayDevTag, String subDevTag) {
        // Marks the gateway, then assigns the sub device to it, taking it away from any earlier
        // gateway.
        mGateways.put(gatewayDevTag, Boolean.TRUE);
        mSubToGateway.put(subDevTag, gatewayDevTag);
    }

    /**
     * Replaces what is known of the gateway's sub devices.
     */
    public void putSubDevices(String gatewayDevTag, Collection<? extends XLinkCoreDevice> subDevices) {
        mGateways.put(gatewayDevTag, Boolean.TRUE);
        // Removing through the values view drops every entry pointing at this gateway, so sub
        // devices missing from the new list are forgotten. An empty list leaves a gateway with no
        // sub devices that is still marked as a gateway.
        mSubToGateway.values().removeAll(Collections.singleton(gatewayDevTag));
        for (XLinkCoreDevice device : subDevices) {
            mSubToGateway.put(device.getDeviceTag(), gatewayDevTag);
        }
    }

    public void removeDeviceAllCache(String devTag) {
        if (StringUtil.isEmpty(devTag)) {
            return;
        }
        // Forgetting a gateway also forgets its sub devices; then the tag is dropped in case it
        // was a sub device.
        if (mGateways.remove(devTag) != null) {
            mSubToGateway.values().removeAll(Collections.singleton(devTag));
        }
        mSubToGateway.remove(devTag);
    }

    // ---- requests ----------------------------------------------------------------------

    private static int now() {
        // Seconds since the epoch, cut to an int for the packet's timestamp field.
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static short nextMsgId() {
        // The same msgId is written into the packet and handed to request() with it.
        return PendingRequests.nextMsgId();
    }

    private void requestLocal(XLinkCoreDevice gateway, byte[] packet, short msgId, XLinkCoreSDK.Callback<byte[]> callback) {
        // A local request needs an open session on the gateway, because its id fills both topics.
        SessionReadable session = XLinkCoreDeviceManager.getInstance().getSession(gateway.getDeviceTag());
        if (session == null) {
            callback.onFail(new XLinkCoreException("gateway session not opened", 400402));
            return;
        }
        // The client comes from the session's record, so the request uses the LAN client the
        // session was opened over.
        String clientTag = XLinkCoreDeviceManager.getInstance().getSessionClientTag(gateway.getDeviceTag());
        LocalMQTTClientManager.getInstance().request(clientTag,
                ProtocolConstant.buildSessionTopic(TOPIC_LOCAL_GATEWAY_RESULT, session.getSessionId()),
                ProtocolConstant.buildSessionTopic(TOPIC_LOCAL_GATEWAY, session.getSessionId()),
                packet, msgId, callback);
    }

    private void requestCloud(XLinkCoreDevice gateway, byte[] packet, short msgId, XLinkCoreSDK.Callback<byte[]> callback) {
        int deviceId = gateway.getDeviceId();
        // Cloud topics need a positive cloud device id.
        if (deviceId <= 0) {
            callback.onFail(new XLinkCoreException("gateway has no cloud id", 400405));
            return;
        }
        CloudMQTTClientManager.getInstance().request(
                ProtocolConstant.buildDeviceTopic(TOPIC_CLOUD_GATEWAY_RESULT, deviceId),
                ProtocolConstant.buildDeviceTopic(TOPIC_CLOUD_GATEWAY, deviceId),
                packet, msgId, callback);
    }

    private void request(boolean local, XLinkCoreDevice gateway, byte[] packet, short msgId, XLinkCoreSDK.Callback<byte[]> callback) {
        // Checked in order: missing gateway, then a packet the pack methods could not build (they
        // return null), then the route.
        if (gateway == null) {
            callback.onFail(new XLinkCoreException("gateway is null", 400405));
        } else if (packet == null) {
            callback.onFail(new XLinkCoreException("packet could not be built", 400601));
        } else if (local) {
            requestLocal(gateway, packet, msgId, callback);
        } else {
            requestCloud(gateway, packet, msgId, callback);
        }
    }

    public void getSubDevicesLocal(XLinkCoreDevice gateway, XLinkCoreSDK.Callback<List<XLinkCoreDevice>> callback) {
        getSubDevices(true, gateway, callback);
    }

    public void getSubDevicesCloud(XLinkCoreDevice gateway, XLinkCoreSDK.Callback<List<XLinkCoreDevice>> callback) {
        getSubDevices(false, gateway, callback);
    }

    private void getSubDevices(boolean local, final XLinkCoreDevice gateway, final XLinkCoreSDK.Callback<List<XLinkCoreDevice>> callback) {
        short msgId = nextMsgId();
        request(local, gateway, XLinkCoreLocalDataInterceptor.packRequest(PACKET_TYPE_SUB_DEVICE_LIST, now(), msgId), msgId,
                new Answer<List<XLinkCoreDevice>>(callback) {
                    @Override
                    List<XLinkCoreDevice> read(byte[] answer) throws Exception, XLinkCoreException {
                        List<XLinkCoreDevice> devices = parseListResult(answer);
                        // The parsed list replaces this gateway's cached sub devices before the
                        // caller sees it.
                        putSubDevices(gateway.getDeviceTag(), devices);
                        return devices;
                    }
                });
    }

    public void getSubDeviceTicketsLocal(XLinkCoreDevice gateway, List<? extends XLinkCoreDevice> targets,
                                         XLinkCoreSDK.Callback<List<SubDeviceTicketInfo>> callback) {
        getSubDeviceTickets(true, gateway, targets, callback);
    }

    public void getSubDeviceTicketsCloud(XLinkCoreDevice gateway, List<? extends XLinkCoreDevice> targets,
                                         XLinkCoreSDK.Callback<List<SubDeviceTicketInfo>> callback) {
        getSubDeviceTickets(false, gateway, targets, callback);
    }

    private void getSubDeviceTickets(boolean local, XLinkCoreDevice gateway, List<? extends XLinkCoreDevice> targets,
                                     XLinkCoreSDK.Callback<List<SubDeviceTicketInfo>> callback) {
        short msgId = nextMsgId();
        request(local, gateway, packTicketRequest(now(), msgId, targets), msgId,
                new Answer<List<SubDeviceTicketInfo>>(callback) {
                    @Override
                    List<SubDeviceTicketInfo> read(byte[] answer) throws Exception, XLinkCoreException {
                        return parseTicketResult(answer);
                    }
                });
    }

    public void pairSubDeviceLocal(XLinkCoreDevice gateway, XLinkCoreDevice target, XLinkCoreSDK.Callback<XLinkCoreDevice> callback) {
        pairSubDevice(true, gateway, target, callback);
    }

    public void pairSubDeviceCloud(XLinkCoreDevice gateway, XLinkCoreDevice target, XLinkCoreSDK.Callback<XLinkCoreDevice> callback) {
        pairSubDevice(false, gateway, target, callback);
    }

    private void pairSubDevice(boolean local, final XLinkCoreDevice gateway, final XLinkCoreDevice target,
                               XLinkCoreSDK.Callback<XLinkCoreDevice> callback) {
        short msgId = nextMsgId();
        // The pair answer has no body: only ret is checked, and with ret 0 the target is recorded
        // under the gateway and the same object is returned.
        request(local, gateway, packPairRequest(now(), msgId, target), msgId, new Answer<XLinkCoreDevice>(callback) {
            @Override
            XLinkCoreDevice read(byte[] answer) throws Exception, XLinkCoreException {
                checkResult(answer);
                putSubDevice(gateway.getDeviceTag(), target.getDeviceTag());
                return target;
            }
        });
    }

    /**
     * Turns a gateway answer into the outcome; a failed read fails the request.
     */
    private abstract static class Answer<T> implements XLinkCoreSDK.Callback<byte[]> {
        private final XLinkCoreSDK.Callback<T> mCallback;

        Answer(XLinkCoreSDK.Callback<T> callback) {
            mCallback = callback;
        }

        abstract T read(byte[] answer) throws Exception, XLinkCoreException;

        @Override
        public void onSuccess(byte[] answer) {
            T result;
            try {
                // An XLinkCoreException from read keeps its own code; anything else, such as a
                // BufferUnderflowException from a short answer, becomes code 400303.
                result = read(answer);
            } catch (XLinkCoreException e) {
                mCallback.onFail(e);
                return;
            } catch (Exception e) {
                mCallback.onFail(new XLinkCoreException("bad gateway answer", 400303, e));
                return;
            }
            // Called outside the try, so an exception thrown by the caller's onSuccess is not
            // turned into an onFail.
            mCallback.onSuccess(result);
        }

        @Override
        public void onFail(XLinkCoreException exception) {
            mCallback.onFail(exception);
        }
    }

    // ---- layouts -----------------------------------------------------------------------

    private static DeviceIdentifierFrame frameOf(XLinkCoreDevice device) {
        // A null mac becomes an empty byte array, and the product id is turned into bytes by
        // StringUtil.getBytes.
        return DeviceIdentifierFrame.newBuilder()
                .setMac(device.getMac() == null ? ByteUtil.EMPTY_BYTES : device.getMac())
                .setPid(StringUtil.getBytes(device.getProductId()))
                .build();
    }

    /**
     * The reverse of frameOf; the cloud id is not in the frame and is set by the caller.
     */
    private static XLinkCoreDevice deviceOf(DeviceIdentifierFrame frame) {
        XLinkCoreDevice device = new XLinkCoreDevice();
        device.setMac(frame.mac == null ? ByteUtil.EMPTY_BYTES : frame.mac);
        device.setProductId(StringUtil.getStringEmptyDefault(frame.pid));
        return device;
    }

    /**
     * The body of a gateway answer after its result header; a ret other than 0 fails with 400311.
     */
    static ByteBuffer body(byte[] answer) throws XLinkCoreException {
        // ret is read by resultCode; any value other than 0 ends the parse before the body is
        // touched.
        int ret = XLinkCoreLocalDataInterceptor.resultCode(answer);
        if (ret != 0) {
            throw new XLinkCoreException("gateway answered " + ret, 400311);
        }
        ByteBuffer bb = ByteBuffer.wrap(answer);
        ((Buffer) bb).position(11);
        return bb;
    }

    /**
     * Only ret matters here; the body is discarded.
     */
    static void checkResult(byte[] answer) throws XLinkCoreException {
        body(answer);
    }

    public static byte[] packListResult(int timestamp, short msgId, byte ret, List<? extends XLinkCoreDevice> devices) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The count is one byte: ByteArrayOutputStream.write(int) keeps the low eight bits, so the
        // layout holds up to 255 sub devices.
        body.write(devices.size());
        for (XLinkCoreDevice device : devices) {
            // The cloud id is four bytes, big-endian, which is ByteBuffer's default order.
            body.write(ByteBuffer.allocate(4).putInt(device.getDeviceId()).array());
            body.write(DeviceIdentifierFramePacketParser.toBytes(frameOf(device)));
        }
        return XLinkCoreLocalDataInterceptor.packResult(PACKET_TYPE_SUB_DEVICE_LIST_RESULT, timestamp, msgId, ret, body.toByteArray());
    }

    public static List<XLinkCoreDevice> parseListResult(byte[] answer) throws Exception, XLinkCoreException {
        ByteBuffer bb = body(answer);
        // Masked to read 0..255, so a count byte of 0xC8 gives 200, not -56.
        int count = bb.get() & 0xff;
        List<XLinkCoreDevice> devices = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int deviceId = bb.getInt();
            DeviceIdentifierFrame frame = readFrame(bb);
            XLinkCoreDevice device = deviceOf(frame);
            device.setDeviceId(deviceId);
            devices.add(device);
        }
        return devices;
    }

    private static DeviceIdentifierFrame readFrame(ByteBuffer bb) throws Exception {
        // The frame parser takes an array, so the remaining bytes are copied through a slice,
        // which leaves bb's position alone. bb is then moved past the frame's parsed length, so if
        // it sat at 16 with a 14-byte frame, the next field is read at 30.
        byte[] rest = new byte[bb.remaining()];
        bb.slice().get(rest);
        DeviceIdentifierFrame frame = DeviceIdentifierFramePacketParser.parse(rest);
        ((Buffer) bb).position(bb.position() + DeviceIdentifierFramePacketParser.parseLen(frame));
        return frame;
    }

    public static byte[] packTicketRequest(int timestamp, short msgId, List<? extends XLinkCoreDevice> targets) {
        List<CategoryDeviceInfo> infos = new ArrayList<>();
        // A null list gives a request listing no sub devices.
        if (targets != null) {
            for (XLinkCoreDevice target : targets) {
                infos.add(CategoryDeviceInfo.newBuilder()
                        .setType(CategoryDeviceInfo.DEVICE_INFO_TYPE_DEFAULT)
                        .setDeviceIdFrame(frameOf(target))
                        .build());
            }
        }
        GetSubDeviceTicketRequestPacket packet = GetSubDeviceTicketRequestPacket.newBuilder()
                .setPacketType(PACKET_TYPE_SUB_DEVICE_TICKET)
                .setTimestamp(timestamp)
                .setMsgId(msgId)
                .setDeviceInfo(infos)
                .build();
        try {
            return GetSubDeviceTicketRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] packTicketResult(int timestamp, short msgId, byte ret, List<SubDeviceTicketInfo> tickets) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(tickets.size());
        for (SubDeviceTicketInfo info : tickets) {
            body.write(DeviceIdentifierFramePacketParser.toBytes(info.deviceIdFrame));
            // A null ticket is written as length 0 with no ticket bytes.
            int length = info.ticket == null ? 0 : info.ticket.length;
            // The length field is two bytes, so only the low 16 bits of the length are kept.
            body.write(ByteBuffer.allocate(2).putShort((short) length).array());
            if (info.ticket != null) {
                body.write(info.ticket);
            }
        }
        return XLinkCoreLocalDataInterceptor.packResult(PACKET_TYPE_SUB_DEVICE_TICKET_RESULT, timestamp, msgId, ret, body.toByteArray());
    }

    public static List<SubDeviceTicketInfo> parseTicketResult(byte[] answer) throws Exception, XLinkCoreException {
        ByteBuffer bb = body(answer);
        int count = bb.get() & 0xff;
        List<SubDeviceTicketInfo> tickets = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            SubDeviceTicketInfo info = new SubDeviceTicketInfo();
            info.deviceIdFrame = readFrame(bb);
            // Each entry is read as a frame, a two-byte length, then that many ticket bytes,
            // matching packTicketResult.
            info.ticketLen = bb.getShort();
            info.ticket = new byte[info.ticketLen];
            bb.get(info.ticket);
            tickets.add(info);
        }
        return tickets;
    }

    public static byte[] packPairRequest(int timestamp, short msgId, XLinkCoreDevice target) {
        // A null target yields null, which request() reports as an unbuilt packet.
        if (target == null) {
            return null;
        }
        PairDeviceRequestPacket packet = PairDeviceRequestPacket.newBuilder()
                .setPacketType(PACKET_TYPE_PAIR_SUB_DEVICE)
                .setTimestamp(timestamp)
                .setMsgId(msgId)
                .setDeviceIdFrame(frameOf(target))
                .build();
        try {
            return PairDeviceRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] packPassThrough(PassThroughG2SRequestPacket packet) {
        // Size is type 2 + length 2 + timestamp 4 + msgId 2 + payloadType 1 + payload length 2 +
        // payload; a 10-byte payload gives 23. packetLen is written as given, not computed.
        ByteBuffer bb = ByteBuffer.allocate(4 + 4 + 2 + 1 + 2 + packet.payloadLength);
        bb.putShort(packet.packetType).putShort(packet.packetLen).putInt(packet.timestamp).putShort(packet.msgId)
                .put(packet.payloadType).putShort(packet.payloadLength);
        // The payload is written only when payloadLength is positive, so with length 0 the payload
        // may be null.
        if (packet.payloadLength > 0) {
            bb.put(packet.payload);
        }
        return bb.array();
    }

    public static PassThroughG2SRequestPacket parsePassThrough(byte[] data) {
        // Reads the fields in packPassThrough's order; payloadLength sets how many payload bytes
        // follow, and data shorter than that throws a BufferUnderflowException.
        ByteBuffer bb = ByteBuffer.wrap(data);
        PassThroughG2SRequestPacket packet = new PassThroughG2SRequestPacket();
        packet.packetType = bb.getShort();
        packet.packetLen = bb.getShort();
        packet.timestamp = bb.getInt();
        packet.msgId = bb.getShort();
        packet.payloadType = bb.get();
        packet.payloadLength = bb.getShort();
        packet.payload = new byte[packet.payloadLength];
        bb.get(packet.payload);
        return packet;
    }
}
