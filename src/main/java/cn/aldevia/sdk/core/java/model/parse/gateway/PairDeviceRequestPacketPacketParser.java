/*
 * Converts a gateway sub-device pairing request between bytes and its model. The shared TLV header
 * parser handles the front, this class handles the 4-byte timestamp and the 2-byte msgId, and
 * DeviceIdentifierFramePacketParser handles the identifier frame that follows. parseLen adds up
 * the same parts, so toBytes can size its buffer exactly before writing.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.PairDeviceRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

/**
 * Sub-device pairing request: TLV header, timestamp, msgId, then the device identifier frame.
 */
public class PairDeviceRequestPacketPacketParser {

    public static PairDeviceRequestPacket parse(byte[] data) throws Exception {
        PairDeviceRequestPacket model = new PairDeviceRequestPacket();
        parse(data, model);
        return model;
    }

    public static int parse(byte[] data, PairDeviceRequestPacket model) throws Exception {
        int position = TLVHeaderPacketPacketParser.parse(data, model);
        // Wrapping with an offset leaves the position at that absolute index, so later positions
        // count from the start of data, not from the end of the header.
        ByteBuffer bb = ByteBuffer.wrap(data, position, data.length - position);
        model.timestamp = bb.getInt();
        model.msgId = bb.getShort();
        // Everything after msgId is copied out and handed to the frame parser, which sees a fresh
        // array starting at index 0.
        byte[] frame = new byte[bb.remaining()];
        bb.slice().get(frame);
        model.deviceIdFrame = DeviceIdentifierFramePacketParser.parse(frame);
        // The end is worked out from the frame's encoded length added to the absolute position
        // just after msgId, because the frame parser reads its own copy and does not move bb.
        return bb.position() + DeviceIdentifierFramePacketParser.parseLen(model.deviceIdFrame);
    }

    public static byte[] toBytes(PairDeviceRequestPacket model) throws Exception {
        if (model == null) {
            return null;
        }
        ByteBuffer bb = ByteBuffer.allocate(parseLen(model));
        bb.put(TLVHeaderPacketPacketParser.toBytes(model));
        bb.putInt(model.timestamp);
        bb.putShort(model.msgId);
        bb.put(DeviceIdentifierFramePacketParser.toBytes(model.deviceIdFrame));
        return bb.array();
    }

    public static int parseLen(PairDeviceRequestPacket model) {
        if (model == null) {
            return 0;
        }
        return 4 + 2 + DeviceIdentifierFramePacketParser.parseLen(model.deviceIdFrame)
                + TLVHeaderPacketPacketParser.parseLen(model);
    }
}
