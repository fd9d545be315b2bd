/*
 * Fetches a gateway's sub-device list while the gateway is connected and reconnects each returned
 * sub-device that is already cached. At most one fetch task runs per action, tracked in
 * mRefreshSubDeviceTask, which both completion paths clear before reporting to the listener. A
 * failure retries at once unless its error code is one of the listed non-retryable codes. The
 * retry ends by itself once the gateway is removed or no longer connected.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.module.connection.XLinkGatewayGetSubDeviceListTask;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * 网关刷新子设备
 */
public class GatewayRefreshSubDeviceAction {

    private static final String TAG = "GatewayRefreshSubDeviceAction";

    private String mGatewayTag;

    private RefreshSubDeviceResultListener mRefreshListener;

    private Task mRefreshSubDeviceTask;

    public GatewayRefreshSubDeviceAction(@NotNull String gatewayTag, @NotNull RefreshSubDeviceResultListener listener) {
        mGatewayTag = gatewayTag;
        mRefreshListener = listener;
    }

    /**
     * If the gateway is removed, any running task is stopped. A running task or a disconnected
     * gateway makes this call return without doing anything, and nothing here restarts it when the
     * gateway later connects.
     */
    public void startRefreshSubDevices() {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(mGatewayTag);
        if (innerDevice == null) {
            stopRefreshSubDevices();
            return;
        }

        if (mRefreshSubDeviceTask != null) {
            return;
        }

        if (! innerDevice.isConnected()) {
            return;
        }

        XLog.d(TAG, "start refresh subDevices for gateway:" + mGatewayTag);
        mRefreshSubDeviceTask = XLinkGatewayGetSubDeviceListTask.newBuilder()
                .setXDevice(innerDevice)
                .setListener(new TaskListenerAdapter<List<XLinkCoreDevice>>() {
                    @Override
                    public void onComplete(Task<List<XLinkCoreDevice>> task, List<XLinkCoreDevice> data) {
                        XLog.d(TAG, "refresh subDevices for gateway success:" + mGatewayTag);
                        // Cleared before notifying the listener so that a later
                        // startRefreshSubDevices is not blocked by the running-task check.
                        mRefreshSubDeviceTask = null;
                        mRefreshListener.onRefreshResult(true, mGatewayTag);
                        for (XLinkCoreDevice device : data) {
                            //如果有批量创建网关子设备的情况，那么需要先取消该网关下的新设备自动添加任务
                            XLinkCoreDeviceManager.getInstance().cancelNewDeviceConnected(device.getMacAddress(), device.getProductId());
                            // Every returned sub-device is dropped from the temporary connect
                            // requests. Only sub-devices already cached are merged with the fresh
                            // core data and connected locally; uncached ones are not added here.
                            XLinkDeviceManager.getInstance().unregisterTempRequestConnectDevice(device.getDeviceTag());
                            XLinkInnerDevice cacheDevice = XLinkDeviceManager.getInstance().getInnerDevice(device.getDeviceTag());
                            if (cacheDevice != null) {
                                cacheDevice.mergeWithCoreDevice(device);
                                XLinkDeviceManager.getInstance().connectDeviceLocal(device.getDeviceTag());
                            }
                        }
                    }

                    @Override
                    public void onError(Task<List<XLinkCoreDevice>> task, Throwable e) {
                        // Must be cleared before the retry below, otherwise startRefreshSubDevices
                        // would see a running task and return without retrying.
                        mRefreshSubDeviceTask = null;
                        mRefreshListener.onRefreshResult(false, mGatewayTag);
                        switch (XLinkErrorCodeHelper.getErrorCodeFromException(e)) {
                            //如下几种情况下不会进行重试
                            case 400201:
                            case 400202:
                            case 400203:
                            case 400204:
                            case 400207:
                            case 400208:
                                XLog.d(TAG, "refresh subDevices for gateway fail but unable to retry:" + mGatewayTag + " with error:" + e);
                                break;
                            default:
                                XLog.d(TAG, "refresh subDevices for gateway fail and retry:" + mGatewayTag);
                                // Retries with no delay. Repeated failures keep retrying until a
                                // listed code comes back or the gateway is removed or disconnects.
                                startRefreshSubDevices();
                                break;
                        }
                    }
                })
                .build();
        XLinkSDK.startTask(mRefreshSubDeviceTask);
    }

    /**
     * With no task running, this only clears the field.
     */
    public void stopRefreshSubDevices() {
        if (mRefreshSubDeviceTask != null) {
            mRefreshSubDeviceTask.cancel();
        }
        mRefreshSubDeviceTask = null;
    }

}
