/*
 * Carries a scanned MeshDevice. The device-only constructor delegates with ADD as the kind, and
 * the other constructor accepts any EVENT.
 */
package com.draletro.mesh.smart.bean.event;

import com.draletro.mesh.smart.bean.MeshDevice;

/**
 * 扫描到新灯事件
 * MeshDevice 灯
 */
public class EventScan extends EventAbs<MeshDevice> {
    public EventScan(MeshDevice device) {
        this(EVENT.ADD, device);
    }

    public EventScan(EVENT event, MeshDevice device) {
        this.event = event;
        this.tag = device;
    }
}
