/*
 * Receives gateway pass-through data from the cloud session's interceptor and forwards it
 * unchanged to the shared pass-through dispatcher.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudDataInterceptor;

/**
 * Gateway data that arrives on the cloud session.
 */
public class XLinkGatewayCloudDataListenerImpl implements XLinkGatewayCloudDataInterceptor.Listener {

    @Override
    public void onGatewayPassThrough(String gatewayDevTag, byte payloadType, byte[] payload) {
        // This is the same path the local-session listener takes, so both transports reach one
        // handler.
        XLinkGatewayPassThroughDispatcher.dispatch(gatewayDevTag, payloadType, payload);
    }
}
