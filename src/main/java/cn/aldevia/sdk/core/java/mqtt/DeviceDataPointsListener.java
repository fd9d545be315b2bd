package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;

import java.util.Collection;

/**
 * Hears the data points a device reports on its local session (sync and probe results).
 */
public interface DeviceDataPointsListener extends LocalEventListener {

    void onDeviceDataPointsUpdate(String sessionId, String deviceTag, Collection<XLinkCoreDataPoint> dataPoints);
}
