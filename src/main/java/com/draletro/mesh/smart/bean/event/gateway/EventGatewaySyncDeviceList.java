/*
 * Gateway event fixed to GW_SYNC_DEVICE_LIST. It has no device form, so the address is always
 * passed in, and a Throwable or XLinkCoreException gives phase ERROR.
 */
package com.draletro.mesh.smart.bean.event.gateway;

import cn.aldevia.sdk.core.XLinkCoreException;

public class EventGatewaySyncDeviceList extends EventGateway {


    public EventGatewaySyncDeviceList( String address,EVEN_GATEWAY even_gateway) {
        super(address,EVENT.GW_SYNC_DEVICE_LIST, even_gateway);
    }
    public EventGatewaySyncDeviceList( String address,Throwable throwable) {
        super(address,EVENT.GW_SYNC_DEVICE_LIST, throwable);
    }
    public EventGatewaySyncDeviceList(String address, XLinkCoreException throwable) {
        super(address,EVENT.GW_SYNC_DEVICE_LIST, throwable);
    }

}
