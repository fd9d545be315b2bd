/*
 * Gateway variant of the core interceptor that reuses the inherited eleven session topics. It
 * returns null instead of a collection or map when devTag is empty. It reports its own topic count
 * of 15, and its version string joins the gateway and core versions with a slash.
 */
package cn.aldevia.sdk.core.protocol;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.v5.util.XLinkGatewayDeviceHelper;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.Map;

public class XLinkGatewayProtocolInterceptor extends XLinkCoreProtocolInterceptor {

    @Override
    public Collection<String> getPresubscribedSessionTopics(@NotNull String devTag, @NotNull String sessionId) {
        // An empty devTag gives null rather than an empty collection, despite @NotNull, so callers
        // must check for null.
        if (StringUtil.isEmpty(devTag)) {
            return null;
        }

        XLinkGatewayDeviceHelper.getDeviceTypeByDevTag(devTag);
        return super.getPresubscribedSessionTopics(devTag, sessionId);
    }

    @Override
    public Map<Integer, String> getPresubscribedSessionTopicsWithTopicId(@NotNull String devTag, @NotNull String sessionId) {
        // Same null result for an empty devTag as the list variant above.
        if (StringUtil.isEmpty(devTag)) {
            return null;
        }

        XLinkGatewayDeviceHelper.getDeviceTypeByDevTag(devTag);
        return super.getPresubscribedSessionTopicsWithTopicId(devTag, sessionId);
    }

    @Override
    public int getTopicCountForSessionSubscribed(@NotNull String devTag) {
        return 15;
    }

    @Override
    public byte getProtocolVersion() {
        return 6;
    }

    @Override
    public boolean isSupportedProtocolVersion(byte protocolVersion) {
        return protocolVersion == 6 || protocolVersion == 5;
    }

    @NotNull
    @Override
    public String getSDKVersion() {
        // The gateway version comes first, then the core SDK string that
        // XLinkCoreProtocolInterceptor reports.
        return "GFULL.6.0.0.21/JFULL.6.0.8.20";
    }
}
