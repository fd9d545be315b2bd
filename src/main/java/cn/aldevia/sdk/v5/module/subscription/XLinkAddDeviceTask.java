package cn.aldevia.sdk.v5.module.subscription;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.exception.DependenceTimeoutException;
import cn.aldevia.sdk.v5.manager.XLinkCloudConnectionManager;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

/**
 * Subscribes the signed-in user to a device found on the LAN or behind a gateway, over the cloud
 * session (XLinkSubscriptionResultInterceptor), with the device's pending share ticket when it has
 * one (e.g. a sub-device ticket from its gateway), once the session is up (within the task
 * dependence timeout of XLinkConfig). The device then gets its cloud id and goes into
 * XLinkDeviceManager with a cloud connection requested (and a local one with
 * setConnectLocal(true)). Completes with the managed device.
 */
public class XLinkAddDeviceTask extends Task<XDevice> {
    private static final String TAG = "XLinkAddDeviceTask";

    private final XDevice mDevice;
    private final boolean mConnectLocal;

    private XLinkAddDeviceTask(Builder builder) {
        super(builder);
        mDevice = builder.device;
        mConnectLocal = builder.connectLocal;
    }

    @Override
    public void execute() throws Exception {
        if (mDevice == null || mDevice.getMac() == null || StringUtil.isEmpty(mDevice.getProductId())) {
            setError(new XLinkCoreException("device, its mac or product id is empty", 400405));
            return;
        }
        // the request goes over the cloud session, which may still be coming up after a login
        long end = System.currentTimeMillis() + XLinkSDK.getConfig().getTaskDependenceTimeout();
        while (!XLinkCloudConnectionManager.getInstance().isCloudConnected()) {
            if (System.currentTimeMillis() > end || getState() != State.RUNNING) {
                throw new DependenceTimeoutException("cloud session not connected");
            }
            Thread.sleep(100);
        }
        XLinkSubscriptionResultInterceptor.subscribe(mDevice, mDevice.getPendingShareTicket(),
                new XLinkCoreSDK.Callback<Integer>() {
                    @Override
                    public void onSuccess(Integer deviceId) {
                        onSubscribed(deviceId);
                    }

                    @Override
                    public void onFail(XLinkCoreException exception) {
                        setError(exception);
                    }
                });
    }

    private void onSubscribed(int deviceId) {
        if (getState() != State.RUNNING) {
            return;
        }
        XLog.d(TAG, "subscribed " + mDevice.getDeviceTag() + " as device " + deviceId);
        mDevice.setDeviceId(deviceId);
        mDevice.setPendingShareTicket(null);
        XLinkDeviceManager manager = XLinkDeviceManager.getInstance();
        manager.connectDeviceCloud(mDevice);
        if (mConnectLocal) {
            manager.connectDeviceLocal(mDevice, null);
        }
        XDevice managed = manager.getDevice(mDevice.getDeviceTag());
        setResult(managed != null ? managed : mDevice);
    }

    @Override
    public String getTaskName() {
        return TAG;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends Task.Builder<XLinkAddDeviceTask, Builder, XDevice> {
        private XDevice device;
        private boolean connectLocal;

        private Builder() {
        }

        public Builder setXDevice(XDevice device) {
            this.device = device;
            return this;
        }

        public Builder setConnectLocal(boolean connectLocal) {
            this.connectLocal = connectLocal;
            return this;
        }

        @Override
        public XLinkAddDeviceTask build() {
            return new XLinkAddDeviceTask(this);
        }
    }
}
