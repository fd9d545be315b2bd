package cn.aldevia.sdk.v5.manager;

/**
 * Outcome of one sub-device refresh of a gateway.
 */
public interface RefreshSubDeviceResultListener {

    void onRefreshResult(boolean success, String gatewayTag);
}
