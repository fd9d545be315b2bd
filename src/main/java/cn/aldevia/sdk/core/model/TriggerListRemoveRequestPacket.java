/*
 * Builds the packet that removes triggers by id. The builder fills msgId, timestamp and packed
 * 4-byte trigger ids, and build derives the count and packet length.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.Arrays;
import java.util.List;

/**
 * 设备联动删除请求包
 */
public class TriggerListRemoveRequestPacket extends TLVHeaderPacket {


    public short msgId;
    public int timestamp;
    public byte triggerCount;
    //4 * triggerCount  个字节数组
    public byte[] triggerIds;

    /**
     * The count comes from the id bytes, not the list passed in. Length is count * 4 + 7, the 7
     * matching the 2-byte msgId, 4-byte timestamp and 1-byte count. Example: 3 ids give 12 bytes,
     * count 3 and length 19; with no ids the length is 7.
     */
    private void buildPacket(Builder builder) {
        super.packetType = builder.packetType;
        super.packetLen = builder.packetLen;
        //recompute the length from the trigger ids
        int triggerCount = 0;
        if (triggerIds != null) {
            triggerCount = triggerIds.length / 4;
        }
        this.triggerCount = (byte) triggerCount;
        super.packetLen = (short)((this.triggerCount & 0xFF) * 4 + 7);
    }

    public static class Builder extends TLVHeaderPacket.Builder<TriggerListRemoveRequestPacket, Builder> {
        private TriggerListRemoveRequestPacket mRemovePacket = new TriggerListRemoveRequestPacket();


        public Builder setMsgId(short msgId) {
            mRemovePacket.msgId = msgId;
            return this;
        }
        public Builder setTimestamp(int timestamp) {
            mRemovePacket.timestamp = timestamp;
            return this;
        }

        /**
         * @param triggerIds 每一个都是一个4字节int
         */
        public Builder setTriggerIds(List<Integer> triggerIds) {
            // Null entries are skipped and the buffer is trimmed to the ids written, so [5, null,
            // 9] keeps 8 of 12 bytes. A null or empty list leaves earlier ids unchanged.
            if (triggerIds != null && triggerIds.size() > 0) {
                byte[] triggerIdBytes = new byte[triggerIds.size() * 4];
                int index = 0;
                for (Integer triggerId : triggerIds) {
                    if (triggerId != null) {
                        ByteUtil.intToByte(triggerIdBytes, index++ * 4, triggerId.intValue());
                    }
                }
                mRemovePacket.triggerIds = Arrays.copyOf(triggerIdBytes, index * 4);
            }

            return this;
        }


        @Override
        public TriggerListRemoveRequestPacket build() {
            mRemovePacket.buildPacket(this);
            return mRemovePacket;
        }
    }
}
