package cn.aldevia.sdk.core.java.model.parse;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.nio.ByteBuffer;

/**
 * The 4-byte TLV header: packetType (2 bytes) then packetLen (2 bytes), big-endian.
 */
public class TLVHeaderPacketPacketParser {

    public static int parse(byte[] data, TLVHeaderPacket t) throws Exception {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        t.packetType = buffer.getShort();
        t.packetLen = buffer.getShort();
        // Bytes consumed, always 4; the body parser continues from here.
        return buffer.position();
    }

    public static byte[] toBytes(TLVHeaderPacket t) throws Exception {
        if (t == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(t));
        buffer.putShort(t.packetType);
        buffer.putShort(t.packetLen);
        return buffer.array();
    }

    public static int parseLen(TLVHeaderPacket t) {
        if (t == null) {
            return 0;
        }
        return 2 + 2;
    }
}
