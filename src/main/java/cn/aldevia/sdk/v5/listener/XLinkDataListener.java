package cn.aldevia.sdk.v5.listener;

import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;

import java.util.List;

/**
 * Data points reported by a device, from the cloud or the LAN.
 */
public interface XLinkDataListener {

    void onDataPointUpdate(XDevice device, List<XLinkDataPoint> dataPoints);
}
