/*
 * Wraps XLinkGatewayDeviceManager.getSubDevicesLocal as a Task. execute starts the request and
 * returns at once, and the task completes later when the manager's callback sets either the result
 * list or the error. The gateway comes only from the Builder, through setCoreDevice.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.java.inner.XLinkGatewayDeviceManager;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;

import java.util.List;

/**
 * Asks a gateway for its sub devices over its local session; the result is the list, which XLinkGatewayDeviceManager also keeps.
 */
public class XLinkGatewayLocalGetDeviceListTask extends Task<List<XLinkCoreDevice>> {

    /**
     * Set once at build time; execute passes it to the manager as given, null included.
     */
    private final XLinkCoreDevice mGateway;

    private XLinkGatewayLocalGetDeviceListTask(Builder builder) {
        super(builder);
        mGateway = builder.gateway;
    }

    @Override
    public void execute() throws Exception {
        XLinkGatewayDeviceManager.getInstance().getSubDevicesLocal(mGateway, new XLinkCoreSDK.Callback<List<XLinkCoreDevice>>() {
            @Override
            public void onSuccess(List<XLinkCoreDevice> data) {
                // The result is the list the manager passes, unchanged.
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

    public static final class Builder extends Task.Builder<XLinkGatewayLocalGetDeviceListTask, Builder, List<XLinkCoreDevice>> {
        private XLinkCoreDevice gateway;

        /**
         * Private, so newBuilder is the only way to get a builder.
         */
        private Builder() {
        }

        public Builder setCoreDevice(XLinkCoreDevice gateway) {
            this.gateway = gateway;
            return this;
        }

        @Override
        public XLinkGatewayLocalGetDeviceListTask build() {
            return new XLinkGatewayLocalGetDeviceListTask(this);
        }
    }
}
