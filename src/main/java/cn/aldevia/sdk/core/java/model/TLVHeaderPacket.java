package cn.aldevia.sdk.core.java.model;

/**
 * Base of the TLV request and response packets: a 2-byte type and a 2-byte length of the body
 * that follows, both big-endian as ByteBuffer writes them. Each subclass computes packetLen from
 * its own fields when it is built.
 */
public class TLVHeaderPacket {

    public short packetType;

    public short packetLen;

    public TLVHeaderPacket() {
    }

    protected TLVHeaderPacket(Builder builder) {
        this.packetType = builder.packetType;
        this.packetLen = builder.packetLen;
    }

    /**
     * Self-typed builder, so setPacketType returns the concrete builder.
     */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<P extends TLVHeaderPacket, B extends Builder> {
        public short packetType;
        public short packetLen;

        protected Builder() {
        }

        public B setPacketType(short packetType) {
            this.packetType = packetType;
            return (B) this;
        }

        public abstract P build();
    }
}
