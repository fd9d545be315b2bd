package cn.aldevia.sdk.core.protocol;

import cn.aldevia.sdk.core.XLinkInterceptor;

import java.util.Collection;
import java.util.Map;

public interface ProtocolInterceptor extends XLinkInterceptor {
    /**
     * get device subscribed topic count after client subscribed the topic.
     */
    int getTopicCountForSessionSubscribed(String sessionId);

    byte getProtocolVersion();
    boolean isSupportedProtocolVersion(byte protocolVersion);

    /**
     * get presubscribed session topic
     */
    Collection<String> getPresubscribedSessionTopics(String pid, String mac);

    /**
     * get presubscribed session topic with id
     * @return map{key:topic id;value:topic}
     */
    Map<Integer, String> getPresubscribedSessionTopicsWithTopicId(String pid, String mac);

    String getSDKVersion();
}
