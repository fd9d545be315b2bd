/*
 * Pairs a MeshDeviceGroup payload with a caller-chosen EVENT kind, and neither argument is checked
 * for null.
 */
package com.draletro.mesh.smart.bean.event;

import com.draletro.mesh.smart.bean.MeshDeviceGroup;

/**
 * 组事件
 * MeshDeviceGroup 群组
 */
public class EventGroup extends EventAbs<MeshDeviceGroup> {
    public EventGroup(EVENT event, MeshDeviceGroup group) {
        this.event = event;
        this.tag = group;
    }
}
