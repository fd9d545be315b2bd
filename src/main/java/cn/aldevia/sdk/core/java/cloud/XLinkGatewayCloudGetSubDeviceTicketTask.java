/*
 * Wraps one cloud request for sub-device pairing tickets as a Task: execute passes the gateway and
 * target list to XLinkGatewayDeviceManager.getSubDeviceTicketsCloud and maps its callback onto
 * setResult or setError. Instances come only from newBuilder, whose two setters fill the gateway
 * and targets.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.java.inner.XLinkGatewayDeviceManager;
import cn.aldevia.sdk.core.java.model.gateway.SubDeviceTicketInfo;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;

import java.util.List;

/**
 * Asks a gateway over its cloud session for pairing tickets of the target sub devices.
 */
public class XLinkGatewayCloudGetSubDeviceTicketTask extends Task<List<SubDeviceTicketInfo>> {

    private final XLinkCoreDevice mGateway;
    /**
     * Wildcard type, so lists of any XLinkCoreDevice subtype are accepted; the builder's list
     * reference is kept, not copied, so later changes to that list are seen here.
     */
    private final List<? extends XLinkCoreDevice> mTargets;

    private XLinkGatewayCloudGetSubDeviceTicketTask(Builder builder) {
        super(builder);
        mGateway = builder.gateway;
        mTargets = builder.targets;
    }

    @Override
    public void execute() throws Exception {
        // execute itself sets no result; the Task finishes only when the manager invokes this
        // callback.
        XLinkGatewayDeviceManager.getInstance().getSubDeviceTicketsCloud(mGateway, mTargets, new XLinkCoreSDK.Callback<List<SubDeviceTicketInfo>>() {
            @Override
            public void onSuccess(List<SubDeviceTicketInfo> data) {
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

    public static final class Builder extends Task.Builder<XLinkGatewayCloudGetSubDeviceTicketTask, Builder, List<SubDeviceTicketInfo>> {
        private XLinkCoreDevice gateway;
        private List<? extends XLinkCoreDevice> targets;

        private Builder() {
        }

        public Builder setCoreDevice(XLinkCoreDevice gateway) {
            this.gateway = gateway;
            return this;
        }

        /**
         * Leaving targets unset passes null on to the manager unchecked.
         */
        public Builder setTargetDevices(List<? extends XLinkCoreDevice> targets) {
            this.targets = targets;
            return this;
        }

        @Override
        public XLinkGatewayCloudGetSubDeviceTicketTask build() {
            return new XLinkGatewayCloudGetSubDeviceTicketTask(this);
        }
    }
}
