/*
 * Describes a trigger action aimed at a category id, carrying a list of PidDataPointFrame items.
 * The constructor first passes the builder to the TriggerAction constructor, then copies its own
 * values, stores the frame count in one byte and sets packetLen to 5 bytes plus each frame's
 * getFrameSize.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import java.util.List;

public class TriggerCategoryAction extends TriggerAction {
    public int categoryId;
    public byte pidDataPointFrameSize;
    public List<PidDataPointFrame> pidDataPointFrames;

    public TriggerCategoryAction() {
    }

    /**
     * Public, but Builder's own constructor is private, so outside code gets a builder from
     * newBuilder. Example: frames of size 18 and 10 give packetLen 33.
     */
    public TriggerCategoryAction(Builder builder) {
        super(builder);
        this.categoryId = builder.categoryId;
        this.pidDataPointFrames = builder.pidDataPointFrames;
        this.pidDataPointFrameSize = (byte) (pidDataPointFrames == null ? 0 : pidDataPointFrames.size());
        this.packetLen = 4 + 1;
        if (this.pidDataPointFrames != null) {
            for (PidDataPointFrame frame : this.pidDataPointFrames) {
                this.packetLen += frame.getFrameSize();
            }
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TriggerAction.Builder<TriggerCategoryAction, Builder> {
        private int categoryId;
        private List<PidDataPointFrame> pidDataPointFrames;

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

        @Override
        public TriggerCategoryAction build() {
            return new TriggerCategoryAction(this);
        }
    }
}
