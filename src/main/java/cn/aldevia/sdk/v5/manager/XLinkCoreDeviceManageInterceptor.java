/*
 * Drives local sessions, cloud tickets and pairing for devices through the core SDK. Each action
 * reuses a callback object stored on the device, creates it on first use and resets its tag before
 * the call, so the result is matched back to the device by tag. State queries return the device's
 * own states, except that the cloud state reads disconnected whenever the app's cloud connection
 * is down. The remaining hooks do nothing or return false.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.model.XLinkCorePairingOpt;
import cn.aldevia.sdk.v5.model.XDevice;

public class XLinkCoreDeviceManageInterceptor implements DeviceManageInterceptor {
    private static final String TAG = "XLinkDeviceManageInterceptor";

    @Override
    public void release() {

    }

    @Override
    public void removeDevice(String devId) {

    }

    @Override
    public XDevice.State interceptDeviceLocalState(XLinkInnerDevice xLinkInnerDevice) {
        // A null device counts as disconnected.
        return xLinkInnerDevice != null ? xLinkInnerDevice.getLocalState() : XDevice.State.DISCONNECTED;
    }

    @Override
    public XDevice.State interceptDeviceCloudState(XLinkInnerDevice xLinkInnerDevice) {
        // A cloud connection that is down overrides the device's own cloud state; with the
        // connection up, a null device still reads disconnected.
        return XLinkCloudConnectionManager.getInstance().isCloudConnected() ?
                (xLinkInnerDevice != null ? xLinkInnerDevice.getCloudState() : XDevice.State.DISCONNECTED) : XDevice.State.DISCONNECTED;
    }

    @Override
    public boolean handleDeviceLocalStateChanged(XLinkInnerDevice xLinkInnerDevice) {
        return false;
    }

    @Override
    public boolean interceptLocalConnection(String devId) {
        return false;
    }

    @Override
    public void connectedDevice(String devId) {

    }

    @Override
    public void disconnectedDevice(String devId) {

    }

    @Override
    public void localOpenSession(XLinkInnerDevice dev) {
        String devTag = dev.getDeviceTag();
        // With one callback per device, a second open before the first completes shares the same
        // object and tag.
        if (dev.mOpenCallback == null) {
            dev.mOpenCallback = new LocalOpenSessionCallback();
        }
        dev.mOpenCallback.setDevTag(devTag);
        XLog.d(TAG, "start open local session for device:" + devTag);
        XLinkCoreSDK.getInstance().openSessionLocal(dev.getDeviceHolder(), dev.mOpenCallback);
    }

    @Override
    public void localCloseSession(XLinkInnerDevice dev) {
        String devTag = dev.getDeviceTag();
        if (dev.mCloseCallback == null) {
            dev.mCloseCallback = new LocalCloseSessionCallback();
        }
        dev.mCloseCallback.setDevTag(devTag);
        XLog.d(TAG, "start close local session for device:" + devTag);
        XLinkCoreSDK.getInstance().closeSessionLocal(dev.getDeviceHolder(), dev.mCloseCallback);
    }

    @Override
    public void localGetCloudTicket(XLinkInnerDevice dev) {
        String devTag = dev.getDeviceTag();
        if (dev.mTicketCallback == null) {
            dev.mTicketCallback = new GetTicketCloudCallback();
        }
        dev.mTicketCallback.setDevTag(devTag);
        XLog.d(TAG, "start cloud get ticket for device:" + devTag);
        XLinkCoreSDK.getInstance().getTicketCloud(dev.getDeviceHolder(), dev.mTicketCallback);
    }

    @Override
    public void localPairing(XLinkInnerDevice dev) {
        String devTag = dev.getDeviceTag();
        // Without a stored ticket, opt stays null and pairing runs with no options;
        // PairDeviceCallback clears the ticket after either result.
        XLinkCorePairingOpt opt = null;
        if (dev.mTicketForPairing != null) {
            opt = new XLinkCorePairingOpt();
            opt.setTicket(dev.mTicketForPairing);
        }
        if (dev.mPairingCallback == null) {
            dev.mPairingCallback = new PairDeviceCallback();
        }
        dev.mPairingCallback.setDevTag(devTag);
        XLog.d(TAG, "start pairing for device:" + devTag);
        XLinkCoreSDK.getInstance().pairDevice(dev.getDeviceHolder(), opt, dev.mPairingCallback);
    }
}
