/*
 * Asks the cloud, through XLinkHttpProxy, for the subscribed devices of the user whose uid
 * XLinkUserManager holds. It completes with the response body unchanged.
 */
package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.manager.XLinkHttpProxy;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;

/**
 * Reads the list of devices the signed-in user subscribes to, as the cloud has it.
 */
public class XLinkGetDeviceListTask extends XLinkHttpTask<DeviceApi.SubscribeDevicesResponse, DeviceApi.SubscribeDevicesResponse> {

    private XLinkGetDeviceListTask(Builder builder) {
        super(builder);
    }

    /**
     * The uid is read each time a request is created, not when the task is built.
     */
    @Override
    protected HttpRunnable<DeviceApi.SubscribeDevicesResponse> createRequest() {
        // version 0 asks for the whole list
        return XLinkHttpProxy.getInstance().getSubseribedDevices(XLinkUserManager.getInstance().getUid(), 0);
    }

    @Override
    protected void onResponse(DeviceApi.SubscribeDevicesResponse body) {
        // The body is the task's result as is; no filtering or caching happens here.
        setResult(body);
    }

    @Override
    public String getTaskName() {
        return "XLinkGetDeviceListTask";
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Sets no timeout of its own, unlike the data point task builders, so only what the caller
     * sets on the base builder applies.
     */
    public static class Builder extends Task.Builder<XLinkGetDeviceListTask, Builder, DeviceApi.SubscribeDevicesResponse> {
        private Builder() {
        }

        @Override
        public XLinkGetDeviceListTask build() {
            return new XLinkGetDeviceListTask(this);
        }
    }
}
