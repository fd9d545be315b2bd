/*
 * Declares the twelve result and event hooks the core layer reports through; every hook takes a
 * handle first, most also carry the requestId of the call they answer, and failures arrive either
 * as a Throwable or as an int ret or status code.
 */
package cn.aldevia.sdk.core;

import cn.aldevia.sdk.core.model.XLinkCoreCloudSessionState;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreLocalSessionState;
import cn.aldevia.sdk.core.model.XLinkCoreOpenLocalSessionResult;
import cn.aldevia.sdk.core.model.XLinkCorePairingEvent;
import cn.aldevia.sdk.core.model.XLinkCorePairingResult;

import java.util.List;

/**
 * Callback
 */
public interface XLinkCoreCallback {

    /************
     * invoked methods
     *************/
    void onCloudGetTicket(int handle, XLinkCoreDevice device, int requestId, int source, byte[] ticketData);

    void onCloudSessionStateChanged(int handle, int requestId, XLinkCoreCloudSessionState state, int source, XLinkCoreDevice device);

    void onDeviceInfoChanged(int handle, String deviceID, XLinkCoreDevice device, boolean isOnline);

    void onGetDataPointCloud(int handle, XLinkCoreDevice device, int requestId, int source, List<XLinkCoreDataPoint> dataPoints);

    /**
     * Unlike onGetDataPointCloud, the device follows requestId and source here, so the cloud and
     * local hooks do not share one parameter layout.
     */
    void onGetDataPointLocal(int handle, int requestId, int source, XLinkCoreDevice device, List<XLinkCoreDataPoint> dataPoints);

    void onGetDeviceInfo(int handle, int requestId, String deviceId, XLinkCoreDevice device, Throwable throwable);

    void onLocalGetTicket(int handle, XLinkCoreDevice device, int requestId, byte[] ticketData, Throwable throwable);

    void onLocalSessionStateChanged(int handle, int requestId, XLinkCoreLocalSessionState state, XLinkCoreOpenLocalSessionResult result, Throwable throwable);

    void onPairing(int handle, int requestId, XLinkCorePairingEvent event, XLinkCoreDevice device, XLinkCorePairingResult result);

    void onSetDataPointCloud(int handle, XLinkCoreDevice device, int requestId, int ret);

    /**
     * The device comes last here, after requestId and ret, whereas onSetDataPointCloud takes it
     * before requestId.
     */
    void onSetDataPointLocal(int handle, int requestId, int ret, XLinkCoreDevice device);

    /**
     * Carries no device; the subscription is identified only by handle and requestId.
     */
    void onSubscribeDevice(int handle, int requestId, int source, int status, Throwable throwable);

}
