/*
 * Builds a request to add one trigger: its enable flag, name bytes, condition and action lists of
 * OptionFrame, and extra data, plus timestamp and message id. The Builder only collects values;
 * the private constructor copies them, derives the four count and length fields from the lists and
 * arrays, then computes packetLen in two stages, a fixed part and one getFrameLen per condition
 * and action. Lists and arrays are kept by reference, so editing them after build leaves the
 * stored counts and packetLen stale.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.List;

public class TriggerAddRequestPacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;
    public byte enable;
    public short nameLen;
    public byte[] name;
    public byte conditionSize;
    public List<OptionFrame> conditions;
    public byte actionSize;
    public List<OptionFrame> actions;
    public short extendDataLen;
    public byte[] extendData;

    private TriggerAddRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        this.enable = builder.enable;
        this.name = builder.name;
        this.extendData = builder.extendData;
        this.conditions = builder.conditions;
        this.actions = builder.actions;
        // Each null list or array counts as zero; counts are single bytes, so more than 127
        // entries turn negative.
        this.conditionSize = (byte) (this.conditions == null? 0 : this.conditions.size());
        this.actionSize = (byte) (this.actions == null? 0 : this.actions.size());
        this.nameLen = (short) (this.name == null? 0 : this.name.length);
        this.extendDataLen = (short) (this.extendData == null? 0 : this.extendData.length);
        // The fixed part is 13 bytes plus the name and extra data lengths. Example: a 6-byte name
        // and no extra data give 19.
        this.packetLen  = (short) (4 + 2 + 1 + 2 + nameLen + 2 + extendDataLen + 1 + 1);
        // Continuing the example, one condition of frame length 9 and two actions of 7 each bring
        // packetLen to 42; a null entry in either list throws.
        if (this.conditions != null) {
            for (OptionFrame conditionFrame : conditions) {
                this.packetLen += conditionFrame.getFrameLen();
            }
        }
        if (this.actions != null) {
            for (OptionFrame conditionFrame : actions) {
                this.packetLen += conditionFrame.getFrameLen();
            }
        }
    }

    public TriggerAddRequestPacket() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<TriggerAddRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        private byte enable;
        private byte[] name;
        private List<OptionFrame> conditions;
        private List<OptionFrame> actions;
        private byte[] extendData;

        private Builder() {}

        public Builder setEnable(byte enable) {
            this.enable = enable;
            return this;
        }

        public Builder setName(byte[] name) {
            this.name = name;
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

        public Builder setConditions(List<OptionFrame> conditions) {
            this.conditions = conditions;
            return this;
        }

        public Builder setActions(List<OptionFrame> actions) {
            this.actions = actions;
            return this;
        }

        public Builder setExtendData(byte[] extendData) {
            this.extendData = extendData;
            return this;
        }

        @Override
        public TriggerAddRequestPacket build() {
            return new TriggerAddRequestPacket(this);
        }
    }
}
