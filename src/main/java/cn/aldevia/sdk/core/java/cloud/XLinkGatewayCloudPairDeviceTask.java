/*
 * Wraps one cloud pairing of a sub device as a Task: execute passes the gateway and target to
 * XLinkGatewayDeviceManager.pairSubDeviceCloud and maps its callback onto setResult or setError.
 * Instances come only from newBuilder, whose two setters fill the gateway and target.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.java.inner.XLinkGatewayDeviceManager;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;

/**
 * Has a gateway pair the target sub device, over the gateway's cloud session; the result is the target.
 */
public class XLinkGatewayCloudPairDeviceTask extends Task<XLinkCoreDevice> {

    private final XLinkCoreDevice mGateway;
    /**
     * Both fields are set once from the builder; unset ones stay null and are passed on unchecked.
     */
    private final XLinkCoreDevice mTarget;

    private XLinkGatewayCloudPairDeviceTask(Builder builder) {
        super(builder);
        mGateway = builder.gateway;
        mTarget = builder.target;
    }

    @Override
    public void execute() throws Exception {
        // execute itself sets no result; the Task finishes only when the manager invokes this
        // callback with the device or the exception.
        XLinkGatewayDeviceManager.getInstance().pairSubDeviceCloud(mGateway, mTarget, new XLinkCoreSDK.Callback<XLinkCoreDevice>() {
            @Override
            public void onSuccess(XLinkCoreDevice data) {
                setResult(data);
            }

            @Override
            public void onFail(XLinkCoreException exception) {
                setError(exception);
            }
        });
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends Task.Builder<XLinkGatewayCloudPairDeviceTask, Builder, XLinkCoreDevice> {
        private XLinkCoreDevice gateway;
        private XLinkCoreDevice target;

        private Builder() {
        }

        public Builder setCoreDevice(XLinkCoreDevice gateway) {
            this.gateway = gateway;
            return this;
        }

        public Builder setTargetDevice(XLinkCoreDevice target) {
            this.target = target;
            return this;
        }

        @Override
        public XLinkGatewayCloudPairDeviceTask build() {
            return new XLinkGatewayCloudPairDeviceTask(this);
        }
    }
}
