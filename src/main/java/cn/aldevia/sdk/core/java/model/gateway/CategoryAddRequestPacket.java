/*
 * Builds a request to create a category, with a parent id, a name, a type byte and extend data,
 * over the TLV header. The Builder only stores values. The private constructor copies them,
 * derives nameLen and extendDataLen from the arrays, and sums packetLen from a fixed part plus
 * both lengths.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class CategoryAddRequestPacket extends TLVHeaderPacket {
    public int timestamp;

    public short msgId;

    public int parentCategoryId;

    public short nameLen;

    public byte[] name;

    //属性 1：控制菜单  0：聚合菜单
    public byte categoryType;

    public short extendDataLen;

    public byte[] extendData;

    /**
     * The no-argument constructor sets nothing and leaves packetLen at its default.
     */
    public CategoryAddRequestPacket() {
    }

    private CategoryAddRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        this.name = builder.name;
        this.parentCategoryId = builder.parentCategoryId;
        this.categoryType = builder.categoryType;
        this.extendData = builder.extendData;

        // Both lengths come from the arrays, with null counted as 0, so callers never set them
        // directly. An array longer than 32767 bytes wraps to a negative length on the cast.
        this.nameLen = (short) (name == null ? 0 : name.length);
        this.extendDataLen = (short) (extendData == null ? 0 : extendData.length);

        // Example: a 5-byte name and no extend data give 13+5+2+0 = 20. With both arrays null the
        // result is 15.
        int sumLen = 0;
        sumLen += 13;
        sumLen += nameLen;
        sumLen += 2;
        sumLen += extendDataLen;
        this.packetLen = (short) sumLen;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** This class is not designed to be instantiated directly. Use CategoryAddRequestPacket.newBuilder() instead. */
    public static final class Builder extends TLVHeaderPacket.Builder<CategoryAddRequestPacket, Builder> {
        private int parentCategoryId;
        //属性 1：控制菜单  0：聚合菜单
        private byte categoryType;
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

        public Builder setCategoryType(byte categoryType) {
            this.categoryType = categoryType;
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
        public CategoryAddRequestPacket build() {
            return new CategoryAddRequestPacket(this);
        }
    }
}
