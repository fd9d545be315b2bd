/*
 * Models a request carrying a list of option frames, a timestamp and a message id, and builds its
 * body length through a Builder. The private constructor copies the builder values and derives
 * triggerCount from the list size. It then adds the fixed fields and the length of each non-null
 * frame to the packetLen left by the super constructor.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFramePacketParser;

import java.util.List;

public class TriggerUpdateListRequestPacket extends TLVHeaderPacket{
    //总帧数 下面的数组长度 1B
    public byte triggerCount;
    //TLV 的联动列表
    public List<OptionFrame> triggers;
    //客户端时间戳
    public int timestamp;
    //由App生成MsgID，Device返回时携带该MsgID，用于区分request与response报文 2B
    public short msgId;

    /**
     * Leaves every field at its default and does no length calculation.
     */
    public TriggerUpdateListRequestPacket() {
        super();
    }

    private  TriggerUpdateListRequestPacket(Builder builder) {
        super(builder);
        triggers = builder.mTriggers;
        timestamp = builder.mTimestamp;
        msgId = builder.mMsgId;
        // A null list gives a count of 0, and the size is cast to byte, so only its low 8 bits are
        // kept.
        triggerCount = (byte) (triggers != null ? triggers.size(): 0);
        // 7 is the 1-byte count plus the 4-byte timestamp plus the 2-byte msgId; this is added to
        // packetLen, not assigned.
        packetLen += 7;
        if (triggers != null && triggers.size() > 0){
            for (OptionFrame trigger : triggers){
                // Null entries add nothing to the length but are still counted in triggerCount.
                if (trigger != null) {
                    int oframeLen = OptionFramePacketParser.parseLen(trigger);
                    packetLen += oframeLen;
                }
            }
        }
    }


    public static class Builder extends TLVHeaderPacket.Builder<TriggerUpdateListRequestPacket, Builder> {
        private List<OptionFrame> mTriggers;
        private int mTimestamp;
        private short mMsgId;

        public Builder setTriggerFrame(List<OptionFrame> triggers) {
            mTriggers = triggers;
            return this;
        }

        public Builder setTimestamp(int val) {
            mTimestamp = val;
            return this;
        }

        public Builder setMsgId(short val) {
            mMsgId = val;
            return this;
        }

        @Override
        public TriggerUpdateListRequestPacket build() {
            return new TriggerUpdateListRequestPacket(this);
        }
    }
}
