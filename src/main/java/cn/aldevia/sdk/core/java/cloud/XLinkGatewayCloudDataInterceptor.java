/*
 * Handles two per-device gateway topics on the cloud session. Gateway answers complete the waiting
 * request by the msgId read through XLinkCoreLocalDataInterceptor.msgIdOf, and pass-through
 * packets are parsed and handed to the optional listener together with the gateway's device tag.
 * Topics are matched with XLinkCoreCloudDataInterceptor.deviceIdOf, so only ids above 0 count.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.java.inner.XLinkGatewayDeviceManager;
import cn.aldevia.sdk.core.java.local.XLinkCoreLocalDataInterceptor;
import cn.aldevia.sdk.core.java.model.gateway.PassThroughG2SRequestPacket;
import cn.aldevia.sdk.core.java.mqtt.CloudDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.CloudMQTTClientManager;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;

/**
 * Reads a gateway's topics on the cloud session: the answers to gateway requests and the data
 * the gateway passes through to the app (see XLinkGatewayDeviceManager for the layouts).
 */
public class XLinkGatewayCloudDataInterceptor implements CloudDataInterceptor {

    /**
     * Hears the data a gateway passes through.
     */
    public interface Listener {
        void onGatewayPassThrough(String gatewayDevTag, byte payloadType, byte[] payload);
    }

    /**
     * May be null; pass-through packets are then not forwarded anywhere.
     */
    private final Listener mListener;

    public XLinkGatewayCloudDataInterceptor(Listener listener) {
        mListener = listener;
    }

    @Override
    public String[] getDeviceTopics(int deviceId) {
        return new String[]{
                ProtocolConstant.buildDeviceTopic(XLinkGatewayDeviceManager.TOPIC_CLOUD_GATEWAY_RESULT, deviceId),
                ProtocolConstant.buildDeviceTopic(XLinkGatewayDeviceManager.TOPIC_CLOUD_GATEWAY_PASS_THROUGH, deviceId)
        };
    }

    @Override
    public boolean onCloudData(String topic, byte[] payload) {
        if (XLinkCoreCloudDataInterceptor.deviceIdOf(topic, XLinkGatewayDeviceManager.TOPIC_CLOUD_GATEWAY_RESULT) > 0) {
            // Completion goes through the CloudMQTTClientManager singleton, since no manager is
            // held here.
            CloudMQTTClientManager.getInstance().completeRequest(XLinkCoreLocalDataInterceptor.msgIdOf(payload), payload);
            return true;
        }
        int deviceId = XLinkCoreCloudDataInterceptor.deviceIdOf(topic, XLinkGatewayDeviceManager.TOPIC_CLOUD_GATEWAY_PASS_THROUGH);
        if (deviceId > 0) {
            // When getSessionDevice returns null, or no listener is set, the packet is not parsed
            // and true is still returned.
            XLinkCoreDevice gateway = CloudMQTTClientManager.getInstance().getSessionDevice(deviceId);
            if (gateway != null && mListener != null) {
                PassThroughG2SRequestPacket packet = XLinkGatewayDeviceManager.parsePassThrough(payload);
                mListener.onGatewayPassThrough(gateway.getDeviceTag(), packet.payloadType, packet.payload);
            }
            return true;
        }
        return false;
    }
}
