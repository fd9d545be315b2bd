/*
 * Wraps a device-notify frame in a TLV message. getLength adds to the header six bytes for message
 * id, protocol version, reserved and bound, then the frame's length when one is present.
 */
package cn.aldevia.sdk.core.java.models.tlv;

import cn.aldevia.sdk.core.java.models.frame.FrameDeviceNotify;

public class TlvDeviceNotify extends TLVHeader {
    public short msgId;
    public byte protocolVersion ;
    public short reserved;
    public byte bound;
    public FrameDeviceNotify deviceNotify;

    @Override
    public int getLength() {
        int length = super.getLength();
        length += 2;
        length += 1;
        length += 2;
        length += 1;

        // A null frame adds nothing, e.g. a frame of 17 bytes makes the body 23.
        if(deviceNotify != null) {
            length += deviceNotify.getLength();
        }
        return length;
    }
}
