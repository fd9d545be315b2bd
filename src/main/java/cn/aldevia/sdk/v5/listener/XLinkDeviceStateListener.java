package cn.aldevia.sdk.v5.listener;

import cn.aldevia.sdk.v5.model.XDevice;

/**
 * Connection state of managed devices and changes of their cloud records.
 */
public interface XLinkDeviceStateListener {

    void onDeviceStateChanged(XDevice device, XDevice.State state);

    void onDeviceChanged(XDevice device, XDevice.Event event);
}
