/*
 * Gateway event fixed to GW_SCAN_LOCAL_DEVICE. It can be built from a device (address taken from
 * its MAC), from an address and a phase, or from an address and a failure, which sets phase ERROR.
 */
package com.draletro.mesh.smart.bean.event.gateway;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.v5.model.XDevice;

public class EventGatewayScanLocalDevice extends EventGateway {

    public EventGatewayScanLocalDevice(EVEN_GATEWAY even_gateway, XDevice device) {
        super(EVENT.GW_SCAN_LOCAL_DEVICE, even_gateway, device);
    }

    public EventGatewayScanLocalDevice( String address,EVEN_GATEWAY even_gateway) {
        super(address,EVENT.GW_SCAN_LOCAL_DEVICE, even_gateway);
    }
    public EventGatewayScanLocalDevice( String address,Throwable throwable) {
        super(address,EVENT.GW_SCAN_LOCAL_DEVICE, throwable);
    }
    public EventGatewayScanLocalDevice(String address, XLinkCoreException throwable) {
        super(address,EVENT.GW_SCAN_LOCAL_DEVICE, throwable);
    }

}
