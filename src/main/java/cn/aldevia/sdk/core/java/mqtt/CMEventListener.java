package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreEventNotify;
import cn.aldevia.sdk.core.model.XLinkCoreSysEvent;

import java.util.List;

/**
 * Hears what the cloud pushes on the app's session: notifications, system events and the data
 * points of devices with an open cloud session.
 */
public interface CMEventListener {

    void onEventNotify(XLinkCoreEventNotify eventNotify);

    void onSysEvent(XLinkCoreSysEvent sysEvent);

    /**
     * deviceTag: the device's tag (XLinkCoreDevice.getDeviceTag), by which the SDK's device
     * manager finds it.
     */
    void onDataPointUpdateCloud(int deviceId, String deviceTag, List<XLinkCoreDataPoint> dataPoints);
}
