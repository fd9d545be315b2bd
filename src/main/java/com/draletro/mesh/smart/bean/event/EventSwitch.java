/*
 * Holds one boolean open state, fixed at construction and read through isOpen.
 */
package com.draletro.mesh.smart.bean.event;

public class EventSwitch {
    private boolean isOpen;

    public boolean isOpen() {
        return isOpen;
    }

    public EventSwitch(boolean isOpen){
        super();
        this.isOpen = isOpen;
    }
}
