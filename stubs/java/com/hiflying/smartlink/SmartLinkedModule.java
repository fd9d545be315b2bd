// Replacement for hiflying smartlink's SmartLinkedModule (not served by any registry): written from this app's callers.
package com.hiflying.smartlink;

/**
 * A Wi-Fi module that answered a smart link: its MAC, as it sent it, and the IP it answered from.
 */
public class SmartLinkedModule {

    private final String mac;
    private final String ip;

    public SmartLinkedModule(String mac, String ip) {
        this.mac = mac;
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }
}
