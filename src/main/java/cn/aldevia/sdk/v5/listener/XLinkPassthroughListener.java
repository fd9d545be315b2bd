package cn.aldevia.sdk.v5.listener;

import cn.aldevia.sdk.v5.model.XDevice;

/**
 * Data a gateway passes through to the app, set on a gateway config (XLinkGatewayConfig).
 */
public interface XLinkPassthroughListener {

    void onPassThrough(XDevice gateway, byte payloadType, byte[] payload);
}
