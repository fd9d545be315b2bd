/*
 * Models a set request with a timestamp, a msgId, a flag byte, an optional name and a payload. The
 * Builder sets flag bits 7, 6 and 5 through ByteUtil.setBit and takes nameLen separately from the
 * name bytes. The constructor computes packetLen from nameLen, not from name.length.
 */
package cn.aldevia.sdk.core.java.model.local;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class SetRequestPacket extends TLVHeaderPacket {
    //客户端时间戳
    public int timestamp;
    //由客户端生成，用于区分request与response报文
    public short msgId;
    public byte flag;
    public short nameLen;
    public byte[] name;
    public byte[] payload;

    public SetRequestPacket() {
        super();
    }

    private SetRequestPacket(Builder builder) {
        super(builder);
        timestamp = builder.timestamp;
        msgId = builder.msgId;
        flag = builder.flag;
        // Taken from setNameLen, not from the name array, so the two must be kept consistent by
        // the caller for the length to match.
        nameLen = builder.nameLen;
        name = builder.name;
        payload = builder.payload;
        // 7 is timestamp 4 + msgId 2 + flag 1. The 2-byte name length is counted only when nameLen
        // > 0. Example: nameLen 4 and a 10-byte payload give 7+2+4+10 = 23, and nameLen 0 with no
        // payload gives 7.
        packetLen = (short) (7
                + (nameLen > 0 ? 2 : 0) + nameLen
                + (payload != null ? payload.length : 0));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<SetRequestPacket, Builder> {
        public int timestamp;
        public short msgId;
        /**
         * Starts at 0. Each of the three flag setters changes only its own bit, so they can be
         * called in any order.
         */
        private byte flag;
        private short nameLen;
        private byte[] name;
        private byte[] payload;

        private Builder() {

        }

        public Builder setTimestamp(int val) {
            timestamp = val;
            return this;
        }

        public Builder setMsgId(short val) {
            msgId = val;
            return this;
        }

        public Builder setHasName(boolean val) {
            flag = ByteUtil.setBit(flag, 7, val);
            return this;
        }

        public Builder setHasDataPoint(boolean val) {
            flag = ByteUtil.setBit(flag, 6, val);
            return this;
        }

        public Builder setDataPointNoneTemplate(boolean val) {
            flag = ByteUtil.setBit(flag, 5, val);
            return this;
        }

        public Builder setNameLen(short val) {
            nameLen = val;
            return this;
        }

        public Builder setName(byte[] val) {
            name = val;
            return this;
        }

        public Builder setPayload(byte[] val) {
            payload = val;
            return this;
        }

        @Override
        public SetRequestPacket build() {
            return new SetRequestPacket(this);
        }
    }

}
