/*
 * Handles the result of a local pairing request for one device, found by the tag set before the
 * request starts. On success it clears the device's pairing ticket and callback and opens a local
 * session through the device manager's interceptor. If the device has a non-zero id, it also
 * uploads the readable pairing session to the server. On failure it clears the ticket, marks the
 * device locally disconnected and lets the device manager react to that change.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.java.inner.PairingReadable;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.model.StateSource;
import cn.aldevia.sdk.core.model.XLinkCorePairingResult;
import cn.aldevia.sdk.v5.model.XDevice;

class PairDeviceCallback implements XLinkCoreSDK.Callback<XLinkCorePairingResult> {
    static final String TAG = "PairDeviceCallback";
    /**
     * Tag used to look up the device when a result arrives; it must be set by setDevTag before
     * pairing starts, and a tag that matches no device makes both callbacks do nothing.
     */
    String devTag;

    protected void setDevTag(String tag) {
        this.devTag = tag;
    }

    @Override
    public void onSuccess(XLinkCorePairingResult o) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(devTag);
        if (innerDevice != null) {
            XLog.d(TAG, "pairing success try open session:" + innerDevice.getDeviceTag());
            innerDevice.mTicketForPairing = null;
            // Clearing the callback makes the next localPairing call create a fresh one.
            innerDevice.mPairingCallback = null;
            XLinkDeviceManager.getInstance().interceptor.localOpenSession(innerDevice);
            if (innerDevice.getDeviceId() != 0) {
                XLog.d(TAG, "try upload pairing info for device:" + innerDevice.getDeviceTag());
                int uid = XLinkUserManager.getInstance().getUid();
                int deviceId = innerDevice.getDeviceId();
                PairingReadable pairingReadable = XLinkCoreDeviceManager.getInstance().getReadablePairingSession(innerDevice.getMacAddress());
                if (pairingReadable != null) {
                    XLinkHttpProxy.getInstance().setDeviceSubscribedInfo(uid, deviceId, pairingReadable).enqueue(null);
                }
            }
        }
    }

    @Override
    public void onFail(XLinkCoreException e) {
        XLinkInnerDevice inner = XLinkDeviceManager.getInstance().getInnerDevice(this.devTag);
        if (inner != null) {
            inner.mTicketForPairing = null;
            XLog.d(TAG, "device " + devTag + " pairing for connection fail");
            XLinkDeviceManager.getInstance().changInnerDevState(inner, XDevice.State.DISCONNECTED, StateSource.LOCAL);
            XLinkDeviceManager.getInstance().handleDeviceLocalStateChanged(this.devTag);
        }
    }
}
