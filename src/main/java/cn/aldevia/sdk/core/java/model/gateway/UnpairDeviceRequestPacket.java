/*
 * Builds an unpair request holding a timestamp, a message id and the DeviceIdentifierFrame that
 * names the device. A Builder from newBuilder collects the values. The private constructor copies
 * them and sets packetLen to the fixed fields plus the frame's own length.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

/**
 *  Unpair的请求命令
 */
public class UnpairDeviceRequestPacket extends TLVHeaderPacket{
    //客户端时间戳 4B
    public int timestamp;
    //由App生成MsgID，Device返回时携带该MsgID，用于区分
    // request与response报文 2B
    public short msgId;
    //用于标识Unpair对应的设备
    public DeviceIdentifierFrame deviceIdFrame;

    /**
     * Leaves all fields at their defaults and computes no length.
     */
    public UnpairDeviceRequestPacket() {
    }

    private UnpairDeviceRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        this.deviceIdFrame = builder.deviceIdFrame;

        // 6 is the 4-byte timestamp plus the 2-byte msgId. For example, a frame whose getPacketLen
        // is 10 gives 16. deviceIdFrame must be set before build, because a null frame throws
        // NullPointerException here.
        this.packetLen = (short) (6 + deviceIdFrame.getPacketLen());

    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<UnpairDeviceRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        private DeviceIdentifierFrame deviceIdFrame;

        private Builder() {

        }

        public Builder setDeviceIdFrame(DeviceIdentifierFrame val) {
            this.deviceIdFrame = val;
            return this;
        }

        public Builder setTimestamp(int val) {
            this.timestamp = val;
            return this;
        }

        public Builder setMsgId(short val) {
            this.msgId = val;
            return this;
        }

        @Override
        public UnpairDeviceRequestPacket build() {
            return new UnpairDeviceRequestPacket(this);
        }
    }
}
