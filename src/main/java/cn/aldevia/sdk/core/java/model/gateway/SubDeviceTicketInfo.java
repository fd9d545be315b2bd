package cn.aldevia.sdk.core.java.model.gateway;

/**
 * One entry of a gateway's sub-device ticket answer: the sub device (mac and pid) and the ticket
 * the gateway issued for it, with a 2-byte length.
 */
public class SubDeviceTicketInfo {
    public DeviceIdentifierFrame deviceIdFrame;
    public short ticketLen;
    public byte[] ticket;

    public SubDeviceTicketInfo() {
    }
}
