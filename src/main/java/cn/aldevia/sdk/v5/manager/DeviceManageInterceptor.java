/*
 * Hooks the device manager calls for the local connection steps of pairing, fetching a cloud
 * ticket and opening or closing a session, plus notifications when a device connects, disconnects
 * or is removed. Implementations also supply a device's local and cloud state and answer whether a
 * local connection or a local state change is intercepted.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.core.XLinkInterceptor;
import cn.aldevia.sdk.v5.model.XDevice;

public interface DeviceManageInterceptor extends XLinkInterceptor {

    XDevice.State interceptDeviceLocalState(XLinkInnerDevice device);

    XDevice.State interceptDeviceCloudState(XLinkInnerDevice device);

    boolean interceptLocalConnection(String devTag);

    void release();

    void connectedDevice(String devTag);

    void disconnectedDevice(String devTag);

    void removeDevice(String devTag);

    boolean handleDeviceLocalStateChanged(XLinkInnerDevice device);

    void localPairing(XLinkInnerDevice device);

    void localGetCloudTicket(XLinkInnerDevice device);

    void localOpenSession(XLinkInnerDevice device);

    void localCloseSession(XLinkInnerDevice device);

}
