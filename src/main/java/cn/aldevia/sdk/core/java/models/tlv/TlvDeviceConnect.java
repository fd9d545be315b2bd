package cn.aldevia.sdk.core.java.models.tlv;

/**
 * Connect request sent to a discovered device: msgId, protocol version, the port the device is
 * to answer on and the gateway id, in the order PacketManager.packetTlvDeviceConnect writes.
 */
public class TlvDeviceConnect extends TLVHeader<TlvDeviceConnect> {
    public short msgId;
    public byte protocolVersion;
    public short connectedPort;
    public byte gatewayId;

    @Override
    public int getLength() {
        // msgId 2 + protocolVersion 1 + connectedPort 2 + gatewayId 1 = 6 after the header.
        return super.getLength() + 2 + 1 + 2 + 1;
    }
}
