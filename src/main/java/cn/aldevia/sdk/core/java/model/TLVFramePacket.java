package cn.aldevia.sdk.core.java.model;

/**
 * A frame nested at the end of a TLV packet: 2-byte frame type, 2-byte frame length, then
 * frameLen bytes of content.
 */
public class TLVFramePacket {

    public short frameType;

    public short frameLen;

    /**
     * Whole frame size in bytes, header included.
     */
    public short getLength() {
        return (short) (4 + frameLen);
    }
}
