/*
 * Converts the three-byte option frame header. parse reads packetType and packetLen from the start
 * of data and returns 3, the number of bytes consumed. toBytes writes the two fields back into a
 * buffer sized by parseLen.
 */
package cn.aldevia.sdk.core.java.model.parse.model;

import cn.aldevia.sdk.core.java.model.OptionFrameHeaderPacket;

import java.nio.ByteBuffer;

/**
 * The 3-byte option frame header: packetType (1 byte) then packetLen (2 bytes), big-endian.
 */
public class OptionFrameHeaderPacketPacketParser {

    public static int parse(byte[] data, OptionFrameHeaderPacket t) throws Exception {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        t.packetType = buffer.get();
        // getShort reads big-endian, ByteBuffer's default byte order.
        t.packetLen = buffer.getShort();
        return buffer.position();
    }

    public static byte[] toBytes(OptionFrameHeaderPacket t) throws Exception {
        if (t == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(t));
        buffer.put(t.packetType);
        buffer.putShort(t.packetLen);
        return buffer.array();
    }

    public static int parseLen(OptionFrameHeaderPacket t) {
        if (t == null) {
            return 0;
        }
        return 1 + 2;
    }
}
