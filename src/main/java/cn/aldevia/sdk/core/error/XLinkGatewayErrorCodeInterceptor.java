/*
 * Keeps a fixed static table of gateway error codes with names and descriptions; containsErrorCode
 * is true exactly when getErrorDesc returns non-null.
 */
package cn.aldevia.sdk.core.error;

import java.util.HashMap;
import java.util.Map;

/**
 * Error codes only the gateway paths produce: answers of a gateway about its sub devices.
 */
public class XLinkGatewayErrorCodeInterceptor implements ErrorCodeInterceptor {

    private static final Map<Integer, XLinkErrorDesc> DESCS = new HashMap<>();

    static {
        DESCS.put(400311, new XLinkErrorDesc("ERROR_GATEWAY_RESULT", "网关返回失败"));
        DESCS.put(400312, new XLinkErrorDesc("ERROR_GATEWAY_SUB_DEVICE_NOT_FOUND", "网关下不存在该子设备"));
        DESCS.put(400316, new XLinkErrorDesc("ERROR_GATEWAY_EMPTY_RESULT", "网关返回结果为空"));
    }

    @Override
    public boolean containsErrorCode(int code) {
        return DESCS.containsKey(code);
    }

    @Override
    public XLinkErrorDesc getErrorDesc(int code) {
        // Unlisted codes, including 400313 to 400315 between the entries, give null.
        return DESCS.get(code);
    }
}
