/*
 * Carries an opaque payload with a type byte, a timestamp and a message id, assembled by the
 * Builder and copied into public fields by the private constructor. That constructor derives
 * payloadLength from the array and packetLen from it plus 9 fixed bytes; the array reference is
 * kept as given, so later changes to it show in the packet.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class PassThroughG2SRequestPacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;
    public byte payloadType;
    public short payloadLength;
    public byte[] payload;

    private PassThroughG2SRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        this.payloadType = builder.payloadType;
        this.payload = builder.payload;
        // A null payload counts as zero bytes; lengths above 32767 turn negative in the short.
        this.payloadLength = (short) (payload == null ? 0 : payload.length);
        // Example: a 100-byte payload gives payloadLength 100 and packetLen 109; with no payload
        // packetLen is 9.
        this.packetLen = (short) (4 + 2 + 1 + 2 + payloadLength);
    }

    public PassThroughG2SRequestPacket() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<PassThroughG2SRequestPacket, Builder> {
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
        public PassThroughG2SRequestPacket build() {
            return new PassThroughG2SRequestPacket(this);
        }
    }
}
