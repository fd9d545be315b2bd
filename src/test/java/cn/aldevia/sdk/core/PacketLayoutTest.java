/*
 * Round-trips the core's binary packets under Robolectric. Each test builds a packet with a
 * builder, a packer or by hand, serializes it, reads the bytes back with the matching parser or
 * interceptor helper, and compares the result field by field. The tests cover LAN discovery and
 * connect, the local pairing and session handshakes, local and cloud data point and probe packets,
 * cloud events, and gateway packets, including sub-device tickets, listing, categories, trigger
 * removal and the gateway info answer. Shared fixtures supply one MAC, one product id and three
 * typed data points, whose parsed form several tests check the same way.
 */
package cn.aldevia.sdk.core;

import android.app.Application;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.java.PacketManager;
import cn.aldevia.sdk.core.java.ParseManager;
import cn.aldevia.sdk.core.java.cloud.XLinkCoreCloudDataInterceptor;
import cn.aldevia.sdk.core.java.inner.XLinkGatewayDeviceManager;
import cn.aldevia.sdk.core.java.local.XLinkCoreLocalDataInterceptor;
import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.gateway.CategoryGetRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.DeviceGatewayInfoResponsePacket;
import cn.aldevia.sdk.core.java.model.gateway.DeviceIdentifierFrame;
import cn.aldevia.sdk.core.java.model.gateway.ExtendedGatewayInfo;
import cn.aldevia.sdk.core.java.model.gateway.GetSubDeviceTicketRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.HandshakeDeviceResponse;
import cn.aldevia.sdk.core.java.model.gateway.PairDeviceRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.SubDeviceTicketInfo;
import cn.aldevia.sdk.core.java.model.local.PairingHandshakeRequestPacket;
import cn.aldevia.sdk.core.java.model.local.SessionHandshakeAuthPacket;
import cn.aldevia.sdk.core.java.model.local.SessionHandshakeRequestPacket;
import cn.aldevia.sdk.core.java.model.local.TopicRangeFrame;
import cn.aldevia.sdk.core.java.model.parse.cloud.SetRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryGetRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.DeviceGatewayInfoResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.GetSubDeviceTicketRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.HandshakeDeviceResponsePacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.PairDeviceRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.local.PairingHandshakeRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.local.SessionHandshakeRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.model.TriggerListRemoveRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.models.frame.FrameDeviceDiscover;
import cn.aldevia.sdk.core.java.models.frame.FrameDeviceNotify;
import cn.aldevia.sdk.core.java.models.tlv.TLVHeader;
import cn.aldevia.sdk.core.java.models.tlv.TlvDeviceConnect;
import cn.aldevia.sdk.core.java.models.tlv.TlvDeviceDiscover;
import cn.aldevia.sdk.core.java.models.tlv.TlvDeviceNotify;
import cn.aldevia.sdk.core.java.models.tlv.TlvProbe;
import cn.aldevia.sdk.core.java.models.tlv.TlvProbeCloud;
import cn.aldevia.sdk.core.java.models.tlv.TlvProbeCloudResult;
import cn.aldevia.sdk.core.java.models.tlv.TlvProbeResult;
import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.core.model.KickOffPacket;
import cn.aldevia.sdk.core.model.KickOffPacketPacketParser;
import cn.aldevia.sdk.core.model.TriggerListRemoveRequestPacket;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreEventNotify;
import cn.aldevia.sdk.core.model.XLinkCoreSysEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Each packet the core sends (and each answer it reads) written with its layout and read back
 * with its parser gives the same values, and every TLV's packetLen is the size of its body.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PacketLayoutTest {

    /**
     * Used both to turn the test strings into bytes and to decode parsed byte fields back for
     * comparison.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * A six-byte MAC shared by the discovery, notify and gateway tests; bytesToHex gives the
     * string form the frame setters take, and parsing must return the raw six bytes.
     */
    private static final byte[] MAC = {0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F};
    /**
     * All 17 characters are ASCII, so the UTF-8 byte count equals PID.length(); the gateway info
     * test depends on this when it sets pidLen.
     */
    private static final String PID = "160fa2b4c6d8e0001";

    /**
     * The length field is the short at offset 2, after the two-byte type, as the getShort(2) reads
     * below show; e.g. a 15-byte packet must carry 11.
     */
    private static void assertBodyLength(short packetLen, byte[] bytes) {
        assertEquals("packetLen must count the body after the 4 header bytes", bytes.length - 4, packetLen);
    }

    /**
     * Three points of different value types (byte, int, string), so one payload exercises each
     * encoding; the string is a non-ASCII character that takes several UTF-8 bytes.
     */
    private static List<XLinkCoreDataPoint> dataPoints() {
        return Arrays.asList(
                new XLinkCoreDataPoint(1, DataPointValueType.BYTE, (byte) 1),
                new XLinkCoreDataPoint(2, DataPointValueType.INT, 123456),
                new XLinkCoreDataPoint(7, DataPointValueType.STRING, "灯"));
    }

    /**
     * Checks the parsed list against dataPoints() in order; assertEquals compares boxed values, so
     * the first value must come back as a Byte and the second as an Integer, and a widened type
     * would fail.
     */
    private static void assertDataPoints(List<XLinkCoreDataPoint> parsed) {
        assertEquals(3, parsed.size());
        assertEquals(1, parsed.get(0).getIndex());
        assertEquals((byte) 1, parsed.get(0).getValue());
        assertEquals(123456, parsed.get(1).getValue());
        assertEquals(7, parsed.get(2).getIndex());
        assertEquals("灯", parsed.get(2).getValue());
    }

    /**
     * Sets only the MAC, product id and device id, the only device fields these tests pass in or
     * compare.
     */
    private static XLinkCoreDevice device(byte[] mac, String pid, int id) {
        XLinkCoreDevice device = new XLinkCoreDevice();
        device.setMac(mac);
        device.setProductId(pid);
        device.setDeviceId(id);
        return device;
    }

    /**
     * LAN discovery: a discover request behind the default header, a device notify read back
     * through the header and type lookups, and a bare connect request read field by field.
     */
    @Test
    public void lanDiscoveryPackets() throws Exception {
        // discover request, as XLinkUdpServerManager.broadcastScan builds it
        FrameDeviceDiscover frame = new FrameDeviceDiscover().setMac(ByteUtil.bytesToHex(MAC)).setPid(PID).setFrameType((byte) 1);
        TlvDeviceDiscover discover = new TlvDeviceDiscover().setMsgId((short) 77).setPacketType((short) 1)
                .setProtocolVersion((byte) 6).setFrameDeviceDiscovers(frame).build();
        // As the asserts below show, the returned buffer already holds the header and has room for
        // exactly getLength() more bytes.
        ByteBuffer out = PacketManager.getInstance().packetDefaultXlinkHeader(discover.getLength(), null);
        PacketManager.getInstance().packetTlvDeviceDiscover(out, discover);
        // An overstated getLength() would leave bytes unfilled, and an understated one would make
        // the packer throw BufferOverflowException.
        assertEquals("the buffer is filled exactly", 0, out.remaining());

        // Wraps the backing array instead of reusing out, whose position now sits at its end.
        ByteBuffer in = ByteBuffer.wrap(out.array());
        // The returned offset is where the TLV begins, so it must equal the total size minus the
        // TLV length, which is the header size.
        int start = ParseManager.getInstance().tryParseXlinkHeader(in);
        assertEquals(out.array().length - discover.getLength(), start);
        ((java.nio.Buffer) in).position(start);
        // parseTlvHeader fills this object in place and leaves the buffer at the first body byte,
        // where the raw reads below start.
        TLVHeader header = new TLVHeader();
        ParseManager.getInstance().parseTlvHeader(in, header);
        assertEquals(1, header.packetType);
        // packetLen counts only the body, hence getLength() minus the 4 header bytes.
        assertEquals(discover.getLength() - 4, header.packetLen);
        // The body starts with msgId as a short, then the protocol version as one byte, in setter
        // order.
        assertEquals(77, in.getShort());
        assertEquals(6, in.get());
        // A two-byte field before the frame is skipped unchecked, so the frame parser starts at
        // the frame itself.
        in.getShort();
        FrameDeviceDiscover readFrame = ParseManager.getInstance().parseFrameDeviceDiscover(in);
        // The hex string given to setMac comes back as the raw six bytes, and pid comes back as
        // its UTF-8 bytes.
        assertArrayEquals(MAC, readFrame.mac);
        assertEquals(PID, new String(readFrame.pid, UTF8));

        // device notify: the answer to a discover (type 2) and to a connect (type 4)
        TlvDeviceNotify notify = new TlvDeviceNotify();
        notify.packetType = 4;
        notify.msgId = 78;
        notify.protocolVersion = 6;
        notify.bound = 1;
        notify.deviceNotify = new FrameDeviceNotify().setPid(PID).setMac(ByteUtil.bytesToHex(MAC)).setFrameType((byte) 1);
        // The header layout is the same as for the discover request, so the position after the
        // header again marks the start of the TLV.
        out = PacketManager.getInstance().packetDefaultXlinkHeader(notify.getLength(), null);
        PacketManager.getInstance().packetTlvDeviceNotify(out, notify);
        in = ByteBuffer.wrap(out.array());
        ((java.nio.Buffer) in).position(ParseManager.getInstance().tryParseXlinkHeader(in));
        // getTlvType must report type 4 here, and the following parse still has to consume the
        // whole TLV, as the remaining() check at the end proves.
        assertEquals(4, ParseManager.getInstance().getTlvType(in, true));
        TlvDeviceNotify readNotify = ParseManager.getInstance().parseTlvDeviceNotify(in);
        assertEquals(78, readNotify.msgId);
        assertEquals(1, readNotify.bound);
        assertArrayEquals(MAC, readNotify.deviceNotify.mac);
        assertEquals(PID, new String(readNotify.deviceNotify.pid, UTF8));
        // Nothing may be left over, so header and notify were read exactly, with no trailing
        // bytes.
        assertEquals(0, in.remaining());

        // connect request
        TlvDeviceConnect connect = new TlvDeviceConnect();
        connect.packetType = 3;
        connect.msgId = 79;
        connect.protocolVersion = 6;
        connect.connectedPort = 12319;
        connect.gatewayId = 1;
        // Connect gets no header; the buffer holds only the TLV, so reading starts at offset 0.
        out = ByteBuffer.allocate(connect.getLength());
        PacketManager.getInstance().packetTlvDeviceConnect(out, connect);
        assertEquals(0, out.remaining());
        in = ByteBuffer.wrap(out.array());
        // Read back as type 3, length 6, then msgId, version, port and gateway id; 6 is 2 + 1 + 2
        // + 1, the body bytes of those four fields.
        assertEquals(3, in.getShort());
        assertEquals(6, in.getShort());
        assertEquals(79, in.getShort());
        assertEquals(6, in.get());
        // 12319 fits in a signed short, so getShort returns it unchanged; a port above 32767 would
        // read back negative here.
        assertEquals(12319, in.getShort());
        assertEquals(1, in.get());
    }

    /**
     * Local handshakes: the pairing request, the session request with its encrypted auth block,
     * the device's handshake answer, and a pairing answer.
     */
    @Test
    public void localSessionPackets() throws Exception {
        byte[] ticket = {1, 2, 3, 4, 5};
        PairingHandshakeRequestPacket pairing = PairingHandshakeRequestPacket.newBuilder()
                .setPacketType((short) 3).setMsgId((short) 10).setTimestamp(1600000000)
                .setPairingOption((byte) 0x01).setTicket(ticket).build();
        // toBytes gives the full packet with its header, and parse reads that same array back.
        byte[] bytes = PairingHandshakeRequestPacketPacketParser.toBytes(pairing);
        assertBodyLength(pairing.packetLen, bytes);
        PairingHandshakeRequestPacket readPairing = PairingHandshakeRequestPacketPacketParser.parse(bytes);
        assertEquals(3, readPairing.packetType);
        assertEquals(10, readPairing.msgId);
        assertEquals(1600000000, readPairing.timestamp);
        assertArrayEquals(ticket, readPairing.ticket);
        // pinCode was never set on the builder, so it must parse back as null.
        assertNull(readPairing.pinCode);

        // Sixteen ASCII characters give a 16-byte key, and the same key both encrypts and decrypts
        // the auth block below.
        byte[] key = "0123456789abcdef".getBytes(UTF8);
        SessionHandshakeAuthPacket auth = SessionHandshakeAuthPacket.newBuilder().setTimestamp(1600000001).build();
        // The auth packet is serialized with authToBytes and encrypted, and it goes into the
        // session request as opaque authData.
        byte[] authData = XLinkCoreLocalDataInterceptor.authCipher(Cipher.ENCRYPT_MODE, key,
                SessionHandshakeRequestPacketPacketParser.authToBytes(auth));
        SessionHandshakeRequestPacket session = SessionHandshakeRequestPacket.newBuilder()
                .setPacketType((short) 8).setMsgId((short) 11).setPairingId((short) 300).setTimestamp(1600000001)
                .setAuthData(authData).setTopicRangeFrame(new TopicRangeFrame((short) 0x100, (short) 11)).build();
        bytes = SessionHandshakeRequestPacketPacketParser.toBytes(session);
        assertBodyLength(session.packetLen, bytes);
        SessionHandshakeRequestPacket readSession = SessionHandshakeRequestPacketPacketParser.parse(bytes);
        assertEquals(11, readSession.msgId);
        assertEquals(300, readSession.pairingId);
        assertEquals(1600000001, readSession.timestamp);
        // topicRange is read through a cast, so the parser must produce a TopicRangeFrame, or this
        // throws ClassCastException.
        assertEquals(11, ((TopicRangeFrame) readSession.topicRange).topicCount);
        assertEquals(0x100, ((TopicRangeFrame) readSession.topicRange).startTopicId);
        // Decrypting the parsed authData with the same key and parsing it must recover the
        // timestamp, which shows authData survived the round trip byte for byte.
        SessionHandshakeAuthPacket readAuth = SessionHandshakeRequestPacketPacketParser.parseAuth(
                XLinkCoreLocalDataInterceptor.authCipher(Cipher.DECRYPT_MODE, key, readSession.authData));
        assertEquals(1600000001, readAuth.timestamp);

        // the device's answer to both handshakes
        HandshakeDeviceResponse response = new HandshakeDeviceResponse();
        response.packetType = 9;
        // Here packetLen is set by hand rather than by a builder, and assertBodyLength checks that
        // the serializer's body agrees with it.
        response.packetLen = 31;
        response.timestamp = 5;
        response.msgId = 11;
        response.sessionId = new byte[]{1, 2, 3, 4, 5, 6, 7, 8};
        response.sessionKey = key;
        bytes = HandshakeDeviceResponsePacketParser.toBytes(response);
        assertBodyLength(response.packetLen, bytes);
        // msgIdOf works on the raw bytes and must find 11.
        assertEquals(11, XLinkCoreLocalDataInterceptor.msgIdOf(bytes));
        HandshakeDeviceResponse readResponse = HandshakeDeviceResponsePacketParser.parse(bytes);
        assertTrue(readResponse.isSuccess());
        assertArrayEquals(response.sessionId, readResponse.sessionId);
        assertArrayEquals(key, readResponse.sessionKey);

        // pairing answer with its pairing id
        byte[] pairingResult = XLinkCoreLocalDataInterceptor.packResult((short) 6, 5, (short) 12, (byte) 0,
                new byte[]{0x01, 0x2C});
        assertEquals(12, XLinkCoreLocalDataInterceptor.msgIdOf(pairingResult));
        assertEquals(0, XLinkCoreLocalDataInterceptor.resultCode(pairingResult));
        assertEquals(300, XLinkCoreLocalDataInterceptor.pairingIdOf(pairingResult));
    }

    /**
     * Local data points: a named set request, the probe request, and a hand-built probe answer.
     */
    @Test
    public void localDataPointPackets() throws Exception {
        // nameLen 4 matches the four bytes of lamp, and the payload is the packed form of the
        // three fixture data points.
        cn.aldevia.sdk.core.java.model.local.SetRequestPacket set = cn.aldevia.sdk.core.java.model.local.SetRequestPacket.newBuilder()
                .setPacketType((short) 0x0C).setTimestamp(42).setMsgId((short) 13).setHasName(true)
                .setNameLen((short) 4).setName("lamp".getBytes(UTF8)).setHasDataPoint(true)
                .setPayload(XLinkCoreDataPoint.packetDataPoints(dataPoints())).build();
        byte[] bytes = cn.aldevia.sdk.core.java.model.parse.local.SetRequestPacketPacketParser.toBytes(set);
        assertBodyLength(set.packetLen, bytes);
        cn.aldevia.sdk.core.java.model.local.SetRequestPacket readSet =
                cn.aldevia.sdk.core.java.model.parse.local.SetRequestPacketPacketParser.parse(bytes);
        assertEquals(42, readSet.timestamp);
        assertEquals(13, readSet.msgId);
        assertEquals("lamp", new String(readSet.name, UTF8));
        // The payload is decoded with -1 as the second argument, whereas the cloud decodes below
        // pass 1.
        assertDataPoints(XLinkCoreDataPoint.parseDataPoints(readSet.payload, -1));

        TlvProbe probe = new TlvProbe().setPacketType((short) 0x66).setTimeStamp(43).setMsgId((short) 14).setDpTemplate(false);
        // packetTlvProbe returns the complete packet with its header, so its size must equal
        // getLength().
        bytes = PacketManager.getInstance().packetTlvProbe(probe);
        assertEquals(probe.getLength(), bytes.length);
        // The length field sits at offset 2, right after the two-byte type.
        assertBodyLength(ByteBuffer.wrap(bytes).getShort(2), bytes);
        assertEquals(14, XLinkCoreLocalDataInterceptor.msgIdOf(bytes));

        // The answer body is one leading byte left at zero, followed by the packed data points;
        // packResult wraps it with type 0x67, msgId 14 and result 0.
        byte[] payload = XLinkCoreDataPoint.packetDataPoints(dataPoints());
        byte[] body = new byte[1 + payload.length];
        System.arraycopy(payload, 0, body, 1, payload.length);
        byte[] answer = XLinkCoreLocalDataInterceptor.packResult((short) 0x67, 44, (short) 14, (byte) 0, body);
        assertBodyLength(ByteBuffer.wrap(answer).getShort(2), answer);
        // datapoints must hold the payload without the leading byte, as assertDataPoints checks.
        TlvProbeResult result = ParseManager.getInstance().parseTlvProbeResult(answer);
        assertEquals(14, result.msgId);
        assertEquals(0, result.ret);
        assertDataPoints(XLinkCoreDataPoint.parseDataPoints(result.datapoints, -1));
    }

    /**
     * Cloud packets: the set request, probe request, ticket and set results, event notify, system
     * event, and a hand-built probe answer.
     */
    @Test
    public void cloudPackets() throws Throwable {
        cn.aldevia.sdk.core.java.model.cloud.SetRequestPacket set = cn.aldevia.sdk.core.java.model.cloud.SetRequestPacket.newBuilder()
                .setPacketType((short) 7).setMsgId((short) 20).setHasDataPoint(true)
                .setPayload(XLinkCoreDataPoint.packetDataPoints(dataPoints())).build();
        // This is the cloud parser imported at the top, unlike the fully qualified local parser in
        // the previous test.
        byte[] bytes = SetRequestPacketPacketParser.toBytes(set);
        assertBodyLength(set.packetLen, bytes);
        cn.aldevia.sdk.core.java.model.cloud.SetRequestPacket readSet = SetRequestPacketPacketParser.parse(bytes);
        assertEquals(20, readSet.msgId);
        // The cloud set request is built without a name, so name must parse back as null.
        assertNull(readSet.name);
        assertDataPoints(XLinkCoreDataPoint.parseDataPoints(readSet.payload, 1));

        // Asks for two data point indexes, and getLength() must match the produced array exactly.
        TlvProbeCloud probe = new TlvProbeCloud().setPacketType((short) 32).setMsgId((short) 21).setDpIndexs(1, 2);
        bytes = PacketManager.getInstance().packetTlvProbeCloud(probe);
        assertEquals(probe.getLength(), bytes.length);
        assertBodyLength(ByteBuffer.wrap(bytes).getShort(2), bytes);
        assertEquals(21, XLinkCoreCloudDataInterceptor.msgIdOf(bytes));

        byte[] ticket = {9, 8, 7};
        // Wraps the three ticket bytes with msgId 22 and result 0, and parseTicketResult must
        // return exactly those bytes.
        bytes = XLinkCoreCloudDataInterceptor.packTicketResult((short) 22, (byte) 0, ticket);
        assertBodyLength(ByteBuffer.wrap(bytes).getShort(2), bytes);
        assertEquals(22, XLinkCoreCloudDataInterceptor.msgIdOf(bytes));
        assertArrayEquals(ticket, XLinkCoreCloudDataInterceptor.parseTicketResult(bytes));
        bytes = XLinkCoreCloudDataInterceptor.packTicketRequest((short) 23);
        assertBodyLength(ByteBuffer.wrap(bytes).getShort(2), bytes);
        assertEquals(23, XLinkCoreCloudDataInterceptor.msgIdOf(bytes));
        // For the set result only msgId and result code are checked, and result 2 shows that a
        // non-zero code passes through.
        bytes = XLinkCoreCloudDataInterceptor.packSetResult((short) 24, (byte) 2);
        assertEquals(24, XLinkCoreCloudDataInterceptor.msgIdOf(bytes));
        assertEquals(2, XLinkCoreCloudDataInterceptor.resultCode(bytes));

        XLinkCoreEventNotify notify = new XLinkCoreEventNotify();
        notify.fromType = 2;
        // 70000 is above 65535, so fromId must be carried in more than two bytes to read back
        // intact.
        notify.fromId = 70000;
        notify.messageType = 5;
        notify.notifyFlags = 1;
        // The payload is JSON text sent as bytes and is compared as raw bytes, never parsed.
        notify.payload = "{\"device_id\":1}".getBytes(UTF8);
        bytes = XLinkCoreCloudDataInterceptor.packEventNotify(notify);
        assertBodyLength(ByteBuffer.wrap(bytes).getShort(2), bytes);
        XLinkCoreEventNotify readNotify = XLinkCoreCloudDataInterceptor.parseEventNotify(bytes);
        assertEquals(2, readNotify.fromType);
        assertEquals(70000, readNotify.fromId);
        assertEquals(5, readNotify.messageType);
        assertEquals(1, readNotify.notifyFlags);
        assertArrayEquals(notify.payload, readNotify.payload);

        KickOffPacket kickOff = new KickOffPacket();
        kickOff.reason = 1;
        XLinkCoreSysEvent event = new XLinkCoreSysEvent();
        event.eventType = 5;
        // The serialized kick-off packet becomes the system event's payload, and after
        // packSysEvent and parseSysEvent it must still parse to reason 1.
        event.eventPayload = KickOffPacketPacketParser.toBytes(kickOff);
        XLinkCoreSysEvent readEvent = XLinkCoreCloudDataInterceptor.parseSysEvent(XLinkCoreCloudDataInterceptor.packSysEvent(event));
        assertTrue(readEvent.matchEventType(5));
        assertEquals(1, KickOffPacketPacketParser.parse(readEvent.eventPayload).reason);

        // Built by hand: type 33, length 11, msgId 21, a zero byte, timestamp 99, then one
        // byte-typed data point. The body is 11 = 2 + 1 + 4 + 4, and the allocation of 15 leaves
        // four bytes for the point, so put would overflow if toBytes returned more.
        byte[] probeAnswer = ByteBuffer.allocate(4 + 2 + 1 + 4 + 4).putShort((short) 33).putShort((short) 11)
                .putShort((short) 21).put((byte) 0).putInt(99).put(new XLinkCoreDataPoint(1, DataPointValueType.BYTE, (byte) 5).toBytes())
                .array();
        TlvProbeCloudResult result = ParseManager.getInstance().parseTlvProbeCloudResult(probeAnswer);
        assertEquals(21, result.msgId);
        assertEquals(99, result.timestamp);
        // The data point is read with 1 as the second argument, as for the cloud set payload
        // above.
        assertEquals((byte) 5, XLinkCoreDataPoint.parseDataPoints(result.datapoints, 1).get(0).getValue());
    }

    /**
     * Gateway packets: the sub-device ticket request, pair request, sub-device list, ticket
     * result, category query, and trigger removal.
     */
    @Test
    public void gatewayPackets() throws Throwable {
        XLinkCoreDevice sub = device(MAC, PID, 0);
        // The asserts check only msgId 30, the device count and the device frame, not the first
        // argument 50.
        byte[] bytes = XLinkGatewayDeviceManager.packTicketRequest(50, (short) 30, Collections.singletonList(sub));
        GetSubDeviceTicketRequestPacket ticketRequest = GetSubDeviceTicketRequestPacketPacketParser.parse(bytes);
        assertBodyLength(ticketRequest.packetLen, bytes);
        assertEquals(30, ticketRequest.msgId);
        assertEquals(1, ticketRequest.deviceInfoCount);
        assertArrayEquals(MAC, ticketRequest.deviceInfo.get(0).deviceIdFrame.mac);
        assertEquals(PID, new String(ticketRequest.deviceInfo.get(0).deviceIdFrame.pid, UTF8));

        // Here the first argument becomes the timestamp, since 51 reads back as pair.timestamp.
        bytes = XLinkGatewayDeviceManager.packPairRequest(51, (short) 31, sub);
        PairDeviceRequestPacket pair = PairDeviceRequestPacketPacketParser.parse(bytes);
        assertBodyLength(pair.packetLen, bytes);
        assertEquals(31, pair.msgId);
        assertEquals(51, pair.timestamp);
        assertArrayEquals(MAC, pair.deviceIdFrame.mac);

        byte[] otherMac = {1, 2, 3, 4, 5, 6};
        // Two devices with different MACs, product ids and device ids; the parser must keep their
        // order.
        bytes = XLinkGatewayDeviceManager.packListResult(52, (short) 32, (byte) 0,
                Arrays.asList(device(MAC, PID, 1001), device(otherMac, "p2", 1002)));
        assertBodyLength(ByteBuffer.wrap(bytes).getShort(2), bytes);
        assertEquals(32, XLinkCoreLocalDataInterceptor.msgIdOf(bytes));
        List<XLinkCoreDevice> subs = XLinkGatewayDeviceManager.parseListResult(bytes);
        assertEquals(2, subs.size());
        // The first device is compared by tag with a fresh device built from the same MAC and
        // product id, but with id 0.
        assertEquals(device(MAC, PID, 0).getDeviceTag(), subs.get(0).getDeviceTag());
        assertEquals(1002, subs.get(1).getDeviceId());
        assertEquals("p2", subs.get(1).getProductId());

        SubDeviceTicketInfo info = new SubDeviceTicketInfo();
        info.deviceIdFrame = DeviceIdentifierFrame.newBuilder().setMac(MAC).setPid(PID.getBytes(UTF8)).build();
        info.ticket = new byte[]{4, 4, 4};
        // A ticket result for one sub-device, which parseTicketResult must return as the first
        // list entry with its MAC and ticket intact.
        bytes = XLinkGatewayDeviceManager.packTicketResult(53, (short) 33, (byte) 0, Collections.singletonList(info));
        SubDeviceTicketInfo readInfo = XLinkGatewayDeviceManager.parseTicketResult(bytes).get(0);
        assertArrayEquals(MAC, readInfo.deviceIdFrame.mac);
        assertArrayEquals(info.ticket, readInfo.ticket);

        CategoryGetRequestPacket category = new CategoryGetRequestPacket();
        category.packetType = 0x40;
        category.timestamp = 54;
        category.msgId = 34;
        category.categoryIdArrayLen = 2;
        // Eight bytes for the two entries, four bytes each.
        category.categoryArray = new byte[]{0, 0, 0, 1, 0, 0, 0, 2};
        // Set by hand to 4 + 2 + 1 + 8 = 15, where the last 8 is categoryArray; the serializer's
        // body must match it.
        category.packetLen = 4 + 2 + 1 + 8;
        bytes = CategoryGetRequestPacketPacketParser.toBytes(category);
        assertBodyLength(category.packetLen, bytes);
        CategoryGetRequestPacket readCategory = CategoryGetRequestPacketPacketParser.parse(bytes);
        assertEquals(0x40, readCategory.packetType);
        assertEquals(34, readCategory.msgId);
        assertArrayEquals(category.categoryArray, readCategory.categoryArray);

        TriggerListRemoveRequestPacket remove = new TriggerListRemoveRequestPacket.Builder()
                .setMsgId((short) 35).setTimestamp(55).setTriggerIds(Arrays.asList(7, 8, 9)).build();
        bytes = TriggerListRemoveRequestPacketPacketParser.toBytes(remove);
        assertBodyLength(remove.packetLen, bytes);
        TriggerListRemoveRequestPacket readRemove = TriggerListRemoveRequestPacketPacketParser.parse(bytes);
        assertEquals(35, readRemove.msgId);
        assertEquals(3, readRemove.triggerCount);
        assertArrayEquals(remove.triggerIds, readRemove.triggerIds);
    }

    /**
     * The gateway info answer with three option frames and an extended block, with both lengths
     * summed by hand.
     */
    @Test
    public void gatewayInfoAnswerWithOptionFramesAndExtendedBlock() throws Exception {
        DeviceGatewayInfoResponsePacket info = new DeviceGatewayInfoResponsePacket();
        info.packetType = 2;
        info.msgId = 40;
        info.protocolVersion = 6;
        info.bound = 1;
        info.macLen = (byte) MAC.length;
        info.mac = MAC;
        info.pidLen = (byte) PID.length();
        info.pid = PID.getBytes(UTF8);
        // Three option frames of types 1, 2 and 3; the type 2 value is two bytes long and is
        // checked after parsing.
        info.keyExchangeMethod = option((byte) 1, new byte[]{0});
        // The cast is required because 128 does not fit a signed byte; it is stored as -128.
        info.keyExchangeMaxPParamLength = option((byte) 2, new byte[]{0, (byte) 128});
        info.encryptionMethod = option((byte) 3, new byte[]{1});
        ExtendedGatewayInfo extended = new ExtendedGatewayInfo();
        extended.packetType = 4;
        extended.deviceId = 123456789;
        extended.deviceType = 1;
        extended.clientId = "gw-1".getBytes(UTF8);
        extended.clientIdLen = (byte) extended.clientId.length;
        // 4 + 1 + 1 + clientIdLen, which for the four bytes of gw-1 gives 10.
        extended.packetLen = (short) (4 + 1 + 1 + extended.clientIdLen);
        info.extendedInfo = extended;
        // The fixed fields 2 + 1 + 1 + 1, the 6 MAC bytes, 1 + 17 for pidLen and the PID bytes,
        // each option frame's getFrameLen(), 3 more bytes, and the extended block's packetLen;
        // assertBodyLength then checks the serializer writes the same total.
        info.packetLen = (short) (2 + 1 + 1 + 1 + MAC.length + 1 + PID.length()
                + info.keyExchangeMethod.getFrameLen() + info.keyExchangeMaxPParamLength.getFrameLen()
                + info.encryptionMethod.getFrameLen() + 3 + extended.packetLen);
        assertTrue(info.hasExtendedInfo());

        byte[] bytes = DeviceGatewayInfoResponsePacketPacketParser.toBytes(info);
        assertBodyLength(info.packetLen, bytes);
        DeviceGatewayInfoResponsePacket read = DeviceGatewayInfoResponsePacketPacketParser.parse(bytes);
        assertArrayEquals(MAC, read.mac);
        assertEquals(PID, new String(read.pid, UTF8));
        assertArrayEquals(new byte[]{0, (byte) 128}, read.keyExchangeMaxPParamLength.packetValue);
        assertEquals(3, read.encryptionMethod.packetType);
        // The parsed packet must include the extended block, with its type 4, device id and client
        // id intact.
        assertNotNull(read.extendedInfo);
        assertEquals(4, read.extendedInfo.packetType);
        assertEquals(123456789, read.extendedInfo.deviceId);
        assertEquals("gw-1", new String(read.extendedInfo.clientId, UTF8));
    }

    /**
     * packetLen is the length of the value, e.g. 2 for the type 2 frame above.
     */
    private static OptionFrame option(byte type, byte[] value) {
        OptionFrame frame = new OptionFrame();
        frame.packetType = type;
        frame.packetLen = (short) value.length;
        frame.packetValue = value;
        return frame;
    }
}
