package cn.aldevia.sdk.v5.listener;

/**
 * The active network changed; networkType is the platform's connectivity type.
 */
public interface XLinkEnvironmentChangedListener {

    void onNetworkChanged(int networkType);
}
