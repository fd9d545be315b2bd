/*
 * Reacts to the result of opening a device's cloud session for the device registered under
 * deviceTag. Unlike the local open callback, it never sets the device state itself. Success clears
 * the device's pending mCloudOpenCallback and schedules the cloud online ping, while failure
 * unschedules that ping. Both then hand over to the manager's cloud state handling. A failure is
 * logged even when the device is no longer registered.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;

/**
 * 设备云端Session打开监听器。
 */
class CloudOpenSessionCallback implements XLinkCoreSDK.Callback<XLinkCoreDevice> {

    static final String TAG = "CloudOpenSessionCallback";

    String deviceTag;

    protected void setDevTag(String tag) {
        deviceTag = tag;
    }

    @Override
    public void onSuccess(XLinkCoreDevice dev) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(deviceTag);
        if (innerDevice != null) {
            XLog.d(TAG, "open cloud session success and changed to CONNECTED:" + deviceTag);
            innerDevice.mCloudOpenCallback = null;
            XLinkDeviceManager.getInstance().scheduleDeviceCloudOnlinePing(innerDevice);
            XLinkDeviceManager.getInstance().handleDeviceCloudStateChanged(deviceTag);
        }
    }

    @Override
    public void onFail(XLinkCoreException exception) {
        XLog.d(TAG, "device " + deviceTag + " open cloud session for connection fail:" + exception.getMessage());
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(deviceTag);
        if (innerDevice != null) {
            XLinkDeviceManager.getInstance().unscheduleDeviceCloudOnlinePing(innerDevice);
            XLinkDeviceManager.getInstance().handleDeviceCloudStateChanged(deviceTag);
        }
    }
}
