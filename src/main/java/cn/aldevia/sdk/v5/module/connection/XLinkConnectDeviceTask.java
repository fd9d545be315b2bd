/*
 * Brings a device to a connected state and completes with it once connected. execute returns the
 * device at once if it already reports connected. Otherwise it starts the cloud connection when
 * that is down and a local connection when none exists, then leaves completion to the state
 * listener that onStart registers and onStop removes. Without a CONNECTED event the task ends by
 * the builder's timeout, and cancel also asks the SDK to drop the local link.
 */
package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.listener.XLinkDeviceStateListener;
import cn.aldevia.sdk.v5.manager.CloudConnectionState;
import cn.aldevia.sdk.v5.manager.XLinkCloudConnectionManager;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

@Deprecated
public class XLinkConnectDeviceTask extends Task<XDevice> {

    private XDevice device;

    /**
     * Default timeout set in the builder; it bounds how long the task waits for a CONNECTED event.
     */
    private static final int CONNECT_TIMEOUT = 12000;

    public XLinkConnectDeviceTask(Builder builder) {
        super(builder);
        device = builder.device;
    }

    @Override
    public void execute() throws Exception {
        if (device == null) {
            setError(new XLinkCoreException("xDevice is null", 400405));
            return;
        }
        if (device.getConnectionState() == XDevice.State.CONNECTED) {
            setResult(device);
            return;
        }
        // Only a fully disconnected cloud link is restarted; other cloud states are left alone.
        if (XLinkCloudConnectionManager.getInstance().getConnectionState() == CloudConnectionState.DISCONNECTED) {
            XLinkSDK.connectCloud();
        }
        if (!XLinkDeviceManager.getInstance().isDeviceLocalConnected(device.getDeviceTag())) {
            XLinkDeviceManager.getInstance().connectDeviceLocal(device, null);
        }
    }

    @Override
    public void onStart(Task<XDevice> task) {
        super.onStart(task);
        XLinkDeviceManager.getInstance().addDeviceStateListener(stateListener);
    }

    /**
     * Completes only when an equal device reaches CONNECTED. Other devices and other states are
     * ignored, so the task keeps waiting.
     */
    private XLinkDeviceStateListener stateListener = new XLinkDeviceStateListener() {
        @Override
        public void onDeviceStateChanged(XDevice xDevice, XDevice.State state) {
            if (device.equals(xDevice) && state == XDevice.State.CONNECTED) {
                setResult(device);
            }
        }

        @Override
        public void onDeviceChanged(XDevice xDevice, XDevice.Event event) {

        }
    };

    @Override
    public void onStop(Task<XDevice> task, Result<XDevice> result) {
        super.onStop(task, result);
        XLinkDeviceManager.getInstance().removeDeviceStateListener(stateListener);
    }

    @Override
    public void cancel() {
        super.cancel();
        // Runs after the base cancel, so a cancelled task also tears down any local connection
        // that execute may have started.
        XLinkSDK.disconnectLocal(device);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends Task.Builder<XLinkConnectDeviceTask, Builder, XDevice> {
        private XDevice device;

        private Builder() {
            setTimeout(CONNECT_TIMEOUT);
        }

        public Builder setXDevice(XDevice device) {
            this.device = device;
            return this;
        }

        @Override
        public XLinkConnectDeviceTask build() {
            return new XLinkConnectDeviceTask(this);
        }
    }

    @Override
    public String getTaskName() {
        return "XlinkConnectDeviceTask";
    }
}
