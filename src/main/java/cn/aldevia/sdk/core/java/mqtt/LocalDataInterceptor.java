package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.core.XLinkInterceptor;

/**
 * Reads the messages that arrive on a local connection. The manager offers each message to its
 * interceptors in order until one handles it.
 */
public interface LocalDataInterceptor extends XLinkInterceptor {

    /**
     * Topics to subscribe on the connection for a device whose local session opens.
     */
    String[] getSessionTopics(String devTag, String sessionId);

    /**
     * @param clientTag tag of the device whose connection the message came on
     * @return true when this interceptor handled the message
     */
    boolean onLocalData(String clientTag, String topic, byte[] payload);
}
