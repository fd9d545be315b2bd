/*
 * Converts the sub-device ticket request between bytes and model. parse reads the header through
 * TLVHeaderPacketPacketParser, then reads each entry and hands its identifier frame to
 * DeviceIdentifierFramePacketParser. toBytes writes the fields in the same order into a buffer
 * sized by parseLen, so all three methods must agree on every field.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.CategoryDeviceInfo;
import cn.aldevia.sdk.core.java.model.gateway.DeviceIdentifierFrame;
import cn.aldevia.sdk.core.java.model.gateway.GetSubDeviceTicketRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Sub-device ticket request: TLV header, timestamp, msgId, ticketType, the entry count, then per
 * entry its type (1 byte), its length (2 bytes) and the device identifier frame.
 */
public class GetSubDeviceTicketRequestPacketPacketParser {

    public static GetSubDeviceTicketRequestPacket parse(byte[] data) throws Exception {
        GetSubDeviceTicketRequestPacket model = new GetSubDeviceTicketRequestPacket();
        parse(data, model);
        return model;
    }

    public static int parse(byte[] data, GetSubDeviceTicketRequestPacket model) throws Exception {
        int position = TLVHeaderPacketPacketParser.parse(data, model);
        ByteBuffer bb = ByteBuffer.wrap(data, position, data.length - position);
        model.timestamp = bb.getInt();
        model.msgId = bb.getShort();
        model.ticketType = bb.get();
        model.deviceInfoCount = bb.get();
        model.deviceInfo = new ArrayList<>();
        // The count byte is read unsigned, so 0xFF means 255 entries, not -1.
        for (int i = 0; i < (model.deviceInfoCount & 0xFF); i++) {
            CategoryDeviceInfo info = new CategoryDeviceInfo();
            info.type = bb.get();
            info.len = bb.getShort();
            // Exactly info.len bytes are cut out for the frame, so the frame parser sees only its
            // own bytes. If fewer bytes remain, bb.get throws BufferUnderflowException.
            byte[] frame = new byte[info.len];
            bb.get(frame);
            info.deviceIdFrame = DeviceIdentifierFramePacketParser.parse(frame);
            model.deviceInfo.add(info);
        }
        // This is the absolute offset in data after the last entry, because the buffer was wrapped
        // from position 4.
        return bb.position();
    }

    public static byte[] toBytes(GetSubDeviceTicketRequestPacket model) throws Exception {
        if (model == null) {
            return null;
        }
        ByteBuffer bb = ByteBuffer.allocate(parseLen(model));
        bb.put(TLVHeaderPacketPacketParser.toBytes(model));
        bb.putInt(model.timestamp);
        bb.putShort(model.msgId);
        bb.put(model.ticketType);
        bb.put(model.deviceInfoCount);
        // deviceInfo must hold at least deviceInfoCount entries; any entries past the count are
        // not written.
        for (int i = 0; i < (model.deviceInfoCount & 0xFF); i++) {
            CategoryDeviceInfo info = model.deviceInfo.get(i);
            bb.put(info.type);
            bb.putShort(info.len);
            DeviceIdentifierFrame frame = info.deviceIdFrame;
            // A null frame writes nothing after the length, though info.len is still written as
            // set.
            if (frame != null) {
                bb.put(DeviceIdentifierFramePacketParser.toBytes(frame));
            }
        }
        return bb.array();
    }

    public static int parseLen(GetSubDeviceTicketRequestPacket model) {
        if (model == null) {
            return 0;
        }
        int len = 4 + 2 + 1 + 1;
        for (int i = 0; i < (model.deviceInfoCount & 0xFF); i++) {
            // Each entry adds its own getPacketLen, which must match the type, length and frame
            // bytes written above for the allocated buffer to be filled exactly.
            len += model.deviceInfo.get(i).getPacketLen();
        }
        return len + TLVHeaderPacketPacketParser.parseLen(model);
    }
}
