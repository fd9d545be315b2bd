package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.core.java.mqtt.LocalMQTTClientManager;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;

/**
 * A new local session probes the device once, so its current data points reach the listeners.
 */
public class XLinkCoreLocalSessionInterceptor implements SessionActionInterceptor {

    @Override
    public void onLocalSessionOpened(XLinkCoreDevice device, String sessionId) {
        LocalMQTTClientManager.getInstance().probe(device, null);
    }
}
