/*
 * Sends the unsubscribe request for one device through XLinkHttpTask. createRequest checks the
 * device, drops its subscription record in XLinkUserManager and returns the proxy's request. The
 * base task sends that request and passes a non-empty body to onResponse, which removes the device
 * from the manager and completes the task.
 */
package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.manager.XLinkHttpProxy;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;
import cn.aldevia.sdk.v5.model.XDevice;

/**
 * Ends the user's subscription to a device: the pairing record of the subscription is deleted,
 * the cloud unsubscribes the device, and on success the device leaves XLinkDeviceManager.
 * Completes with the server's answer.
 */
public class XLinkRemoveDeviceTask extends XLinkHttpTask<String, String> {

    private final XDevice mDevice;

    private XLinkRemoveDeviceTask(Builder builder) {
        super(builder);
        mDevice = builder.device;
    }

    @Override
    protected HttpRunnable<String> createRequest() {
        // A missing device ends the task with error 400405, and returning null tells the base task
        // to send nothing.
        if (mDevice == null) {
            setError(new XLinkCoreException("device is null", 400405));
            return null;
        }
        int uid = XLinkUserManager.getInstance().getUid();
        // The uid read above is used both for the local record and for the request below.
        XLinkUserManager.getInstance().removeDeviceSubscribedInfo(uid, mDevice.getDeviceId(), mDevice, null);
        return XLinkHttpProxy.getInstance().unsubscribeDevices(uid, mDevice.getDeviceId());
    }

    @Override
    protected void onResponse(String body) {
        // Reached only with a non-null body. If this call throws, the base task turns the
        // exception into the task's error and setResult is never reached.
        XLinkDeviceManager.getInstance().removeDevice(mDevice);
        setResult(body);
    }

    @Override
    public String getTaskName() {
        return "XLinkRemoveDeviceTask";
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends Task.Builder<XLinkRemoveDeviceTask, Builder, String> {
        private XDevice device;

        private Builder() {
        }

        public Builder setXDevice(XDevice device) {
            this.device = device;
            return this;
        }

        @Override
        public XLinkRemoveDeviceTask build() {
            return new XLinkRemoveDeviceTask(this);
        }
    }
}
