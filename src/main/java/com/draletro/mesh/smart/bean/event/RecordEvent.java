package com.draletro.mesh.smart.bean.event;

/**
 * Update UI事件通知
 */
public class RecordEvent {
    /**
     * Bytes of data read
     */
    private int readSize;

    /**
     * readSize is fixed at construction and has no setter.
     */
    public RecordEvent(int readSize) {
        this.readSize = readSize;
    }

    public int getReadSize() {
        return readSize;
    }
}
