/*
 * Identifies a device by mac and pid byte arrays, set through a Builder. build() passes the
 * builder to a private constructor that records each array's length in a byte. getPacketLen()
 * turns those lengths into the frame's encoded size, which CategoryDeviceInfo uses.
 */
package cn.aldevia.sdk.core.java.model.gateway;

public class DeviceIdentifierFrame {

    public byte macLen;
    public byte[] mac;
    public byte pidLen;
    public byte[] pid;

    public DeviceIdentifierFrame() {
    }

    private DeviceIdentifierFrame(Builder builder) {
        this.mac = builder.mac;
        // mac and pid must both be set before build(), since a null array throws
        // NullPointerException here. Lengths above 127 are stored as negative bytes.
        this.macLen = (byte) mac.length;
        this.pid = builder.pid;
        this.pidLen = (byte) pid.length;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public short getPacketLen() {
        // Example: a 6-byte mac and an 8-byte pid give 6+1+1+8 = 16.
        int sumLen = 0;
        sumLen += macLen//mac
                + 1//macLen
                + 1//pidLen
                + pidLen//pid
        ;
        return (short) sumLen;
    }

    /** This class is not designed to be instantiated directly. Use DeviceIdentifierFrame.newBuilder() instead. */
    public static final class Builder {
        private byte[] mac;
        private byte[] pid;

        private Builder() {
        }

        public Builder setMac(byte[] mac) {
            this.mac = mac;
            return this;
        }

        public Builder setPid(byte[] pid) {
            this.pid = pid;
            return this;
        }

        public DeviceIdentifierFrame build() {
            return new DeviceIdentifierFrame(this);
        }
    }
}
