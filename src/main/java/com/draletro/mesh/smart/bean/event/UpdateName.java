/*
 * Pairs a short address int with a name string. Both are given at construction and can be replaced
 * later through their setters, and neither value is checked.
 */
package com.draletro.mesh.smart.bean.event;

/**
 * Update UI event notification
 */
public class UpdateName {

    private int shortAddr;
    /**
     * Name to update
     */
    private String name;

    public UpdateName(int shortAddr, String name) {
        super();
        this.shortAddr = shortAddr;
        this.name = name;
    }

    public int getShortAddr() {
        return shortAddr;
    }

    public void setShortAddr(int shortAddr) {
        this.shortAddr = shortAddr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
