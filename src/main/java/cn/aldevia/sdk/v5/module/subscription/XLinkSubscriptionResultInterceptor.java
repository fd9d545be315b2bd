package cn.aldevia.sdk.v5.module.subscription;

import cn.aldevia.sdk.core.XLinkCoreConfig;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.java.mqtt.CloudDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.CloudMQTTClientManager;
import cn.aldevia.sdk.core.java.mqtt.PendingRequests;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.v5.model.XDevice;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Subscribing the user to a device over the cloud session: the request (packet 15) goes to "$f",
 * the answer (packet 16) comes on "$g/{app_id}", which this interceptor hands to the waiting
 * request. XLinkSDK adds it to the core's cloud data interceptors.
 * <p>
 * Request: TLV header (type 15, body length), msgId (2), product id length (2), product id (UTF-8),
 * mac length (2), mac (bytes), ticket length (2), ticket. Answer: TLV header (type 16, body length),
 * msgId (2), ret (1, 0 = subscribed), device id (4).
 */
public class XLinkSubscriptionResultInterceptor implements CloudDataInterceptor {

    @Override
    public String[] getDeviceTopics(int deviceId) {
        return new String[0];
    }

    @Override
    public boolean onCloudData(String topic, byte[] payload) {
        String resultTopic = ProtocolConstant.buildAppTopic(
                ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_SUBSCRIBE_DEVICE_RESULT_SHORT,
                XLinkCoreConfig.getInstance().getUserId());
        if (!topic.equals(resultTopic) || payload == null || payload.length < 6) {
            return false;
        }
        CloudMQTTClientManager.getInstance().completeRequest(ByteBuffer.wrap(payload).getShort(4), payload);
        return true;
    }

    /**
     * Sends the subscription request; the callback gets the device's cloud id.
     */
    static void subscribe(XDevice device, byte[] ticket, final XLinkCoreSDK.Callback<Integer> callback) {
        short msgId = PendingRequests.nextMsgId();
        byte[] pid = device.getProductId().getBytes(Charset.forName("UTF-8"));
        byte[] mac = device.getMac();
        byte[] ticketBytes = ticket == null ? new byte[0] : ticket;
        int bodyLength = 2 + 2 + pid.length + 2 + mac.length + 2 + ticketBytes.length;
        byte[] packet = ByteBuffer.allocate(4 + bodyLength)
                .putShort(ProtocolConstant.PACKET_TYPE_CLOUD_SUBSCRIPTION)
                .putShort((short) bodyLength)
                .putShort(msgId)
                .putShort((short) pid.length).put(pid)
                .putShort((short) mac.length).put(mac)
                .putShort((short) ticketBytes.length).put(ticketBytes)
                .array();
        String resultTopic = ProtocolConstant.buildAppTopic(
                ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_SUBSCRIBE_DEVICE_RESULT_SHORT,
                XLinkCoreConfig.getInstance().getUserId());
        CloudMQTTClientManager.getInstance().request(resultTopic,
                ProtocolConstant.PACKET_MQTT_TOPIC_CLOUD_SUBSCRIBE_DEVICE_SHORT, packet, msgId,
                new XLinkCoreSDK.Callback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] answer) {
                        ByteBuffer bb = ByteBuffer.wrap(answer);
                        if (answer.length < 11) {
                            callback.onFail(new XLinkCoreException("bad subscription answer", 400303));
                            return;
                        }
                        ((Buffer) bb).position(6);
                        int ret = bb.get() & 0xff;
                        if (ret != 0) {
                            callback.onFail(new XLinkCoreException("cloud refused subscription: " + ret, 400301));
                            return;
                        }
                        callback.onSuccess(bb.getInt());
                    }

                    @Override
                    public void onFail(XLinkCoreException exception) {
                        callback.onFail(exception);
                    }
                });
    }
}
