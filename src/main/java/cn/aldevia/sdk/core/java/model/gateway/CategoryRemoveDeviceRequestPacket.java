/*
 * Builds a request to remove devices from a category, laid out like the add-device request: a
 * timestamp, a message id, a category id and a list of CategoryDeviceInfo entries. The private
 * constructor stores the list and keeps its size as a one-byte count. packetLen is 11 plus each
 * counted entry's getPacketLen().
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.List;

public class CategoryRemoveDeviceRequestPacket extends TLVHeaderPacket {
    public byte deviceInfoCount;

    public int timestamp;

    public short msgId;

    public int categoryId;

    /**
     * 该数据定义根据type不同有所变化
     */
    public List<CategoryDeviceInfo> deviceInfo;

    public CategoryRemoveDeviceRequestPacket() {
    }

    private CategoryRemoveDeviceRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        // The list is stored by reference, not copied, so later edits to it change deviceInfo
        // without updating the count or packetLen.
        this.deviceInfo = builder.mDeviceInfo;
        this.categoryId = builder.categoryId;
        // A null list gives count 0, so the loop below never reads it even without a null check.
        // The byte count is read as unsigned to bound the loop.
        this.deviceInfoCount = (byte) (this.deviceInfo == null ? 0 : this.deviceInfo.size());

        int sumLen = 0;
        for (int i = 0; i < (deviceInfoCount & 0xFF); i++) {
            sumLen += deviceInfo.get(i).getPacketLen();
        }
        // Example: three entries with 10-byte frames add 13 each, giving 11+39 = 50. A list of 256
        // entries stores count 0, so no entry is summed and packetLen is 11.
        sumLen = 11 + sumLen;

        this.packetLen = (short) (sumLen);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** This class is not designed to be instantiated directly. Use CategoryRemoveDeviceRequestPacket.newBuilder() instead. */
    public static final class Builder extends TLVHeaderPacket.Builder<CategoryRemoveDeviceRequestPacket, Builder> {
        private List<CategoryDeviceInfo> mDeviceInfo;
        private int categoryId;
        private int timestamp;
        private short msgId;

        private Builder() {
        }

        public Builder setCategoryId(int categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public Builder setDeviceInfo(List<CategoryDeviceInfo> deviceInfo) {
            this.mDeviceInfo = deviceInfo;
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
        public CategoryRemoveDeviceRequestPacket build() {
            return new CategoryRemoveDeviceRequestPacket(this);
        }
    }
}
