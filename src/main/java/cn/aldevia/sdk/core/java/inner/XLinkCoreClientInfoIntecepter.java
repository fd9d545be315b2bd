/*
 * Builds the MQTT client id by filling the resource into the protocol's client-id format; a null
 * resource is filled in as the empty string.
 */
package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.core.protocol.ProtocolConstant;

import java.util.Locale;

/**
 * Client id of a plain app: "X:APP;A:4;V:2;RES:&lt;resource&gt;;".
 */
public class XLinkCoreClientInfoIntecepter implements ClientInfoInterceptor {

    @Override
    public String getClientId(String resource) {
        return String.format(Locale.US, ProtocolConstant.PACKET_MQTT_CLIENT_ID_FORMAT, resource == null ? "" : resource);
    }
}
