package cn.aldevia.sdk.core.java.models.tlv;

/**
 * Header of a result TLV: type, length, then a 4-byte timestamp, the 2-byte msgId of the request
 * and a 1-byte result code (0 = success), as ParseManager.parseTlvResultHeader reads it.
 */
public class TLVResultHeader extends TLVHeader<TLVResultHeader> {
    public int timestamp;
    public short msgId;
    public byte ret;

    @Override
    public int getLength() {
        return super.getLength() + 4 + 2 + 1;
    }
}
