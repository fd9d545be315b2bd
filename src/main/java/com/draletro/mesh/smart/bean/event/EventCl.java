/*
 * Holds a single progress int that is set once at construction and read through getProgress, since
 * there is no setter.
 */
package com.draletro.mesh.smart.bean.event;

/**
 * Update UI事件通知
 */
public class EventCl {

    //进度值
    private int progress;

    public int getProgress() {
        return progress;
    }

    public EventCl(int progress){
        super();
        this.progress=progress;
    }
}
