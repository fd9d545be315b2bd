/*
 * Wraps a device-discovery frame in a TLV message with a two-byte message id, a one-byte protocol
 * version and a two-byte reserved field. getLength adds these five bytes to the TLVHeader length,
 * then the nested frame's own length when one is set. Setters return this for chaining.
 */
package cn.aldevia.sdk.core.java.models.tlv;

import cn.aldevia.sdk.core.java.models.frame.FrameDeviceDiscover;

public class TlvDeviceDiscover extends TLVHeader<TlvDeviceDiscover> {

    public short msgId;
    public byte protocolVersion ;
    public short reserved;
    public FrameDeviceDiscover deviceDiscover;

    @Override
    public int getLength() {
        int length = super.getLength();
        length += 2;
        length += 1;
        length += 2;

        // With no frame set, only the header and the five field bytes count; e.g. a nine-byte
        // frame adds 9 more.
        if(deviceDiscover != null) {
            length += deviceDiscover.getLength();
        }
        return length;
    }

    public TlvDeviceDiscover setMsgId(short msgId) {
        this.msgId = msgId;
        return this;
    }

    public TlvDeviceDiscover setProtocolVersion(byte protocolVersion) {
        this.protocolVersion = protocolVersion;
        return this;
    }

    public TlvDeviceDiscover setReserved(short reserved) {
        this.reserved = reserved;
        return this;
    }

    /**
     * Replaces any earlier frame; the message carries at most one.
     */
    public TlvDeviceDiscover setFrameDeviceDiscovers(FrameDeviceDiscover deviceDiscover) {
        this.deviceDiscover = deviceDiscover;
        return this;
    }
}
