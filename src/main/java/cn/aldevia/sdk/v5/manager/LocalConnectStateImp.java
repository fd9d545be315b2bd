package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.core.XLinkCoreSDK;

/**
 * When the LAN client of a device comes or goes, XLinkDeviceManager re-evaluates the device's
 * local connection (open a session, or wait for the device to reappear).
 */
class LocalConnectStateImp implements XLinkCoreSDK.SimpleListener {

    @Override
    public void onDeviceClientConnected(String devTag) {
        XLinkDeviceManager.getInstance().handleDeviceLocalStateChanged(devTag);
    }

    @Override
    public void onDeviceClientDisconnected(String devTag) {
        XLinkDeviceManager.getInstance().handleDeviceLocalStateChanged(devTag);
    }
}
