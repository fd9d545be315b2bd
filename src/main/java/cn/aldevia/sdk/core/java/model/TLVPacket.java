package cn.aldevia.sdk.core.java.model;

/**
 * A generic TLV: 2-byte type, 2-byte length, then packetLen value bytes.
 */
public class TLVPacket extends TLVHeaderPacket {

    public byte[] packetValue;

    public TLVPacket() {
    }
}
