/*
 * Builds a request to add devices to a category, made of a timestamp, a message id, a category id
 * and a list of CategoryDeviceInfo entries, over the TLV header. The private constructor copies
 * the builder's values and stores the list size as a one-byte count. It then sums each counted
 * entry's getPacketLen() into packetLen.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.List;

public class CategoryAddDeviceRequestPacket extends TLVHeaderPacket {
    public byte deviceInfoCount;

    public int timestamp;

    public short msgId;

    public int categoryId;

    public List<CategoryDeviceInfo> deviceInfo;

    public CategoryAddDeviceRequestPacket() {
    }

    private CategoryAddDeviceRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        this.categoryId = builder.categoryId;
        // The packet keeps the caller's List object itself. Later edits to that list show in
        // deviceInfo but do not update the count or packetLen computed here.
        this.deviceInfo = builder.mDeviceInfo;
        // The count is one byte read as unsigned, so a list holds at most 255 entries. The loop is
        // bounded by this count, not by the list size.
        this.deviceInfoCount = (byte) (deviceInfo == null ? 0 : deviceInfo.size());
        int sumLen = 0;
        for (int i = 0; deviceInfo != null && i < (deviceInfoCount & 0xFF); i++) {
            sumLen += deviceInfo.get(i).getPacketLen();
        }
        // Example: two entries whose frames are 16 bytes each contribute 19 apiece, giving 11+38 =
        // 49. An empty or null list gives 11.
        sumLen = 11 + sumLen;
        this.packetLen = (short) sumLen;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** This class is not designed to be instantiated directly. Use CategoryAddDeviceRequestPacket.newBuilder() instead. */
    public static final class Builder extends TLVHeaderPacket.Builder<CategoryAddDeviceRequestPacket, Builder> {
        public List<CategoryDeviceInfo> mDeviceInfo;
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
        public CategoryAddDeviceRequestPacket build() {
            return new CategoryAddDeviceRequestPacket(this);
        }
    }
}
