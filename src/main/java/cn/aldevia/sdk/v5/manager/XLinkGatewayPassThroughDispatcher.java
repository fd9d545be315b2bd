/*
 * Resolves the gateway tag to a device held by XLinkDeviceManager. If the SDK config is a gateway
 * config with a pass-through listener set, it calls that listener with the gateway, payload type
 * and payload.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.v5.listener.XLinkPassthroughListener;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.main.XLinkConfig;
import cn.aldevia.sdk.v5.module.main.XLinkGatewayConfig;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

/**
 * Hands data a managed gateway passed through, over the cloud or the LAN, to the pass-through
 * listener of the gateway config.
 */
class XLinkGatewayPassThroughDispatcher {
    private static final String TAG = "XLinkGatewayPassThrough";

    static void dispatch(String gatewayDevTag, byte payloadType, byte[] payload) {
        XDevice gateway = XLinkDeviceManager.getInstance().getDevice(gatewayDevTag);
        // Data from a gateway the device manager does not hold is logged and dropped, so the
        // listener only sees known devices.
        if (gateway == null) {
            XLog.d(TAG, "pass-through of unknown gateway dropped: " + gatewayDevTag);
            return;
        }
        XLinkConfig config = XLinkSDK.getConfig();
        // With a plain XLinkConfig, or with no listener set, the data is dropped without a log
        // entry.
        if (config instanceof XLinkGatewayConfig) {
            XLinkPassthroughListener listener = ((XLinkGatewayConfig) config).getPassThroughListener();
            if (listener != null) {
                listener.onPassThrough(gateway, payloadType, payload);
            }
        }
    }
}
