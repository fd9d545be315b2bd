package cn.aldevia.sdk.core.model;

/**
 * Options of a local pairing: the ticket the cloud or the gateway issued for the device. Without
 * a ticket the device is asked to pair unchecked.
 */
public class XLinkCorePairingOpt {
    private byte[] mTicket;

    public byte[] getTicket() {
        return mTicket;
    }

    public void setTicket(byte[] ticket) {
        mTicket = ticket;
    }
}
