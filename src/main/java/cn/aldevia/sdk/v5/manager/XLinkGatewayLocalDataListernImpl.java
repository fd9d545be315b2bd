package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalDataInterceptor;

/**
 * Gateway data that arrives on the gateway's local session.
 */
public class XLinkGatewayLocalDataListernImpl implements XLinkGatewayLocalDataInterceptor.Listener {

    @Override
    public void onGatewayPassThrough(String gatewayDevTag, byte payloadType, byte[] payload) {
        XLinkGatewayPassThroughDispatcher.dispatch(gatewayDevTag, payloadType, payload);
    }
}
