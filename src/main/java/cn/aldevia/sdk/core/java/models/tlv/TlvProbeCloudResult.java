package cn.aldevia.sdk.core.java.models.tlv;

/**
 * Cloud probe result: msgId, flag, a 4-byte timestamp, then the data points up to the end, as
 * ParseManager.parseTlvProbeCloudResult reads it.
 */
public class TlvProbeCloudResult extends TLVHeader<TlvProbeCloudResult> {
    public short msgId;
    public byte flag;
    public int timestamp;
    public byte[] datapoints;

    @Override
    public int getLength() {
        return super.getLength() + 2 + 1 + 4 + (datapoints == null ? 0 : datapoints.length);
    }
}
