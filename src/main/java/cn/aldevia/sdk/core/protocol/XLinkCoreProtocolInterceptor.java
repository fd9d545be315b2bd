/*
 * Builds the fixed set of per-session device topics by filling the "{session_id}" placeholder in
 * each topic template through ProtocolConstant.buildSessionTopic. Two methods return the same
 * eleven topics: one as an ordered list, the other as a map keyed by numeric topic id. The
 * reported topic count has to stay in step with both builders. The class also reports protocol
 * version 6, accepts peers on 5 or 6, and gives a fixed SDK version string.
 */
package cn.aldevia.sdk.core.protocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XLinkCoreProtocolInterceptor implements ProtocolInterceptor {

    @Override
    public Collection<String> getPresubscribedSessionTopics(String devTag, String sessionId) {
        // The topics do not depend on devTag, so every session gets the same eleven topics, in
        // this order, with only the session id changing.
        List<String> topics = new ArrayList<>();
        topics.add(ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/datapoint/get", sessionId));
        topics.add(ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/datapoint/set", sessionId));
        topics.add(ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/datapoint/sync", sessionId));
        topics.add(ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/reset", sessionId));
        topics.add(ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/session/result", sessionId));
        topics.add(ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/ticket/get", sessionId));
        topics.add(ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/datapoint/set/result", sessionId));
        topics.add(ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/datapoint/get/result", sessionId));
        topics.add(ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/ticket/get/result", sessionId));
        topics.add(ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/probe", sessionId));
        topics.add(ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/probe/result", sessionId));
        return topics;
    }

    @Override
    public Map<Integer, String> getPresubscribedSessionTopicsWithTopicId(String devTag, String sessionId) {
        // The keys are topic ids and do not follow the list order above; for example reset is 1
        // and datapoint/get is 4. A HashMap keeps no iteration order, so callers must look topics
        // up by id.
        Map<Integer, String> topicMap = new HashMap<>();
        topicMap.put(4, ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/datapoint/get", sessionId));
        topicMap.put(3, ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/datapoint/set", sessionId));
        topicMap.put(2, ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/datapoint/sync", sessionId));
        topicMap.put(1, ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/reset", sessionId));
        topicMap.put(6, ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/session/result", sessionId));
        topicMap.put(5, ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/ticket/get", sessionId));
        topicMap.put(7, ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/datapoint/set/result", sessionId));
        topicMap.put(8, ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/datapoint/get/result", sessionId));
        topicMap.put(9, ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/ticket/get/result", sessionId));
        topicMap.put(10, ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/probe", sessionId));
        topicMap.put(11, ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/probe/result", sessionId));
        return topicMap;
    }

    @Override
    public int getTopicCountForSessionSubscribed(String devTag) {
        // Must equal the number of topics the two builders above return, which is eleven; adding
        // or removing a topic means changing this value too.
        return 11;
    }

    @Override
    public byte getProtocolVersion() {
        // The version this side sends; the check below also accepts 5.
        return 6;
    }

    @Override
    public boolean isSupportedProtocolVersion(byte protocolVersion) {
        // Only 5 and 6 pass; any other byte, including 0, returns false.
        return protocolVersion == 5 || protocolVersion == 6;
    }

    @Override
    public String getSDKVersion() {
        // The gateway subclass reports this same core string after its own prefix.
        return "JFULL.6.0.8.20";
    }
}
