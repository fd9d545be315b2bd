package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;

import java.util.List;

/**
 * Routes data points that a device reported over its local session into the SDK.
 */
class XLinkLocalDataDispatcher {

    private static class LazyHolder {
        private static final XLinkLocalDataDispatcher INSTANCE = new XLinkLocalDataDispatcher();
    }

    static XLinkLocalDataDispatcher getInstance() {
        return LazyHolder.INSTANCE;
    }

    void handleSyncFromLocal(XDevice device, List<XLinkDataPoint> dataPoints) {
        XLinkDataPointManager.getInstance().updateDataPoints(device, XLinkDataPointManager.SOURCE_LOCAL, dataPoints);
    }
}
