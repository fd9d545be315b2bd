/*
 * Maps core error codes to a name and a description through a static table filled once at class
 * load, and also accepts every code whose type is the API type. containsErrorCode and getErrorDesc
 * agree: a code is known exactly when getErrorDesc returns non-null, with the table checked before
 * the API fallback.
 */
package cn.aldevia.sdk.core.error;

import java.util.HashMap;
import java.util.Map;

/**
 * Error codes of the core: type * 100000 + category * 100 + result (see XLinkErrorCodeHelper).
 * Codes of the RESTful API (type 10 and above) are passed through as they come, so wrapping an
 * API error keeps its code.
 */
public class XLinkCoreErrorCodeInterceptor implements ErrorCodeInterceptor {

    /**
     * Keyed by the full code; filled only by the static block below and only read afterwards.
     */
    private static final Map<Integer, XLinkErrorDesc> DESCS = new HashMap<>();

    /**
     * One shared description for every API code missing from the table, so distinct server codes
     * read the same here while their numbers stay intact.
     */
    private static final XLinkErrorDesc API_ERROR_DESC = new XLinkErrorDesc("ERROR_API", "服务器返回错误");

    /**
     * Uses put, so listing a code twice keeps the later entry.
     */
    private static void add(int code, String name, String desc) {
        DESCS.put(code, new XLinkErrorDesc(name, desc));
    }

    static {
        // local: the device refused the pairing or session data
        add(100901, "ERROR_LOCAL_SESSION_INVALID", "本地会话无效");
        add(100902, "ERROR_LOCAL_PAIRING_INVALID", "配对信息无效");
        add(100903, "ERROR_LOCAL_AUTH_FAIL", "本地认证失败");
        add(100904, "ERROR_LOCAL_PAIRING_REFUSED", "设备拒绝配对");
        // task
        add(300101, "ERROR_TASK_TIMEOUT", "任务超时");
        add(300102, "ERROR_TASK_CANCEL", "任务已取消");
        add(300103, "ERROR_TASK_DEPENDENCE_TIMEOUT", "依赖任务超时");
        // common
        add(400101, "ERROR_UNKNOWN", "未知错误");
        add(400102, "ERROR_HTTP", "网络请求失败");
        add(400103, "ERROR_EXCEPTION", "未处理的异常");
        add(400104, "ERROR_HTTP_TIMEOUT", "网络请求超时");
        add(400105, "ERROR_UNSUPPORTED", "不支持的操作");
        // MQTT connection
        add(400201, "ERROR_MQTT_INIT", "MQTT客户端创建失败");
        // By the layout in the class comment, 400202 splits into type 4, category 2 and result 2;
        // every MQTT entry here shares type 4 and category 2.
        add(400202, "ERROR_MQTT_CONNECT", "连接服务器失败");
        add(400203, "ERROR_MQTT_NOT_CONNECTED", "未连接服务器");
        add(400204, "ERROR_MQTT_AUTH", "服务器拒绝登录");
        add(400205, "ERROR_MQTT_SUBSCRIBE", "订阅失败");
        add(400206, "ERROR_MQTT_UNSUBSCRIBE", "取消订阅失败");
        add(400207, "ERROR_MQTT_CONNECTION_LOST", "与服务器的连接断开");
        add(400208, "ERROR_MQTT_PUBLISH", "消息发送失败");
        // device answers
        add(400301, "ERROR_DEVICE_RESULT", "设备返回失败");
        add(400302, "ERROR_DEVICE_NO_RESPONSE", "设备无响应");
        add(400303, "ERROR_DEVICE_BAD_RESPONSE", "设备返回数据无法解析");
        add(400304, "ERROR_PAIRING_NOT_FOUND", "配对信息不存在");
        add(400305, "ERROR_SESSION_AUTH_FAIL", "会话认证失败");
        // device state
        add(400401, "ERROR_DEVICE_NOT_CONNECTED", "设备未连接");
        add(400402, "ERROR_DEVICE_SESSION_NOT_OPENED", "设备会话未建立");
        add(400405, "ERROR_DEVICE_NOT_EXIST", "设备不存在");
        // arguments
        add(400601, "ERROR_ILLEGAL_ARGUMENT", "参数错误");
        add(400602, "ERROR_NULL_POINTER", "参数为空");
    }

    @Override
    public boolean containsErrorCode(int code) {
        return DESCS.containsKey(code) || isApiCode(code);
    }

    @Override
    public XLinkErrorDesc getErrorDesc(int code) {
        XLinkErrorDesc desc = DESCS.get(code);
        // Table first, so a listed code keeps its own name; otherwise an API-type code gets
        // API_ERROR_DESC, and any other code yields null.
        if (desc == null && isApiCode(code)) {
            desc = API_ERROR_DESC;
        }
        return desc;
    }

    private static boolean isApiCode(int code) {
        // The type comes from XLinkErrorCodeHelper; codes of type TYPE_API are accepted without a
        // table entry.
        return XLinkErrorCodeHelper.getErrorTypeFromCode(code) == XLinkErrorCodeHelper.TYPE_API;
    }
}
