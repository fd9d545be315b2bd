package cn.aldevia.sdk.core.java.inner;

/**
 * Every device is its own LAN client.
 */
public class XLinkCoreDeviceClientInterceptor implements DeviceClientInterceptor {

    @Override
    public String getClientDevTag(String devTag) {
        return devTag;
    }
}
