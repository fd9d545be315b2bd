/*
 * Builds a request for categories listed in a packed byte array of 4-byte ids, together with a
 * timestamp and a message id, over the TLV header. The private constructor copies the builder's
 * values, derives the id count from the array length, and sizes packetLen from that count.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class CategoryGetRequestPacket extends TLVHeaderPacket {
    public int timestamp;

    public short msgId;

    public byte categoryIdArrayLen;

    public byte[] categoryArray;

    public CategoryGetRequestPacket() {
    }

    private CategoryGetRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        this.categoryArray = builder.categoryArray;
        // Integer division drops trailing bytes: a 10-byte array counts as 2 ids, and only 8 bytes
        // enter packetLen.
        this.categoryIdArrayLen = (byte) (this.categoryArray == null ? 0 : (this.categoryArray.length / 4));
        int sumLen = 0;
        // Example: a 12-byte array gives count 3 and a packetLen of 7+12 = 19, and a null array
        // gives 7. The count wraps at 256 ids or more: 256 ids store a count of 0 and give 7.
        sumLen += 7;
        // Uses the stored count, read as unsigned.
        sumLen += (this.categoryIdArrayLen & 0xFF) * 4;

        this.packetLen = (short) sumLen;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** This class is not designed to be instantiated directly. Use CategoryGetRequestPacket.newBuilder() instead. */
    public static final class Builder extends TLVHeaderPacket.Builder<CategoryGetRequestPacket, Builder> {
        public byte[] categoryArray;
        private int timestamp;
        private short msgId;

        private Builder() {
        }

        /**
         * 每个渠道id占用4字节
         */
        public Builder setCategoryArray(byte[] categoryArray) {
            this.categoryArray = categoryArray;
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
        public CategoryGetRequestPacket build() {
            return new CategoryGetRequestPacket(this);
        }
    }
}
