/*
 * Wraps XLinkGatewayDeviceManager.pairSubDeviceLocal as a Task. execute passes the gateway and the
 * target to the manager and returns at once, and the task finishes when the callback gives the
 * paired device or an error. The two devices come only from the Builder.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.java.inner.XLinkGatewayDeviceManager;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;

/**
 * Has a gateway pair the target sub device, over the gateway's local session; the result is the target.
 */
public class XLinkGatewayLocalPairDeviceTask extends Task<XLinkCoreDevice> {

    private final XLinkCoreDevice mGateway;
    private final XLinkCoreDevice mTarget;

    private XLinkGatewayLocalPairDeviceTask(Builder builder) {
        super(builder);
        mGateway = builder.gateway;
        mTarget = builder.target;
    }

    @Override
    public void execute() throws Exception {
        // The devices go to the manager exactly as they were set on the builder, null included.
        XLinkGatewayDeviceManager.getInstance().pairSubDeviceLocal(mGateway, mTarget, new XLinkCoreSDK.Callback<XLinkCoreDevice>() {
            @Override
            public void onSuccess(XLinkCoreDevice data) {
                // The result is the device object the manager reports, which need not be the same
                // instance as mTarget.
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

    public static final class Builder extends Task.Builder<XLinkGatewayLocalPairDeviceTask, Builder, XLinkCoreDevice> {
        private XLinkCoreDevice gateway;
        private XLinkCoreDevice target;

        /**
         * Private; instances come only from newBuilder.
         */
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
        public XLinkGatewayLocalPairDeviceTask build() {
            return new XLinkGatewayLocalPairDeviceTask(this);
        }
    }
}
