/*
 * Describes one trigger by its id, enable flag, name, extra data and separate lists of condition
 * and action frames, together with a timestamp and a message id. Values are collected in a Builder
 * obtained from newBuilder. build runs the private constructor, which copies them and derives the
 * size and length fields from the lists and arrays. packetLen is then assigned from the fixed
 * fields, the name, the extra data and each frame's getFrameLen.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.List;

public class TriggerUpdateRequestPacket extends TLVHeaderPacket{
    public byte conditionSize;
    public byte actionSize;
    public short nameLen;
    public short extendDataLen;
    public int timestamp;
    public short msgId;
    public byte enable;
    public int triggerId;
    public byte[] name;
    public byte[] extendData;

    //Condition 和 Action部分分开处理
    public List<OptionFrame> conditions;
    public List<OptionFrame> actions;

    /**
     * Leaves all fields at their defaults and computes no length.
     */
    public TriggerUpdateRequestPacket() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    private TriggerUpdateRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        this.triggerId = builder.triggerId;
        this.enable = builder.enable;
        this.name = builder.name;
        this.extendData = builder.extendData;
        this.conditions = builder.conditions;
        this.actions = builder.actions;
        // A null list gives a size of 0, and each size is cast to byte, so only its low 8 bits are
        // kept.
        this.conditionSize = (byte)(conditions != null ? conditions.size() : 0);
        this.actionSize = (byte)(actions != null ? actions.size() : 0);
        // A null array gives a length of 0, and each length is cast to short.
        this.nameLen = (short)(name != null ? name.length: 0);
        this.extendDataLen = (short)(extendData != null? extendData.length : 0);

        // Assigned rather than added, so this replaces any value set by the super constructor. 13
        // equals timestamp 4 + msgId 2 + enable 1 + triggerId 4 + nameLen 2. The 2 is
        // extendDataLen, and the two 1s are conditionSize and actionSize. Example: a 5-byte name
        // with no extra data and no frames gives 13+5+2+0+1+1 = 22.
        this.packetLen = (short) (13 + nameLen + 2 + extendDataLen + 1 + 1);

        // A null list adds nothing, but a null element inside a non-null list throws
        // NullPointerException on getFrameLen.
        if (conditions != null) {
            for(OptionFrame condition : conditions) {
                packetLen += condition.getFrameLen();
            }
        }

        if (actions != null) {
            for (OptionFrame action : actions) {
                packetLen += action.getFrameLen();
            }
        }
    }

    public static final class Builder extends TLVHeaderPacket.Builder<TriggerUpdateRequestPacket, Builder>{
        private byte enable;
        private byte[] name;
        private int timestamp;
        private short msgId;
        private int triggerId;
        private List<OptionFrame> conditions;
        private List<OptionFrame> actions;
        private byte[] extendData;

        /**
         * Private, so callers outside the class must start from newBuilder.
         */
        private Builder() {

        }

        public Builder setEnable(byte enable) {
            this.enable = enable;
            return this;
        }

        public Builder setName(byte[] name) {
            this.name = name;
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

        public Builder setConditions(List<OptionFrame> val) {
            this.conditions = val;
            return this;
        }

        public Builder setActions(List<OptionFrame> val) {
            this.actions = val;
            return this;
        }

        public Builder setTriggerId(int triggerId) {
            this.triggerId = triggerId;
            return this;
        }

        public Builder setExtendData(byte[] extendData) {
            this.extendData = extendData;
            return this;
        }

        @Override
        public TriggerUpdateRequestPacket build() {
            return new TriggerUpdateRequestPacket(this);
        }
    }
}
