/*
 * Gateway event fixed to GW_SCAN_CHILD_DEVICE. Its four constructors map one-to-one onto
 * EventGateway's, so the device form reads the address from the device's MAC, and both error forms
 * set phase ERROR.
 */
package com.draletro.mesh.smart.bean.event.gateway;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.v5.model.XDevice;

public class EventGatewayScanChildDevice extends EventGateway {

    public EventGatewayScanChildDevice(EVEN_GATEWAY even_gateway, XDevice device) {
        super(EVENT.GW_SCAN_CHILD_DEVICE, even_gateway, device);
    }

    public EventGatewayScanChildDevice(String address, EVEN_GATEWAY even_gateway) {
        super(address, EVENT.GW_SCAN_CHILD_DEVICE, even_gateway);
    }

    public EventGatewayScanChildDevice(String address, Throwable throwable) {
        super(address, EVENT.GW_SCAN_CHILD_DEVICE, throwable);
    }

    public EventGatewayScanChildDevice(String address, XLinkCoreException throwable) {
        super(address, EVENT.GW_SCAN_CHILD_DEVICE, throwable);
    }

}
