/*
 * Reads and writes a local set request in one pass over a buffer wrapped after the TLV header. The
 * header's packetLen bounds the body, so parse works out how many data point bytes remain by
 * subtracting the fixed fields and, when present, the name. toBytes and parseLen decide on the
 * name by nameLen alone and take the payload size from the array.
 */
package cn.aldevia.sdk.core.java.model.parse.local;

import cn.aldevia.sdk.core.java.model.local.SetRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

/**
 * Local data point set (and the device's sync, same layout): TLV header, timestamp, msgId, flag,
 * the name with a 2-byte length only when flag bit 7 is set, then the data points up to
 * packetLen.
 */
public class SetRequestPacketPacketParser {

    public static SetRequestPacket parse(byte[] data) throws Exception {
        SetRequestPacket model = new SetRequestPacket();
        parse(data, model);
        return model;
    }

    public static int parse(byte[] data, SetRequestPacket model) throws Exception {
        int position = TLVHeaderPacketPacketParser.parse(data, model);
        ByteBuffer bb = ByteBuffer.wrap(data, position, data.length - position);
        model.timestamp = bb.getInt();
        model.msgId = bb.getShort();
        model.flag = bb.get();
        // The 7 is timestamp 4 + msgId 2 + flag 1. For example, packetLen 20 with flag bit 7 set
        // and a 5-byte name leaves 20 - 7 - 7 = 6 data point bytes.
        int rest = model.packetLen - 7;
        if ((model.flag & 0x80) != 0) {
            model.nameLen = bb.getShort();
            model.name = PairingHandshakeRequestPacketPacketParser.read(bb, model.nameLen);
            rest -= 2 + model.nameLen;
        }
        // If the fixed fields and name exceed packetLen, rest goes negative and read throws
        // BufferUnderflowException. A rest of zero leaves payload null.
        model.payload = PairingHandshakeRequestPacketPacketParser.read(bb, rest);
        return bb.position();
    }

    public static byte[] toBytes(SetRequestPacket model) throws Exception {
        if (model == null) {
            return null;
        }
        ByteBuffer bb = ByteBuffer.allocate(parseLen(model));
        bb.put(TLVHeaderPacketPacketParser.toBytes(model));
        bb.putInt(model.timestamp);
        bb.putShort(model.msgId);
        bb.put(model.flag);
        // The name part is written whenever nameLen is positive, whatever the flag byte written
        // above holds.
        if (model.nameLen > 0) {
            bb.putShort(model.nameLen);
            PairingHandshakeRequestPacketPacketParser.write(bb, model.name, model.nameLen);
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
        int len = 4 + 2 + 1;
        if (model.nameLen > 0) {
            len += 2 + model.nameLen;
        }
        len += model.payload == null ? 0 : model.payload.length;
        return len + TLVHeaderPacketPacketParser.parseLen(model);
    }
}
