/*
 * Builds a request packet whose body is a message id, a flag byte, an optional name and a payload,
 * on top of the TLV header fields from TLVHeaderPacket. Callers fill a Builder through its
 * setters, and build() hands that builder to the private constructor, which copies the values and
 * derives packetLen from them. Three of the Builder's setters each write one bit into the same
 * flag byte, so they can be called in any order.
 */
package cn.aldevia.sdk.core.java.model.cloud;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class SetRequestPacket extends TLVHeaderPacket {
    public short nameLen;

    public short msgId;

    /**
     * bit[7]
     * Device ID；是否有三元组，0：没有三元组，1：有三元组
     * bit[6]
     * 数据体是否有 Data Points (直接模板控制协议 时为0 ：没有Data Points 1：有 Data Points)
     * bit[5]
     * Device Id 不使用 预定义Product 模板，0：使用预定义模板，1：不使用预定义模板，采用字符串key
     */
    public byte flag;
    public byte[] name;
    public byte[] payload;

    public SetRequestPacket() {
    }

    private SetRequestPacket(Builder builder) {
        super(builder);
        this.msgId = builder.msgId;
        this.flag = builder.flag;
        this.nameLen = builder.nameLen;
        this.name = builder.name;
        this.payload = builder.payload;

        // packetLen always counts 3 bytes, adds 2 more when nameLen is positive, then adds nameLen
        // and the payload size. nameLen comes from setNameLen, not from name.length, so the caller
        // must keep the two in agreement. Example: nameLen 10 and a 20-byte payload give 3+2+10+20
        // = 35, while no name and no payload give 3.
        int sumLen = 0;
        sumLen += 3;
        if (this.nameLen > 0) {
            sumLen += 2;
        }
        sumLen += this.nameLen;
        if (this.payload != null) {
            sumLen += this.payload.length;
        }
        this.packetLen = (short) sumLen;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** This class is not designed to be instantiated directly. Use SetRequestPacket.newBuilder() instead. */
    public static final class Builder extends TLVHeaderPacket.Builder<SetRequestPacket, Builder> {
        public short msgId;
        private byte flag;
        private short nameLen;
        private byte[] name;
        private byte[] payload;

        private Builder() {
        }

        public Builder setMsgId(short msgId) {
            this.msgId = msgId;
            return this;
        }

        /**
         * Device ID；是否有三元组，0：没有三元组，1：有三元组
         */
        public Builder setHasName(boolean hasName) {
            // Each bit setter passes the current flag and its own bit index (7, 6 or 5) to
            // ByteUtil.setBit and keeps the result, so the calls accumulate in one byte.
            this.flag = ByteUtil.setBit(this.flag, 7, hasName);
            return this;
        }

        /**
         * 数据体是否有 Data Points (直接模板控制协议 时为0 ：没有Data Points 1：有 Data Points)
         */
        public Builder setHasDataPoint(boolean hasDataPoint) {
            this.flag = ByteUtil.setBit(this.flag, 6, hasDataPoint);
            return this;
        }

        /**
         * Device Id 不使用 预定义Product 模板，0：使用预定义模板，1：不使用预定义模板，采用字符串key
         */
        public Builder setDataPointNoneTemplate(boolean isNone) {
            this.flag = ByteUtil.setBit(this.flag, 5, isNone);
            return this;
        }

        public Builder setNameLen(short nameLen) {
            this.nameLen = nameLen;
            return this;
        }

        public Builder setName(byte[] name) {
            this.name = name;
            return this;
        }

        public Builder setPayload(byte[] payload) {
            this.payload = payload;
            return this;
        }

        @Override
        public SetRequestPacket build() {
            return new SetRequestPacket(this);
        }
    }
}
