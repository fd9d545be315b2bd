/*
 * Receives data point updates that arrive over a local connection and looks up the device by its
 * tag. When that device is known and locally connected, it converts the core data points to SDK
 * data points and hands them, with the device holder, to the local data dispatcher.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.java.mqtt.DeviceDataPointsListener;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.v5.internal.protocol.PacketUtil;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;

import java.util.Collection;
import java.util.List;

public class LocalEventListenerImpl implements DeviceDataPointsListener {
    private static final String LOG_TAG = "LocalEventListenerImpl";
    @Override
    public void onDeviceDataPointsUpdate(String mcuSessionId, String deviceTag, Collection<XLinkCoreDataPoint> dIPs) {
        XLinkInnerDevice device = XLinkDeviceManager.getInstance().getInnerDevice(deviceTag);
        // Updates for an unknown tag, or for a device without a live local connection, are dropped
        // without any callback.
        if (null != device && device.isLocalConnected()) {
            XLog.d(LOG_TAG, "device local dps update:" + deviceTag);
            List<XLinkDataPoint> dps = PacketUtil.toDataPoints(dIPs);
            XLinkLocalDataDispatcher.getInstance().handleSyncFromLocal(device.getDeviceHolder(), dps);
        }
    }
}
