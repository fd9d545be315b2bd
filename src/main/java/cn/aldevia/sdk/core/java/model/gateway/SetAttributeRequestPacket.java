/*
 * Builds a request that sets a list of attributes, each an OptionFrame, along with a timestamp and
 * message id. The private constructor copies the builder values, counts the attributes into one
 * byte, with a null list giving zero, and sets packetLen to 7 fixed bytes plus getAttributesLen,
 * which sums each frame with a 3-byte overhead.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.List;

public class SetAttributeRequestPacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;
    public byte attrCount;
    public List<OptionFrame> attributes;

    private SetAttributeRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        this.attributes = builder.attributes;
        this.attrCount = (byte) (this.attributes == null ? 0 : this.attributes.size());
        this.packetLen = (short) (7 + getAttributesLen());
    }

    public SetAttributeRequestPacket() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns 0 for a null list; each frame adds 3 plus its packetLen, and a null entry in the
     * list throws. Example: frames with packetLen 4 and 6 give 7 + 9 = 16, so the constructor sets
     * packetLen 23.
     */
    public int getAttributesLen() {
        if (attributes == null) return 0;
        int len = 0;
        for (OptionFrame frame : attributes) {
            len += 3 + frame.packetLen;
        }
        return len;
    }

    public static final class Builder extends TLVHeaderPacket.Builder<SetAttributeRequestPacket, Builder> {
        public List<OptionFrame> attributes;

        private int timestamp;
        private short msgId;

        private Builder() {
        }

        public Builder setAttributes(List<OptionFrame> attributes) {
            this.attributes = attributes;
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
        public SetAttributeRequestPacket build() {
            return new SetAttributeRequestPacket(this);
        }
    }
}
