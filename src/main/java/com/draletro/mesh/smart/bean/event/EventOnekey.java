/*
 * Wraps a MeshOneKey as tag. The one-argument constructor fixes the kind to ADD, while the
 * two-argument constructor takes it from the caller.
 */
package com.draletro.mesh.smart.bean.event;

import com.draletro.mesh.smart.bean.MeshOneKey;

/**
 * 一键操作事件
 * MeshOneKey一键
 */
public class EventOnekey extends EventAbs<MeshOneKey> {
    public EventOnekey(MeshOneKey key) {
        event = EVENT.ADD;
        this.tag = key;
    }

    public EventOnekey(EVENT event, MeshOneKey key) {
        this.event = event;
        this.tag = key;
    }
}
