/*
 * Fetches the user's subscribed device list through XLinkHttpTask. createRequest asks the proxy
 * for the current uid's list. onResponse, which is reached only with a non-null body, turns each
 * entry into a new XDevice and hands it to XLinkDeviceManager for a cloud connection, plus a local
 * one when asked. It collects the manager's instance in place of the new object. The raw list then
 * goes to refreshAllDeviceOnlineState. mConnectLocal is fixed by the builder and is only read
 * inside the loop.
 */
package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.manager.XLinkHttpProxy;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;
import cn.aldevia.sdk.v5.model.XDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the user's subscribed devices from the cloud and puts each into XLinkDeviceManager with a
 * cloud connection requested (and a local one too with setConnectLocal(true)). The online state
 * and subscription details of the list are applied by the manager. Completes with the managed
 * devices of the list.
 */
public class XLinkSyncDeviceListTask extends XLinkHttpTask<List<XDevice>, DeviceApi.SubscribeDevicesResponse> {

    private final boolean mConnectLocal;

    private XLinkSyncDeviceListTask(Builder builder) {
        super(builder);
        mConnectLocal = builder.connectLocal;
    }

    @Override
    protected HttpRunnable<DeviceApi.SubscribeDevicesResponse> createRequest() {
        // The uid is read when the task runs, not when it is built, and the second argument is
        // always 0.
        return XLinkHttpProxy.getInstance().getSubseribedDevices(XLinkUserManager.getInstance().getUid(), 0);
    }

    @Override
    protected void onResponse(DeviceApi.SubscribeDevicesResponse body) {
        List<XDevice> result = new ArrayList<>();
        // A null list completes the task with an empty list rather than an error, and it skips the
        // online-state refresh.
        if (body.list != null) {
            XLinkDeviceManager manager = XLinkDeviceManager.getInstance();
            for (DeviceApi.SubscribeDevicesResponse.Device device : body.list) {
                XDevice xDevice = toXDevice(device);
                manager.connectDeviceCloud(xDevice);
                if (mConnectLocal) {
                    manager.connectDeviceLocal(xDevice, null);
                }
                // When the manager already holds an instance for this tag, that instance is
                // returned. The freshly built XDevice is only the fallback when the manager has
                // none.
                XDevice managed = manager.getDevice(xDevice.getDeviceTag());
                result.add(managed != null ? managed : xDevice);
            }
            // Called once, after every entry has been connected, with the server entries rather
            // than the XDevice objects.
            manager.refreshAllDeviceOnlineState(body.list);
        }
        setResult(result);
    }

    /**
     * Copies the server entry into a new XDevice field by field; no field is checked or defaulted
     * here.
     */
    private static XDevice toXDevice(DeviceApi.SubscribeDevicesResponse.Device device) {
        XDevice xDevice = new XDevice();
        xDevice.setMacAddress(device.mac);
        xDevice.setProductId(device.productId);
        xDevice.setDeviceId(device.id);
        xDevice.setDeviceName(device.name);
        xDevice.setIsActive(device.isActive);
        xDevice.setActiveDate(device.activeDate);
        xDevice.setActiveCode(device.activeCode);
        xDevice.setAuthorizeCode(device.authorizeCode);
        xDevice.setLastLogin(device.lastLogin);
        xDevice.setMcuMod(device.mcuMod);
        xDevice.setMcuVersion(device.mcuVersion);
        xDevice.setFirmwareMod(device.firmwareMod);
        xDevice.setFirmwareVersion(device.firmwareVersion);
        xDevice.setRole(device.role);
        xDevice.setAuthority(device.authority);
        xDevice.setSN(device.sn);
        xDevice.setSubscriptionSource(device.source);
        xDevice.setSubscribedDate(device.subscribeDate);
        return xDevice;
    }

    @Override
    public String getTaskName() {
        return "XLinkSyncDeviceListTask";
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends Task.Builder<XLinkSyncDeviceListTask, Builder, List<XDevice>> {
        /**
         * Defaults to false, so only cloud connections are requested unless setConnectLocal(true)
         * is called.
         */
        private boolean connectLocal;

        private Builder() {
        }

        public Builder setConnectLocal(boolean connectLocal) {
            this.connectLocal = connectLocal;
            return this;
        }

        @Override
        public XLinkSyncDeviceListTask build() {
            return new XLinkSyncDeviceListTask(this);
        }
    }
}
