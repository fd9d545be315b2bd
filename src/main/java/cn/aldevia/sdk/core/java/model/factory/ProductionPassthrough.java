/*
 * Wraps an opaque message, made of a type code and payload bytes, in a TLV header packet. The
 * Builder collects both, and the private constructor derives msgLen and packetLen from the
 * payload.
 */
package cn.aldevia.sdk.core.java.model.factory;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class ProductionPassthrough extends TLVHeaderPacket {

    public short msgType;

    public short msgLen;

    public byte[] msgPayload;

    public ProductionPassthrough() {
    }

    private ProductionPassthrough(Builder builder) {
        super(builder);
        this.msgType = builder.msgType;
        this.msgPayload = builder.msgPayload;
        // A null payload counts as zero bytes. Example: a 10-byte payload gives msgLen 10 and
        // packetLen 14, and no payload gives 0 and 4. Sizes past the short range wrap on the
        // casts.
        this.msgLen = (short) (this.msgPayload == null ? 0 : this.msgPayload.length);
        this.packetLen = (short) (msgLen + 4);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** This class is not designed to be instantiated directly. Use ProductionPassthrough.newBuilder() instead. */
    public static final class Builder extends TLVHeaderPacket.Builder<ProductionPassthrough, Builder> {

        private short msgType;
        private byte[] msgPayload;

        private Builder() {
        }

        public Builder setMsgType(short msgType) {
            this.msgType = msgType;
            return this;
        }

        public Builder setMsgPayload(byte[] msgPayload) {
            this.msgPayload = msgPayload;
            return this;
        }

        @Override
        public ProductionPassthrough build() {
            return new ProductionPassthrough(this);
        }
    }
}
