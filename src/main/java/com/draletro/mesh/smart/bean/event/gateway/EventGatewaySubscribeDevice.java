/*
 * Gateway event fixed to GW_SUBSCRIBE_DEVICE. Each of its four constructors forwards to the
 * matching EventGateway constructor, so a device gives its MAC as the address, and a Throwable or
 * XLinkCoreException sets phase ERROR.
 */
package com.draletro.mesh.smart.bean.event.gateway;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.v5.model.XDevice;

public class EventGatewaySubscribeDevice extends EventGateway {

    public EventGatewaySubscribeDevice(EVEN_GATEWAY even_gateway, XDevice device) {
        super(EVENT.GW_SUBSCRIBE_DEVICE, even_gateway, device);
    }

    public EventGatewaySubscribeDevice(String address, EVEN_GATEWAY even_gateway) {
        super(address, EVENT.GW_SUBSCRIBE_DEVICE, even_gateway);
    }

    public EventGatewaySubscribeDevice(String address, Throwable throwable) {
        super(address, EVENT.GW_SUBSCRIBE_DEVICE, throwable);
    }

    public EventGatewaySubscribeDevice(String address, XLinkCoreException throwable) {
        super(address, EVENT.GW_SUBSCRIBE_DEVICE, throwable);
    }

}
