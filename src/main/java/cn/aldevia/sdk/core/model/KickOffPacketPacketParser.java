/*
 * Converts a kick-off reason between a KickOffPacket and its one-byte wire form.
 */
package cn.aldevia.sdk.core.model;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Kick-off payload: a single unsigned reason byte.
 */
public class KickOffPacketPacketParser {

    /**
     * Null or empty data gives null.
     */
    public static KickOffPacket parse(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            KickOffPacket packet = new KickOffPacket();
            // The mask makes the byte unsigned, so 0xFF reads as 255. Later bytes are ignored.
            packet.reason = ByteBuffer.wrap(data).get() & 0xff;
            return packet;
        } catch (BufferUnderflowException e) {
            return null;
        }
    }

    public static byte[] toBytes(KickOffPacket packet) {
        // Only the low 8 bits are kept, so reason 256 is written as 0.
        return new byte[]{(byte) packet.reason};
    }
}
