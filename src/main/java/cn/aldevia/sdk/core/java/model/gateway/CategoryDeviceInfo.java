/*
 * Describes one device entry for the category requests: a type byte and a DeviceIdentifierFrame,
 * built through a Builder. The constructor caches the frame's length in len. getPacketLen()
 * recomputes from the frame on each call and adds 3; the add-device and remove-device request
 * packets sum that value into their own lengths.
 */
package cn.aldevia.sdk.core.java.model.gateway;

/**
 * 该数据定义根据type不同有所变化
 */
public class CategoryDeviceInfo {

    //默认设备的信息类型
    public static final byte DEVICE_INFO_TYPE_DEFAULT = 0x01;

    //设备信息类型
    public byte type;

    public short len;

    public DeviceIdentifierFrame deviceIdFrame;

    public CategoryDeviceInfo() {
    }

    private CategoryDeviceInfo(Builder builder) {
        this.type = builder.type;
        this.deviceIdFrame = builder.deviceIdFrame;
        this.len = this.deviceIdFrame != null ? this.deviceIdFrame.getPacketLen() : 0;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** This class is not designed to be instantiated directly. Use CategoryDeviceInfo.newBuilder() instead. */
    public static final class Builder {
        private byte type;
        private DeviceIdentifierFrame deviceIdFrame;

        private Builder() {
        }

        public Builder setType(byte type) {
            this.type = type;
            return this;
        }

        public Builder setDeviceIdFrame(DeviceIdentifierFrame deviceIdFrame) {
            this.deviceIdFrame = deviceIdFrame;
            return this;
        }

        public CategoryDeviceInfo build() {
            return new CategoryDeviceInfo(this);
        }
    }

    /**
     * Example: a 16-byte frame gives len 16 and getPacketLen() 19. With no frame, len is 0 and
     * getPacketLen() is 3.
     */
    public int getPacketLen() {
        int sumLen = 0;
        sumLen += deviceIdFrame != null ? deviceIdFrame.getPacketLen() : 0;
        sumLen += 3;
        return sumLen;
    }
}
