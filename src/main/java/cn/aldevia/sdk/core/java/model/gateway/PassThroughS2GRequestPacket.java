/*
 * Has the same layout and length rules as PassThroughG2SRequestPacket: the Builder collects
 * timestamp, message id, payload type and payload, and the private constructor copies them and
 * computes the lengths. The payload reference is kept, not copied, so changing the array after
 * build also changes this packet.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class PassThroughS2GRequestPacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;
    public byte payloadType;
    public short payloadLength;
    public byte[] payload;

    private PassThroughS2GRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        this.payloadType = builder.payloadType;
        this.payload = builder.payload;
        // A null payload gives zero; the short holds lengths up to 32767, past which the value
        // turns negative.
        this.payloadLength = (short) (payload == null ? 0 : payload.length);
        // The 9 fixed bytes are written as 4 + 2 + 1 + 2; for example a 20-byte payload gives
        // packetLen 29, and build without setPayload gives 9.
        this.packetLen = (short) (4 + 2 + 1 + 2 + payloadLength);
    }

    public PassThroughS2GRequestPacket() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<PassThroughS2GRequestPacket, Builder> {
        private int timestamp;
        private short msgId;

        public byte payloadType;
        public byte[] payload;

        private Builder() {
        }

        public Builder setPayloadType(byte payloadType) {
            this.payloadType = payloadType;
            return this;
        }

        public Builder setPayload(byte[] payload) {
            this.payload = payload;
            return this;
        }

        public Builder setTimestamp(int timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setMsgId(short msgId) {
            this.msgId = msgId;
            return this;
        }

        @Override
        public PassThroughS2GRequestPacket build() {
            return new PassThroughS2GRequestPacket(this);
        }
    }
}
