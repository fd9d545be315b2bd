package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;

import java.util.List;

/**
 * Besides the probe, a device that is not a known sub device is asked for its sub devices once
 * its session opens, so they can be reached through it.
 */
public class XLinkGatewayLocalSessionInterceptor extends XLinkCoreLocalSessionInterceptor {
    private static final String TAG = "XLinkGatewayLocalSessionInterceptor";

    @Override
    public void onLocalSessionOpened(final XLinkCoreDevice device, String sessionId) {
        super.onLocalSessionOpened(device, sessionId);
        if (XLinkGatewayDeviceManager.getInstance().getDeviceType(device.getDeviceTag())
                == XLinkGatewayDeviceManager.DEVICE_TYPE_SUB_DEVICE) {
            return;
        }
        XLinkGatewayDeviceManager.getInstance().getSubDevicesLocal(device, new XLinkCoreSDK.Callback<List<XLinkCoreDevice>>() {
            @Override
            public void onSuccess(List<XLinkCoreDevice> data) {
                XLog.d(TAG, device.getDeviceTag() + " has " + data.size() + " sub devices");
            }

            @Override
            public void onFail(XLinkCoreException exception) {
                XLog.d(TAG, device.getDeviceTag() + " gave no sub device list: " + exception.getErrorCode());
            }
        });
    }
}
