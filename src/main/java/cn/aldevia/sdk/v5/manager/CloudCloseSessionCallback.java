/*
 * Reacts to the result of closing a device's cloud session, looking the device up by the tag set
 * through setDevTag. Success marks the device DISCONNECTED from the CLOUD source and then re-runs
 * cloud state handling. Failure re-runs that handling without changing the state. A device no
 * longer registered under the tag is ignored.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.model.StateSource;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.v5.model.XDevice;

/**
 * 设备云端Session关闭监听器。
 */
class CloudCloseSessionCallback implements XLinkCoreSDK.Callback<XLinkCoreDevice> {

    static final String TAG = "CloudCloseSessionCallback";

    String deviceTag;

    /**
     * Must be set before the callback reaches the core SDK, because both results find the device
     * only through this tag.
     */
    void setDevTag(String tag) {
        deviceTag = tag;
    }

    @Override
    public void onSuccess(XLinkCoreDevice data) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(deviceTag);
        if (innerDevice != null) {
            XLinkDeviceManager.getInstance().changInnerDevState(innerDevice, XDevice.State.DISCONNECTED, StateSource.CLOUD);
            XLinkDeviceManager.getInstance().handleDeviceCloudStateChanged(deviceTag);
        }
    }

    @Override
    public void onFail(XLinkCoreException exception) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(deviceTag);
        if (innerDevice != null) {
            XLinkDeviceManager.getInstance().handleDeviceCloudStateChanged(deviceTag);
        }
    }
}
