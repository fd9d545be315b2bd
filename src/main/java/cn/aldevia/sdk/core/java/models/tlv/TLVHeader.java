package cn.aldevia.sdk.core.java.models.tlv;

/**
 * Header of the LAN discovery TLVs: a 2-byte type and a 2-byte length. PacketManager sets
 * packetLen from getLength() just before writing. Self-typed so chained setters return the
 * subclass.
 */
@SuppressWarnings("unchecked")
public class TLVHeader<T> {

    public short packetType;

    public short packetLen;

    public T setPacketType(short packetType) {
        this.packetType = packetType;
        return (T) this;
    }

    /**
     * Whole packet size; subclasses add their fields to these 4 header bytes.
     */
    public int getLength() {
        return 2 + 2;
    }

    public T build() {
        return (T) this;
    }
}
