/*
 * Answers gateway requests and delivers gateway pass-through data, both from the two topics it
 * subscribes per local session. Results are matched to their waiting request by msgId through
 * LocalMQTTClientManager. Pass-through payloads are parsed and handed to the Listener under the
 * gateway's device tag, which is looked up from the session id in the topic.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.java.inner.XLinkGatewayDeviceManager;
import cn.aldevia.sdk.core.java.model.gateway.PassThroughG2SRequestPacket;
import cn.aldevia.sdk.core.java.mqtt.LocalDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.LocalMQTTClientManager;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;

/**
 * Reads a gateway's topics on its local session: the answers to gateway requests and the data
 * the gateway passes through to the app (see XLinkGatewayDeviceManager for the layouts).
 */
public class XLinkGatewayLocalDataInterceptor implements LocalDataInterceptor {

    /**
     * Hears the data a gateway passes through.
     */
    public interface Listener {
        void onGatewayPassThrough(String gatewayDevTag, byte payloadType, byte[] payload);
    }

    private static final String RESULT_SUFFIX = "/gateway/result";
    private static final String PASS_THROUGH_SUFFIX = "/gateway/passthrough";

    /**
     * May be null; pass-through data is then consumed and dropped.
     */
    private final Listener mListener;

    public XLinkGatewayLocalDataInterceptor(Listener listener) {
        mListener = listener;
    }

    @Override
    public String[] getSessionTopics(String devTag, String sessionId) {
        // Unlike XLinkCoreLocalDataInterceptor, no presubscribed topic set is consulted; every
        // session gets exactly these two topics.
        return new String[]{
                ProtocolConstant.buildSessionTopic(XLinkGatewayDeviceManager.TOPIC_LOCAL_GATEWAY_RESULT, sessionId),
                ProtocolConstant.buildSessionTopic(XLinkGatewayDeviceManager.TOPIC_LOCAL_GATEWAY_PASS_THROUGH, sessionId)
        };
    }

    @Override
    public boolean onLocalData(String clientTag, String topic, byte[] payload) {
        if (!topic.startsWith("$xlink/device/")) {
            return false;
        }
        if (topic.endsWith(RESULT_SUFFIX)) {
            // The msgId sits at byte 8, after the 4-byte TLV header and the 4-byte timestamp, the
            // same offset as the core local answers.
            LocalMQTTClientManager.getInstance().completeRequest(XLinkCoreLocalDataInterceptor.msgIdOf(payload), payload);
            return true;
        }
        if (topic.endsWith(PASS_THROUGH_SUFFIX)) {
            // The session id is whatever lies between the prefix and the suffix, e.g.
            // "$xlink/device/s1/gateway/passthrough" gives "s1".
            String sessionId = topic.substring("$xlink/device/".length(), topic.length() - PASS_THROUGH_SUFFIX.length());
            String gatewayTag = XLinkCoreDeviceManager.getInstance().findDevTagBySessionId(sessionId);
            // An unknown session or a missing listener still returns true, so the message counts
            // as handled.
            if (gatewayTag != null && mListener != null) {
                PassThroughG2SRequestPacket packet = XLinkGatewayDeviceManager.parsePassThrough(payload);
                mListener.onGatewayPassThrough(gatewayTag, packet.payloadType, packet.payload);
            }
            return true;
        }
        return false;
    }
}
