package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.core.XLinkInterceptor;

/**
 * Says which LAN client carries a device: the device itself, or for a sub device the gateway it
 * sits behind.
 */
public interface DeviceClientInterceptor extends XLinkInterceptor {

    String getClientDevTag(String devTag);
}
