/*
 * Pairs a MeshDevice payload with a caller-chosen EVENT kind, and neither argument is checked for
 * null.
 */
package com.draletro.mesh.smart.bean.event;

import com.draletro.mesh.smart.bean.MeshDevice;

/**
 * 灯事件
 * MeshDevice 灯
 */
public class EventDevice extends EventAbs<MeshDevice> {
    public EventDevice(EVENT event, MeshDevice meshDevice) {
        this.event = event;
        this.tag = meshDevice;
    }
}
