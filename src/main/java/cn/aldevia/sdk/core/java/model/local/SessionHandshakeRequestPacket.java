/*
 * Models a session handshake request with a msgId, a pairingId, a timestamp, authentication data
 * and an optional topic range frame. A Builder from newBuilder collects the values. The private
 * constructor copies them and sets packetLen from the fixed fields, the auth data and, if present,
 * the topic range frame's length.
 */
package cn.aldevia.sdk.core.java.model.local;

import cn.aldevia.sdk.core.java.model.TLVFramePacket;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class SessionHandshakeRequestPacket extends TLVHeaderPacket {
    //由App生成MsgID，Device返回时携带该MsgID，用于区分 request与response报文 2B
    public short msgId;
    //配对ID 2B
    public short pairingId;
    //客户端时间戳 4B
    public int timestamp;

    //认证数据
    public short authDataLen;
    public byte[] authData;

    /**
     * Typed as TLVFramePacket, while the builder takes a TopicRangeFrame.
     */
    public TLVFramePacket topicRange;

    public SessionHandshakeRequestPacket() {
        super();
    }

    private SessionHandshakeRequestPacket(Builder builer) {
        super(builer);
        this.msgId = builer.msgId;
        this.pairingId = builer.pairingId;
        this.timestamp = builer.timestamp;
        this.authData = builer.authData;
        // authData has no null check, so build throws NullPointerException unless setAuthData was
        // called with an array.
        this.authDataLen = (short)authData.length;
        this.topicRange = builer.topicRangeFrame;

        // 10 equals msgId 2 + pairingId 2 + timestamp 4 + authDataLen 2. For example, 32 bytes of
        // auth data give 42.
        this.packetLen = (short) (10 + this.authDataLen);
        if (topicRange != null) {
            // The topic range is optional; a frame of length 6 would raise the example above to
            // 48.
            this.packetLen += topicRange.getLength();
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<SessionHandshakeRequestPacket, Builder> {
        private short msgId;
        private short pairingId;
        private int timestamp;
        private byte[] authData;
        private TopicRangeFrame topicRangeFrame;

        private Builder() {

        }

        public Builder setMsgId(short val) {
            msgId = val;
            return this;
        }

        public Builder setPairingId(short val) {
            pairingId = val;
            return this;
        }

        public Builder setTimestamp(int val) {
            timestamp = val;
            return this;
        }

        public Builder setAuthData(byte[] val) {
            authData = val;
            return this;
        }

        public Builder setTopicRangeFrame(TopicRangeFrame topicRangeFrame) {
            this.topicRangeFrame = topicRangeFrame;
            return this;
        }

        @Override
        public SessionHandshakeRequestPacket build() {
            return new SessionHandshakeRequestPacket(this);
        }
    }

}
