/*
 * Carries a MeshTime payload, with the kind always set to REFRESH.
 */
package com.draletro.mesh.smart.bean.event;

import com.draletro.mesh.smart.bean.MeshTime;

/**
 * 时间同步事件
 * MeshTime 时间
 */
public class EventTime extends EventAbs<MeshTime> {

    public EventTime(MeshTime time) {
        event = EVENT.REFRESH;
        this.tag = time;
    }
}
