package cn.aldevia.sdk.v5.base;

import cn.aldevia.sdk.v5.listener.XLinkEnvironmentChangedListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells the SDK about network changes. The network type is the platform's connectivity type, where
 * 1 is Wi-Fi (ConnectivityManager.TYPE_WIFI) and 9 is Ethernet; both reach the LAN devices.
 */
public class XLinkEnvironmentNotifyHelper {
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_ETHERNET = 9;

    private final Set<XLinkEnvironmentChangedListener> mListeners = new CopyOnWriteArraySet<>();

    private static class LazyHolder {
        private static final XLinkEnvironmentNotifyHelper INSTANCE = new XLinkEnvironmentNotifyHelper();
    }

    public static XLinkEnvironmentNotifyHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    public void addEnvironmentChangedListener(XLinkEnvironmentChangedListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void removeEnvironmentChangedListener(XLinkEnvironmentChangedListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    public boolean isWifiAvailable(int networkType) {
        return networkType == NETWORK_TYPE_WIFI || networkType == NETWORK_TYPE_ETHERNET;
    }

    /**
     * Entry point for the platform layer when the active network changes.
     */
    public void notifyNetworkChanged(int networkType) {
        for (XLinkEnvironmentChangedListener listener : mListeners) {
            listener.onNetworkChanged(networkType);
        }
    }
}
