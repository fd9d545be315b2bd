/*
 * Builds a request that sets data points for a category, made of a timestamp, a message id, a
 * category id and a list of PidDataPointFrame, over the TLV header. The private constructor stores
 * the list and keeps its size in one byte. packetLen is a fixed 11 plus each frame's
 * getFrameSize().
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.List;

public class CategorySetDataPointRequestPacket extends TLVHeaderPacket {
    public int timestamp;

    public short msgId;

    public int categoryId;

    public byte pidDataPointFrameSize;

    public List<PidDataPointFrame> pidDataPointFrames;

    public CategorySetDataPointRequestPacket() {
    }

    private CategorySetDataPointRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        this.categoryId = builder.categoryId;
        // The list is kept by reference, not copied.
        this.pidDataPointFrames = builder.pidDataPointFrames;
        // List sizes past 255 wrap in this byte; for example, 256 frames store 0.
        this.pidDataPointFrameSize = (byte) (this.pidDataPointFrames == null ? 0 : this.pidDataPointFrames.size());

        // Unlike the device-list requests, this sum walks the whole list rather than the stored
        // count. Example: frames of size 10 and 20 give 11+10+20 = 41, and a null or empty list
        // gives 11.
        int sumLen = 0;
        sumLen += 11;
        if (this.pidDataPointFrames != null) {
            for (PidDataPointFrame pidDataPointFrame : pidDataPointFrames) {
                sumLen += pidDataPointFrame.getFrameSize();
            }
        }
        this.packetLen = (short) sumLen;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** This class is not designed to be instantiated directly. Use CategorySetDataPointRequestPacket.newBuilder() instead. */
    public static final class Builder extends TLVHeaderPacket.Builder<CategorySetDataPointRequestPacket, Builder> {
        private int categoryId;
        private List<PidDataPointFrame> pidDataPointFrames;
        private int timestamp;
        private short msgId;

        private Builder() {
        }

        public Builder setCategoryId(int categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public Builder setPidDataPointFrames(List<PidDataPointFrame> pidDataPointFrames) {
            this.pidDataPointFrames = pidDataPointFrames;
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
        public CategorySetDataPointRequestPacket build() {
            return new CategorySetDataPointRequestPacket(this);
        }
    }
}
