package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.core.XLinkInterceptor;

/**
 * Reads the messages that arrive on the cloud connection. The manager offers each message to its
 * interceptors in order until one handles it.
 */
public interface CloudDataInterceptor extends XLinkInterceptor {

    /**
     * Topics to subscribe for a device whose cloud session opens.
     */
    String[] getDeviceTopics(int deviceId);

    /**
     * @return true when this interceptor handled the message
     */
    boolean onCloudData(String topic, byte[] payload);
}
