/*
 * Extends the base config with gateway event and passthrough listeners. These live on the gateway
 * builder and are read by casting the shared builder back to that type.
 */
package cn.aldevia.sdk.v5.module.main;

import cn.aldevia.sdk.v5.listener.XLinkGatewayEventListener;
import cn.aldevia.sdk.v5.listener.XLinkPassthroughListener;

public class XLinkGatewayConfig extends XLinkConfig {
    protected XLinkGatewayConfig(Builder builder) {
        super(builder);
    }

    public XLinkGatewayEventListener getGatewayEventListener() {
        // Throws ClassCastException if updateConfig has swapped in a builder of another type, such
        // as a core XLinkConfig.Builder.
        return ((Builder)mBuilder).mGatewayEventListener;
    }

    public XLinkPassthroughListener getPassThroughListener() {
        return ((Builder)mBuilder).mPassthroughListener;
    }

    public static class Builder extends BaseBuilder<Builder, XLinkGatewayConfig> {
        private XLinkGatewayEventListener mGatewayEventListener;
        private XLinkPassthroughListener mPassthroughListener;

        public Builder() {
            // Gateway builders get the gateway provider, which layers gateway interceptors on top
            // of the core ones.
            super(new XLinkGatewayInterceptorProvider());
        }

        public Builder setGatewayEventListener(XLinkGatewayEventListener listener) {
            this.mGatewayEventListener = listener;
            return this;
        }

        public Builder setPassthroughListener(XLinkPassthroughListener listener) {
            this.mPassthroughListener = listener;
            return this;
        }
        
        @Override
        public XLinkGatewayConfig build() {
            return new XLinkGatewayConfig(this);
        }
    }
}
