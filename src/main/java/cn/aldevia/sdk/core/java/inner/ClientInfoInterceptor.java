package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.core.XLinkInterceptor;

/**
 * Says who the app is towards a broker: the MQTT client id built from a resource (the user id).
 */
public interface ClientInfoInterceptor extends XLinkInterceptor {

    String getClientId(String resource);
}
