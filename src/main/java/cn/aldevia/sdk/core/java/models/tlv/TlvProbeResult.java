package cn.aldevia.sdk.core.java.models.tlv;

/**
 * Local probe result: the result header, then (only when ret is 0) a flag byte and the data
 * points, which take all remaining bytes.
 */
public class TlvProbeResult extends TLVResultHeader {
    public byte flag;
    public byte[] datapoints;

    @Override
    public int getLength() {
        int length = super.getLength();
        if (ret == 0) {
            length += 1 + (datapoints == null ? 0 : datapoints.length);
        }
        return length;
    }
}
