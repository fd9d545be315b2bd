package com.draletro.mesh.smart.bean.event;

/**
 * EventBus event for the light settings page: the path of the firmware file the user chose, or
 * the firmware version a light reported.
 */
public class EventPath {

    private String path;
    private String version;

    public EventPath() {
    }

    public EventPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
