/*
 * Gateway operation event that combines an EVENT kind with an EVEN_GATEWAY phase and the gateway
 * address. The device constructor stores the XDevice as tag. The Throwable and XLinkCoreException
 * constructors force phase ERROR and store the failure in throwable or exception. The plain
 * constructor sets only the address, kind and phase.
 */
package com.draletro.mesh.smart.bean.event.gateway;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.v5.model.XDevice;

import com.draletro.mesh.smart.bean.event.EventAbs;

/**
 * 网关事件
 * XDevice 设备
 */
public class EventGateway extends EventAbs<XDevice> {
    //事件操作
    public EVEN_GATEWAY eventGateway = EVEN_GATEWAY.START;
    /**
     * With the device constructor this holds the device's MAC address; otherwise it holds the
     * caller's string.
     */
    public String address;
    //异常信息
    public Throwable throwable;
    public XLinkCoreException exception;

    /**
     * 事件操作类型
     */
    public enum EVEN_GATEWAY {
        START, ERROR, RETRY, COMPLETE
    }

    /**
     * device must not be null, because its MAC address is read before anything else is set.
     */
    public EventGateway(EVENT event, EVEN_GATEWAY even_gateway, XDevice device) {
        this.address = device.getMacAddress();
        this.event = event;
        this.eventGateway = even_gateway;
        this.tag = device;
    }

    public EventGateway(String address, EVENT event, Throwable throwable) {
        this.address = address;
        this.event = event;
        this.eventGateway = EVEN_GATEWAY.ERROR;
        this.throwable = throwable;
    }

    public EventGateway(String address, EVENT event, XLinkCoreException throwable) {
        this.address = address;
        this.event = event;
        this.eventGateway = EVEN_GATEWAY.ERROR;
        this.exception = throwable;
    }

    public EventGateway(String address, EVENT event, EVEN_GATEWAY eventGateway) {
        this.address = address;
        this.event = event;
        this.eventGateway = eventGateway;
    }


}
