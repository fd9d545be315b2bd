/*
 * Wraps a MeshAlarm as the tag payload, paired with whichever EVENT kind the caller passes.
 */
package com.draletro.mesh.smart.bean.event;

import com.draletro.mesh.smart.bean.alarm.MeshAlarm;

/**
 * 定时事件
 * MeshAlarm 定时
 */
public class EventAlarm extends EventAbs<MeshAlarm> {
    public EventAlarm(EVENT event, MeshAlarm meshAlarm) {
        this.event = event;
        this.tag = meshAlarm;
    }
}
