package com.draletro.mesh.smart.bean;

import java.io.Serializable;

/**
 * The app update offer read by Gson from the server's app_upgrade.json: the version code of the
 * newest build and the URL of its APK.
 */
public class UpgradeBean implements Serializable {

    private int version;
    private String url;

    public int getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
