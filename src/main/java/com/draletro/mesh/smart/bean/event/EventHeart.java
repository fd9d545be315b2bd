/*
 * Heartbeat event whose kind is always HEART_BEAT; beat is boxed into tag and delays is kept
 * separately.
 */
package com.draletro.mesh.smart.bean.event;

/**
 * 心跳事件
 */
public class EventHeart extends EventAbs<Integer> {

    //心跳延时时间
    public int delays;

    public EventHeart(int beat, int delays) {
        event = EVENT.HEART_BEAT;
        tag = beat;
        this.delays = delays;
    }
}
