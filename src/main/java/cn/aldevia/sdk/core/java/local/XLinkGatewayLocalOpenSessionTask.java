/*
 * Opens a sub device's local session in two steps. First it records the target as a sub device of
 * the gateway in XLinkGatewayDeviceManager. Then it asks LocalMQTTClientManager to open the
 * target's session, giving the gateway's tag. The task completes when that callback returns the
 * session result or an error.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.java.inner.XLinkGatewayDeviceManager;
import cn.aldevia.sdk.core.java.mqtt.LocalMQTTClientManager;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreOpenLocalSessionResult;
import cn.aldevia.sdk.task.Task;

/**
 * Opens the local session of a sub device through its gateway's LAN connection, with the gateway's pairing.
 */
public class XLinkGatewayLocalOpenSessionTask extends Task<XLinkCoreOpenLocalSessionResult> {

    private final XLinkCoreDevice mGateway;
    private final XLinkCoreDevice mTarget;

    private XLinkGatewayLocalOpenSessionTask(Builder builder) {
        super(builder);
        mGateway = builder.gateway;
        mTarget = builder.target;
    }

    @Override
    public void execute() throws Exception {
        // Both devices are needed for their tags below; a missing one fails the task at once,
        // before either manager is touched.
        if (mGateway == null || mTarget == null) {
            setError(new XLinkCoreException("gateway or sub device is null", 400405));
            return;
        }
        // Done before the session opens, because the gateway session interceptor skips its
        // sub-device list query only for devices the manager types as sub devices.
        XLinkGatewayDeviceManager.getInstance().putSubDevice(mGateway.getDeviceTag(), mTarget.getDeviceTag());
        // The gateway's tag goes alongside the target; the session result reaches the task
        // unchanged.
        LocalMQTTClientManager.getInstance().openSession(mTarget, mGateway.getDeviceTag(), new XLinkCoreSDK.Callback<XLinkCoreOpenLocalSessionResult>() {
            @Override
            public void onSuccess(XLinkCoreOpenLocalSessionResult data) {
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

    public static final class Builder extends Task.Builder<XLinkGatewayLocalOpenSessionTask, Builder, XLinkCoreOpenLocalSessionResult> {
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
        public XLinkGatewayLocalOpenSessionTask build() {
            return new XLinkGatewayLocalOpenSessionTask(this);
        }
    }
}
