/*
 * Declares gateway operations: login with a UserGateway, syncing the device list by MAC,
 * subscribing devices and their children, pulling data points, and local or child scans.
 */
package com.draletro.mesh.smart.bean.gateway;

import cn.aldevia.sdk.v5.model.XDevice;

public interface IGateway {

    void login(UserGateway info);

    void syncDeviceList(String mac);

    void subscribeDevice(XDevice deviceId);

    void subscribeChildrenDevice(XDevice deviceId, XDevice childDevice);

    void pullDataPoint(XDevice deviceId);

    void scanLocalDevice();

    void scanChildDevice(XDevice gateway);
}
