/*
 * Builds a request to update a category, carrying its id, parent id, name and extend data plus a
 * timestamp and a message id, over the TLV header. The Builder only stores values. The private
 * constructor copies them, derives nameLen and extendDataLen from the arrays, and sums packetLen.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class CategoryUpdateRequestPacket extends TLVHeaderPacket {
    public int timestamp;

    public short msgId;

    public int categoryId;

    public int parentCategoryId;

    public short nameLen;

    public byte[] name;

    public short extendDataLen;

    public byte[] extendData;

    /**
     * The no-argument constructor leaves every field at its default, packetLen included.
     */
    public CategoryUpdateRequestPacket() {
    }

    private CategoryUpdateRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        this.name = builder.name;
        this.categoryId = builder.categoryId;
        this.parentCategoryId = builder.parentCategoryId;
        this.extendData = builder.extendData;
        // A null array counts as length 0. An array past 32767 bytes wraps to a negative length on
        // the short cast.
        this.nameLen = (short) (name == null ? 0 : name.length);
        this.extendDataLen = (short) (extendData == null ? 0 : extendData.length);

        // Example: an 8-byte name and 4 bytes of extend data give 16+8+2+4 = 30. With both arrays
        // null the result is 18.
        int sumLen = 0;
        sumLen += 16;
        sumLen += nameLen;
        sumLen += 2;
        sumLen += extendDataLen;
        this.packetLen = (short) sumLen;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** This class is not designed to be instantiated directly. Use CategoryUpdateRequestPacket.newBuilder() instead. */
    public static final class Builder extends TLVHeaderPacket.Builder<CategoryUpdateRequestPacket, Builder> {
        private int categoryId;
        private int parentCategoryId;
        private byte[] extendData;
        private byte[] name;
        private int timestamp;
        private short msgId;

        private Builder() {
        }

        public Builder setParentCategoryId(int parentCategoryId) {
            this.parentCategoryId = parentCategoryId;
            return this;
        }

        public Builder setCategoryId(int categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public Builder setExtendData(byte[] extendData) {
            this.extendData = extendData;
            return this;
        }

        public Builder setName(byte[] name) {
            this.name = name;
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
        public CategoryUpdateRequestPacket build() {
            return new CategoryUpdateRequestPacket(this);
        }
    }
}
