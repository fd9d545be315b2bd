/*
 * Adds a target sub-device to the send-policy builder, so subclasses send to the gateway about
 * that sub-device.
 */
package cn.aldevia.sdk.v5.module;

import cn.aldevia.sdk.v5.model.XDevice;

/**
 * A send-policy task addressed to a gateway (setXDevice) about one of its sub-devices
 * (setTargetDevice).
 */
public abstract class XLinkGatewaySendPolicyTask<T> extends XLinkSendPolicyTask<T> {

    public XLinkGatewaySendPolicyTask(Builder builder) {
        super(builder);
    }

    public abstract static class Builder<T extends XLinkGatewaySendPolicyTask<V>, B extends XLinkGatewaySendPolicyTask.Builder, V>
            extends XLinkSendPolicyTask.Builder<T, B, V> {
        private XDevice targetDevice;

        protected Builder() {
        }

        /**
         * The cast back to B keeps chained setter calls typed as the concrete builder; it is
         * unchecked because B is bounded only by the raw builder type.
         */
        @SuppressWarnings("unchecked")
        public B setTargetDevice(XDevice targetDevice) {
            this.targetDevice = targetDevice;
            return (B) this;
        }

        public XDevice getTargetDevice() {
            return targetDevice;
        }
    }
}
