/*
 * Holds a pairing request made of a device identifier frame, a timestamp and a message id, created
 * through the Builder. The private constructor copies the builder values and sets packetLen from
 * the frame length plus 6 fixed bytes.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class PairDeviceRequestPacket extends TLVHeaderPacket {
    public DeviceIdentifierFrame deviceIdFrame;
    public int timestamp;
    public short msgId;

    private PairDeviceRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        this.deviceIdFrame = builder.deviceIdFrame;
        // setDeviceIdFrame must be called before build, since a null frame makes this line throw a
        // NullPointerException. Example: a frame length of 20 gives packetLen 26.
        this.packetLen = (short) (deviceIdFrame.getPacketLen() + 4 + 2);
    }

    public PairDeviceRequestPacket() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<PairDeviceRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        private DeviceIdentifierFrame deviceIdFrame;

        private Builder() {
        }

        public Builder setDeviceIdFrame(DeviceIdentifierFrame deviceIdFrame) {
            this.deviceIdFrame = deviceIdFrame;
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
        public PairDeviceRequestPacket build() {
            return new PairDeviceRequestPacket(this);
        }
    }
}
