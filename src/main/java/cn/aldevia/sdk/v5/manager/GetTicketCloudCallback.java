/*
 * Handles the cloud ticket fetched before local pairing for the device registered under deviceTag.
 * On success the ticket is stored on the device, the pending mTicketCallback is cleared, and
 * pairing is handed to the manager's interceptor. On failure the device is marked DISCONNECTED
 * from the LOCAL source and local state handling runs again. Results for a device no longer
 * registered are ignored.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.model.StateSource;
import cn.aldevia.sdk.v5.model.XDevice;

/**
 * 准备连接设备配对时获取ticket的回调监听
 */
class GetTicketCloudCallback implements XLinkCoreSDK.Callback<byte[]> {

    static final String TAG = "GetTicketCloudCallback";

    String deviceTag;

    protected void setDevTag(String tag) {
        deviceTag = tag;
    }

    @Override
    public void onSuccess(byte[] mTicketForPairing) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(deviceTag);
        if (innerDevice != null) {
            XLog.d(TAG, "get ticket cloud success try pairing:" + innerDevice.getDeviceTag());
            // Stored before localPairing runs, because that step receives only the device object.
            innerDevice.mTicketForPairing = mTicketForPairing;
            innerDevice.mTicketCallback = null;
            XLinkDeviceManager.getInstance().interceptor.localPairing(innerDevice);
        }
    }

    @Override
    public void onFail(XLinkCoreException exception) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(deviceTag);
        if (innerDevice != null) {
            XLog.d(TAG, "device " + deviceTag + " get cloud ticket for connection fail");
            XLinkDeviceManager.getInstance().changInnerDevState(innerDevice, XDevice.State.DISCONNECTED, StateSource.LOCAL);
            XLinkDeviceManager.getInstance().handleDeviceLocalStateChanged(deviceTag);
        }
    }
}
