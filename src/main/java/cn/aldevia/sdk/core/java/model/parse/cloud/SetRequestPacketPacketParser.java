/*
 * Reads and writes the cloud set packet. parse takes the header through
 * TLVHeaderPacketPacketParser, then reads the msgId, the flag, the optional name and the data
 * points. toBytes writes the same fields into a buffer sized by parseLen.
 */
package cn.aldevia.sdk.core.java.model.parse.cloud;

import cn.aldevia.sdk.core.java.model.cloud.SetRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Cloud data point set (and the cloud's sync, same layout): TLV header, msgId, flag, the name
 * with a 2-byte length only when flag bit 7 is set, then the data points up to packetLen.
 */
public class SetRequestPacketPacketParser {

    public static SetRequestPacket parse(byte[] data) throws Exception {
        SetRequestPacket model = new SetRequestPacket();
        parse(data, model);
        return model;
    }

    public static int parse(byte[] data, SetRequestPacket model) throws Exception {
        int position = TLVHeaderPacketPacketParser.parse(data, model);
        // The wrapped buffer starts at position 4, so bb.position() later is an absolute offset
        // into data.
        ByteBuffer bb = ByteBuffer.wrap(data, position, data.length - position);
        model.msgId = bb.getShort();
        model.flag = bb.get();
        // packetLen counts the body after the header, and 3 covers the msgId and the flag. For
        // example, packetLen 20 with flag 0x80 and nameLen 5 leaves 20 - 3 - 7 = 10 bytes of data
        // points.
        int rest = model.packetLen - 3;
        if ((model.flag & 0x80) != 0) {
            model.nameLen = bb.getShort();
            model.name = read(bb, model.nameLen);
            rest -= 2 + model.nameLen;
        }
        model.payload = read(bb, rest);
        return bb.position();
    }

    public static byte[] toBytes(SetRequestPacket model) throws Exception {
        if (model == null) {
            return null;
        }
        ByteBuffer bb = ByteBuffer.allocate(parseLen(model));
        // packetLen is written as stored, not recomputed, so it must equal parseLen minus the 4
        // header bytes.
        bb.put(TLVHeaderPacketPacketParser.toBytes(model));
        bb.putShort(model.msgId);
        bb.put(model.flag);
        if (model.nameLen > 0) {
            bb.putShort(model.nameLen);
            // A missing name, or one of the wrong length, is replaced by nameLen zero bytes, which
            // keeps the frame at its declared size.
            bb.put(model.name != null && model.name.length == model.nameLen ? model.name : new byte[model.nameLen]);
        }
        if (model.payload != null) {
            bb.put(model.payload);
        }
        return bb.array();
    }

    public static int parseLen(SetRequestPacket model) {
        if (model == null) {
            return 0;
        }
        int len = 2 + 1;
        if (model.nameLen > 0) {
            len += 2 + model.nameLen;
        }
        len += model.payload == null ? 0 : model.payload.length;
        return len + TLVHeaderPacketPacketParser.parseLen(model);
    }

    private static byte[] read(ByteBuffer bb, int length) {
        if (length < 0 || length > bb.remaining()) {
            throw new BufferUnderflowException();
        }
        // An empty field reads as null rather than an empty array; a negative or oversized length
        // throws.
        if (length == 0) {
            return null;
        }
        byte[] value = new byte[length];
        bb.get(value);
        return value;
    }
}
