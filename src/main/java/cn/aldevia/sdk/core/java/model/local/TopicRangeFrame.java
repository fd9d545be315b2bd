package cn.aldevia.sdk.core.java.model.local;

import cn.aldevia.sdk.core.java.model.TLVFramePacket;

/**
 * Optional frame of the session handshake: the first topic id the app wants the session topics
 * numbered from, and how many of them it subscribes (see ProtocolInterceptor).
 */
public class TopicRangeFrame extends TLVFramePacket {

    public static final short FRAME_TYPE_TOPIC_RANGE = 0x01;

    public short startTopicId;

    public short topicCount;

    public TopicRangeFrame() {
    }

    public TopicRangeFrame(short startTopicId, short topicCount) {
        this.frameType = FRAME_TYPE_TOPIC_RANGE;
        this.frameLen = 4;
        this.startTopicId = startTopicId;
        this.topicCount = topicCount;
    }
}
