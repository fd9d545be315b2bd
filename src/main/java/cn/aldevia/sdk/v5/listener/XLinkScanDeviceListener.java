package cn.aldevia.sdk.v5.listener;

import cn.aldevia.sdk.v5.model.XDevice;

/**
 * Listener of a LAN scan: each device found is reported once by onScanResult; onComplete comes
 * when the scan time is over.
 */
public abstract class XLinkScanDeviceListener extends XLinkTaskListener<Void> {

    public abstract void onScanResult(XDevice device);
}
