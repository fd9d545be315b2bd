/*
 * Integer-tagged event. The Integer-only constructor defaults the kind to ADD, and the EVENT-only
 * constructor leaves tag null.
 */
package com.draletro.mesh.smart.bean.event;

/**
 * 一般事件
 */
public class EventCommon extends EventAbs<Integer> {

    public EventCommon(EVENT event) {
        this.event = event;
    }

    public EventCommon(Integer tag) {
        this(EVENT.ADD, tag);
    }

    public EventCommon(EVENT event, Integer tag) {
        this.event = event;
        this.tag = tag;
    }

}
