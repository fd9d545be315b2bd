/*
 * Handles the result of closing a device's local session. Success and failure end the same way:
 * the device is marked DISCONNECTED from the LOCAL source and local state handling runs again.
 * Only success clears the pending mCloseCallback, so after a failure the device still holds it. A
 * device no longer registered under deviceTag is ignored.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.model.StateSource;
import cn.aldevia.sdk.core.model.XLinkCoreOpenLocalSessionResult;
import cn.aldevia.sdk.v5.model.XDevice;

/**
 * 本地Session关闭的监听
 * 并且在回调成功后更新设备状态为 DISCONNECTED
 */
class LocalCloseSessionCallback implements XLinkCoreSDK.Callback<XLinkCoreOpenLocalSessionResult> {

    static final String TAG = "LocalCloseSessionCallback";

    String deviceTag;

    void setDevTag(String tag) {
        deviceTag = tag;
    }

    @Override
    public void onSuccess(XLinkCoreOpenLocalSessionResult data) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(deviceTag);
        if (innerDevice != null) {
            XLog.d(TAG, "close local session success and changed to DISCONNECTED:" + innerDevice.getDeviceTag());
            innerDevice.mCloseCallback = null;
            XLinkDeviceManager.getInstance().changInnerDevState(innerDevice, XDevice.State.DISCONNECTED, StateSource.LOCAL);
            XLinkDeviceManager.getInstance().handleDeviceLocalStateChanged(deviceTag);
        }
    }

    @Override
    public void onFail(XLinkCoreException exception) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(deviceTag);
        if (innerDevice != null) {
            XLog.d(TAG, "device " + deviceTag + " close session for connection fail");
            // A failed close is still recorded as disconnected, so a registered device never stays
            // CONNECTED once this callback reports.
            XLinkDeviceManager.getInstance().changInnerDevState(innerDevice, XDevice.State.DISCONNECTED, StateSource.LOCAL);
            XLinkDeviceManager.getInstance().handleDeviceLocalStateChanged(deviceTag);
        }
    }
}
