package cn.aldevia.sdk.core.java.inner;

/**
 * A sub device is reached through its gateway's LAN client; any other device is its own client.
 */
public class XLinkGatewayDeviceClientInterceptor implements DeviceClientInterceptor {

    @Override
    public String getClientDevTag(String devTag) {
        String gatewayTag = XLinkGatewayDeviceManager.getInstance().getGatewayDevTag(devTag);
        return gatewayTag != null ? gatewayTag : devTag;
    }
}
