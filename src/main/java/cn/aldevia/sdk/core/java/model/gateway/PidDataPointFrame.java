/*
 * Describes one pid with its data point bytes, a plain frame that does not extend the TLV header
 * type. The private constructor keeps the builder's arrays by reference and derives both lengths
 * and payloadLen; getFrameSize recomputes the same total from pidLen and dataPointLen.
 */
package cn.aldevia.sdk.core.java.model.gateway;

public class PidDataPointFrame {
    public byte pidLen;
    public byte[] pid;
    public short payloadLen;
    public short dataPointLen;
    public byte[] dataPointPayload;

    private PidDataPointFrame(Builder builder) {
        this.pid = builder.pid;
        this.dataPointPayload = builder.dataPointPayload;
        this.pidLen = (byte) (pid == null ? 0 : pid.length);
        this.dataPointLen = (short) (dataPointPayload == null ? 0 : dataPointPayload.length);
        // Example: a 5-byte pid and 8 data point bytes give 3 + 5 + 2 + 8 = 18.
        this.payloadLen = (short) (3 + pidLen + 2 + dataPointLen);
    }

    public PidDataPointFrame() {
    }

    /**
     * Reads the stored length fields rather than the arrays, so on an instance from the
     * no-argument constructor it returns 5.
     */
    public int getFrameSize() {
        int frameSize = 0;
        frameSize += 3;
        frameSize += pidLen;
        frameSize += 2;
        frameSize += dataPointLen;
        return frameSize;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private byte[] pid;
        private byte[] dataPointPayload;

        private Builder() {
        }

        public Builder setPid(byte[] pid) {
            this.pid = pid;
            return this;
        }

        public Builder setDataPointPayload(byte[] dataPointPayload) {
            this.dataPointPayload = dataPointPayload;
            return this;
        }

        public PidDataPointFrame build() {
            return new PidDataPointFrame(this);
        }
    }
}
