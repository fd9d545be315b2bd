package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.core.XLinkInterceptor;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;

/**
 * What the core does once a device's local session is open.
 */
public interface SessionActionInterceptor extends XLinkInterceptor {

    void onLocalSessionOpened(XLinkCoreDevice device, String sessionId);
}
