/*
 * Declares the core SDK's operations, grouped by name into setup (init, deinit, MQTT client
 * creation and teardown), local device calls, cloud device calls and MQTT topic calls. Each call
 * after init takes an sdkHandle; calls on a device add a deviceHandle, while localAdvertise,
 * client teardown and the topic calls add an mqttHandle. Four calls return a Task instead of an
 * int: localGetDeviceInfo, localOpenSession, localPair and cloudSubscribeDevice.
 */
package cn.aldevia.sdk.core;

import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreMQTTMessage;
import cn.aldevia.sdk.core.model.XLinkCoreOption;
import cn.aldevia.sdk.core.model.XLinkCorePairingOpt;
import cn.aldevia.sdk.core.model.XLinkCoreStartOpt;
import cn.aldevia.sdk.core.model.XLinkCoreXLinkMQTTClient;
import cn.aldevia.sdk.task.Task;

import java.util.List;

public interface XLinkCoreSDKInterface {

    int init(XLinkCoreOption opt, int handle);

    int deinit(int sdkHandle);

    XLinkCoreXLinkMQTTClient createXlinkMQTTClient(XLinkCoreStartOpt opt, int sdkHandle);

    int destoryXlinkMQTTClient(int mqttHandle, int sdkHandle);

    int localAdvertise(int mqttHandle, int sdkHandle);

    Task localGetDeviceInfo(int deviceHandle, int sdkHandle, String deviceID);

    /**
     * Returns only an int, so the signature cannot hand back data points, unlike
     * XLinkCoreCallback.onGetDataPointLocal, which receives a list.
     */
    int localGetDataPoint(int deviceHandle, int sdkHandle, XLinkCoreDevice dev);

    int localSetDataPoint(int deviceHandle, int sdkHandle, XLinkCoreDevice dev, List<XLinkCoreDataPoint> dps);

    Task localOpenSession(int deviceHandle, int sdkHandle, XLinkCoreDevice dev);

    int localCloseSession(int deviceHandle, int sdkHandle, XLinkCoreDevice dev);

    int localGetTicket(int deviceHandle, int sdkHandle, XLinkCoreDevice dev);

    Task localPair(int deviceHandle, int sdkHandle, XLinkCoreDevice dev, XLinkCorePairingOpt opt);

    int localUnpair(int deviceHandle, int sdkHandle, XLinkCoreDevice dev);

    int cloudGetDataPoint(int deviceHandle, int sdkHandle, XLinkCoreDevice dev);

    int cloudSetDataPoint(int deviceHandle, int sdkHandle, XLinkCoreDevice dev, List<XLinkCoreDataPoint> dps);

    int cloudGetTicket(int deviceHandle, int sdkHandle, XLinkCoreDevice dev);

    int cloudOpenSession(int deviceHandle, int sdkHandle, XLinkCoreDevice dev);

    int cloudCloseSession(int deviceHandle, int sdkHandle, XLinkCoreDevice dev);

    Task cloudSubscribeDevice(int deviceHandle, int sdkHandle, byte[] mediaId, XLinkCoreDevice dev);

    int mqttTopicPublish(int mqttHandle, int sdkHandle, XLinkCoreMQTTMessage msg);

    /**
     * qos is a plain int; this signature enforces no range on it.
     */
    int mqttTopicSubscribe(int mqttHandle, int sdkHandle, String msgFilter, int qos);

    int mqttTopicUnsubscribe(int mqttHandle, int sdkHandle, String msgFilter);

}
