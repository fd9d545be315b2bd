/*
 * Holds its own 20-byte copy of a command, so input shorter than 20 bytes makes the constructor
 * throw.
 */
package com.draletro.mesh.smart.bean.event;

/**
 * 命令事件
 */
public class EventCommand extends EventAbs<byte[]> {
    public EventCommand(EVENT event, byte[] bytes) {
        this.event = event;
        this.tag = new byte[20];
        System.arraycopy(bytes, 0, this.tag, 0, 20);
    }
}
