/*
 * Mutable holder of one int status in statua, which stays 0 until setStatua is called.
 */
package com.draletro.mesh.smart.bean.event;

/**
 * OTA升级事件
 * Update UI event notification
 */
public class EventOta {
    private int statua;

    public int getStatua() {
        return statua;
    }

    public void setStatua(int statua) {
        this.statua = statua;
    }
}
