/*
 * Handles the result of opening a device's local session. Success clears the pending
 * mOpenCallback, marks the device CONNECTED from the LOCAL source, and runs local state handling
 * at once. Failure marks the device DISCONNECTED and asks the manager to handle its state later
 * instead of now. For the listed error codes, the stored pairing session and session are deleted
 * first.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.model.StateSource;
import cn.aldevia.sdk.core.model.XLinkCoreOpenLocalSessionResult;
import cn.aldevia.sdk.v5.model.XDevice;

/**
 * 设备局域网Session打开监听器。
 * 并且在回调成功后更新设备状态为 CONNECTED
 */
class LocalOpenSessionCallback implements XLinkCoreSDK.Callback<XLinkCoreOpenLocalSessionResult> {

    static final String TAG = "LocalOpenSessionCallback";

    String deviceTag;

    protected void setDevTag(String tag) {
        deviceTag = tag;
    }

    @Override
    public void onSuccess(XLinkCoreOpenLocalSessionResult data) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(deviceTag);
        if (innerDevice != null) {
            XLog.d(TAG, "open local session success and changed to CONNECTED:" + innerDevice.getDeviceTag());
            innerDevice.mOpenCallback = null;
            XLinkDeviceManager.getInstance().changInnerDevState(innerDevice, XDevice.State.CONNECTED, StateSource.LOCAL);
            XLinkDeviceManager.getInstance().handleDeviceLocalStateChanged(deviceTag);
        }
    }

    @Override
    public void onFail(XLinkCoreException exception) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(deviceTag);
        if (innerDevice != null) {
            //遇到这些错误码时删除配对信息和Session，以便重新配对
            switch (exception.getErrorCode()) {
                case 100901:
                case 100902:
                case 100903:
                case 100904:
                case 400304:
                case 400305:
                    XLog.d(TAG, "try repair with errorCode=" + exception.getErrorCode() + ",srcException=" + exception.toString());
                    // The pairing session is keyed by MAC address, while the session is keyed by
                    // device tag.
                    XLinkCoreDeviceManager.getInstance().deletePairingSession(innerDevice.getMacAddress());
                    XLinkCoreDeviceManager.getInstance().deleteSession(innerDevice.getDeviceTag());
                    break;
                default:
                    break;
            }
            XLog.d(TAG, "device " + deviceTag + " open session for connection fail,changed to DISCONNECTED");
            // Every failure, listed code or not, ends DISCONNECTED. The following call, with a
            // delay of 5000, takes the place of the immediate handleDeviceLocalStateChanged used
            // on success.
            XLinkDeviceManager.getInstance().changInnerDevState(innerDevice, XDevice.State.DISCONNECTED, StateSource.LOCAL);
            //延迟请求一次状态机变更
            XLinkDeviceManager.getInstance().retryHandleLocalStateChangedLater(deviceTag, 5000);
        }
    }
}
