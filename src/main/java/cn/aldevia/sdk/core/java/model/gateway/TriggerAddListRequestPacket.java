/*
 * Builds a request that adds a list of triggers, each an OptionFrame, marked by a trigger type of
 * linkage or no linkage. Builder is public with no newBuilder factory, and triggerType defaults to
 * TYPE_TRIGGER_NO_LINKAGE both in the Builder and in the no-argument constructor. The private
 * constructor counts the triggers and grows packetLen by 8 fixed bytes plus
 * OptionFramePacketParser.parseLen for each frame.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFramePacketParser;

import java.util.List;

public class TriggerAddListRequestPacket extends TLVHeaderPacket {
    public static final byte TYPE_TRIGGER_NO_LINKAGE = 0;
    public static final byte TYPE_TRIGGER_LINKAGE = 1;

    public byte triggerCount;
    public byte triggerType ;
    public List<OptionFrame> triggers;
    public int timestamp;
    public short msgId;


    private TriggerAddListRequestPacket(Builder builder) {
        super(builder);
        triggerType = builder.mTriggerType;
        triggers = builder.mTriggers;
        timestamp = builder.mTimestamp;
        msgId = builder.mMsgId;
        triggerCount = (byte) (triggers != null ? triggers.size() : 0);
        // This adds to whatever packetLen the superclass constructor left rather than assigning
        // it, so the result starts from that base.
        packetLen += (4 + 1 + 1 + 2);

        if (this.triggers != null && this.triggers.size() > 0){
            for (OptionFrame frame : this.triggers){
                // Null entries are skipped in the length but still counted in triggerCount.
                // Example: frames of length 10 and 15 add 25 on top of the 8.
                if (frame != null){
                    packetLen += OptionFramePacketParser.parseLen(frame);
                }
            }
        }
    }

    public TriggerAddListRequestPacket() {
        triggerType = TYPE_TRIGGER_NO_LINKAGE;
    }

    public static class Builder extends TLVHeaderPacket.Builder<TriggerAddListRequestPacket, Builder> {
        private byte mTriggerType = TYPE_TRIGGER_NO_LINKAGE;
        private List<OptionFrame> mTriggers;
        private int mTimestamp;
        private short mMsgId;

        public Builder setTriggerFrame(List<OptionFrame> triggerFrames) {
            mTriggers = triggerFrames;
            return this;
        }

        public Builder setTriggerType(byte linkage) {
            mTriggerType = linkage;
            return this;
        }

        public Builder setTimestamp(int timestamp) {
            mTimestamp = timestamp;
            return this;
        }

        public Builder setMsgId(short msgId) {
            mMsgId = msgId;
            return this;
        }

        @Override
        public TriggerAddListRequestPacket build() {
            return new TriggerAddListRequestPacket(this);
        }
    }
}
