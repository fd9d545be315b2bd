/*
 * Carries a Boolean flag in tag, together with a caller-chosen EVENT kind.
 */
package com.draletro.mesh.smart.bean.event;

/**
 * 断开连接事件
 */
public class EventOffline extends EventAbs<Boolean> {
    public EventOffline(EVENT event, Boolean tag) {
        this.event = event;
        this.tag = tag;
    }
}
