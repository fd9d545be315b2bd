/*
 * Gateway event whose kind is always GW_DATA_POINT. Each constructor forwards to the matching
 * EventGateway constructor, so the device, plain-phase and error forms behave as they do in the
 * parent.
 */
package com.draletro.mesh.smart.bean.event.gateway;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;

import java.util.List;

public class EventGatewayDataPoint extends EventGateway {

    //返回的数据点集合
    public List<XLinkDataPoint> list;

    public EventGatewayDataPoint(EVEN_GATEWAY even_gateway, XDevice device) {
        super(EVENT.GW_DATA_POINT, even_gateway, device);
    }

    public EventGatewayDataPoint(String address, EVEN_GATEWAY even_gateway) {
        super(address, EVENT.GW_DATA_POINT, even_gateway);
    }

    /**
     * Java picks the Throwable or XLinkCoreException overload by the argument's static type, which
     * decides whether throwable or exception gets filled; either way the phase is ERROR.
     */
    public EventGatewayDataPoint(String address, Throwable throwable) {
        super(address, EVENT.GW_DATA_POINT, throwable);
    }

    public EventGatewayDataPoint(String address, XLinkCoreException throwable) {
        super(address, EVENT.GW_DATA_POINT, throwable);
    }

}
