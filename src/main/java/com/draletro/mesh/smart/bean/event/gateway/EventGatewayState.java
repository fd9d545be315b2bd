/*
 * Reports an XDevice together with an XDevice.State, keeping the device as tag and the state in
 * its own public field.
 */
package com.draletro.mesh.smart.bean.event.gateway;

import cn.aldevia.sdk.v5.model.XDevice;

import com.draletro.mesh.smart.bean.event.EventAbs;

/**
 * 设备状态事件
 * XDevice 设备
 */
public class EventGatewayState extends EventAbs<XDevice> {
    public XDevice.State state;

    public EventGatewayState(XDevice device, XDevice.State state) {
        this.tag = device;
        this.state = state;
    }
}
