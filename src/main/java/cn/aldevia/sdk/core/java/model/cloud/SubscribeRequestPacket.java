/*
 * Builds a subscribe request over the TLV header, carrying pid and mac byte arrays, a message id
 * and a ticket. The Builder presets the packet type and collects the values. build() passes the
 * builder to the private constructor, which takes both lengths from the arrays and sums them into
 * packetLen.
 */
package cn.aldevia.sdk.core.java.model.cloud;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class SubscribeRequestPacket extends TLVHeaderPacket {

    public short pidLen;
    public byte[] pid;
    public short macLen;
    public byte[] mac;
    public short msgId;
    public byte[] ticket;

    public SubscribeRequestPacket() {
    }

    private SubscribeRequestPacket(Builder builder) {
        super(builder);
        this.pid = builder.pid;
        // pid and mac are dereferenced here, so both must be set before build(); a missing one
        // throws NullPointerException.
        this.pidLen = (short) pid.length;
        this.mac = builder.mac;
        this.macLen = (short) mac.length;
        this.msgId = builder.msgId;
        this.ticket = builder.ticket;
        // Example: an 8-byte pid and a 6-byte mac give 8+4+2+6+4 = 24. The ticket bytes do not
        // enter this sum.
        this.packetLen = (short) (pidLen + 4 + 2 + macLen + 4);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** This class is not designed to be instantiated directly. Use SubscribeRequestPacket.newBuilder() instead. */
    public static final class Builder extends TLVHeaderPacket.Builder<SubscribeRequestPacket, Builder> {

        private byte[] pid;
        private byte[] mac;
        private short msgId;
        public byte[] ticket;

        private Builder() {
            super();
            // Every builder starts with packet type 15 already set.
            this.setPacketType((short) 15);
        }

        public Builder setPid(byte[] pid) {
            this.pid = pid;
            return this;
        }

        public Builder setMac(byte[] mac) {
            this.mac = mac;
            return this;
        }

        public Builder setMsgId(short msgId) {
            this.msgId = msgId;
            return this;
        }

        public Builder setTicket(byte[] ticket) {
            this.ticket = ticket;
            return this;
        }

        @Override
        public SubscribeRequestPacket build() {
            return new SubscribeRequestPacket(this);
        }
    }
}
