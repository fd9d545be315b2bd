/*
 * Turns errors into integer codes and looks up each code's name and description through registered
 * interceptors. A code packs three decimal fields as type * 100000 + category * 100 + result,
 * which generateErrorCode builds and the getErrorType/getResultCode methods split apart.
 * Interceptors must be registered before lookups; with none registered, every description lookup
 * returns the shared unknown description. getErrorCodeFromException maps exception classes to
 * fixed codes or reads the code carried by the exception, and wrapXLinkCoreException uses that
 * mapping to wrap any throwable as an XLinkCoreException.
 */
package cn.aldevia.sdk.core.error;

import cn.aldevia.restful.XLinkRestfulError;
import cn.aldevia.sdk.common.http.HttpCancelException;
import cn.aldevia.sdk.common.http.HttpException;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.task.exception.CancellationException;
import cn.aldevia.sdk.task.exception.DependenceTimeoutException;
import cn.aldevia.sdk.task.exception.TimeoutException;

import java.net.SocketTimeoutException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * 错误码帮助类
 */
@SuppressWarnings("WeakerAccess")
public class XLinkErrorCodeHelper {

    // 错误码
    /**
     * 本地查表等
     */
    public static final int TYPE_LOCAL = 1;
    /**
     * 来自云端的错误
     */
    public static final int TYPE_CLOUD = 2;
    /**
     * 来自本地sdk的任务错误
     */
    public static final int TYPE_TASK = 3;
    /**
     * 公共错误码类型
     */
    public static final int TYPE_COMMON = 4;
    /**
     * 工厂类型
     */
    public static final int TYPE_FACTORY = 5;
    /**
     * RESTful API返回错误
     */
    public static final int TYPE_API = 10;

    // 成功的结果
    public static final int RESULT_CODE_SUCCESS = 0;

    /**
     * Copy-on-write keeps iteration safe while other threads register or unregister, and it keeps
     * insertion order, so earlier-registered interceptors are asked first.
     */
    private static final Set<ErrorCodeInterceptor> interceptors = new CopyOnWriteArraySet<>();

    private static final XLinkErrorDesc unknownErrorDesc = new XLinkErrorDesc("ERROR_UNKNOWN", "未知错误");

    /**
     * The same instance is handed out for every null passed to wrapXLinkCoreException.
     */
    private static final XLinkCoreException unknownErrorException = new XLinkCoreException("ERROR_UNKNOW", 400101);

    public static void registerErrorCodeInterceptor(ErrorCodeInterceptor interceptor) {
        // Null and already-registered interceptors are ignored, so each interceptor is asked at
        // most once per lookup.
        if (interceptor != null && !interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    public static void unregisterErrorCodeInterceptor(ErrorCodeInterceptor interceptor) {
        if (interceptor != null && interceptors.contains(interceptor)) {
            interceptors.remove(interceptor);
        }
    }

    /**
     * Returns true as soon as any interceptor claims the code, and false when none do or none are
     * registered.
     */
    public static boolean containsErrorCode(int code) {
        for (ErrorCodeInterceptor interceptor : interceptors) {
            if (interceptor.containsErrorCode(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据错误码code获取错误描述
     *
     * @param code 错误码
     * @return 错误描述
     */
    public static XLinkErrorDesc getErrorCodeDesc(int code) {
        // The first interceptor to return a non-null description wins; later ones are not asked.
        XLinkErrorDesc xLinkErrorDesc = null;
        for (ErrorCodeInterceptor interceptor : interceptors) {
            xLinkErrorDesc = interceptor.getErrorDesc(code);
            if (xLinkErrorDesc != null) {
                break;
            }
        }
        if (xLinkErrorDesc == null) {
            xLinkErrorDesc = unknownErrorDesc;
        }
        return xLinkErrorDesc;
    }

    /**
     * 根据错误码code获取错误名称
     *
     * @param code 错误码
     * @return 错误名称
     */
    public static String getErrorCodeName(int code) {
        return getErrorCodeDesc(code).mErrorName;
    }

    /**
     * 根据错误码code获取错误描述
     *
     * @param code 错误码
     * @return 错误描述
     */
    public static String getErrorCodeDescStr(int code) {
        return getErrorCodeDesc(code).mErrorDesc;
    }

    /**
     * 从code中获取错误类型
     *
     * @param code 错误码
     * @return 错误类型，大于等于{@link #TYPE_API}时为{@link #TYPE_API}
     */
    public static int getErrorTypeFromCode(int code) {
        // Integer division drops the category and result digits, e.g. 300102 / 100000 = 3, while
        // 1200005 gives 12, which is clamped to TYPE_API.
        int errorType = code / 100000;
        if (errorType >= TYPE_API) {
            errorType = TYPE_API;
        }
        return errorType;
    }

    /**
     * 从code中获取结果码
     *
     * @param code 错误码
     * @return 结果
     */
    public static int getResultCodeFromCode(int code) {
        // Keeps only the last two digits, e.g. 300102 gives 2; the category digits in between are
        // discarded.
        return code % 100;
    }

    /**
     * 根据异常获取错误码
     */
    public static int getErrorCodeFromException(Throwable throwable) {
        // Branches are tested in order and the first match wins, so a subclass of an
        // earlier-listed type gets that earlier code.
        if (throwable == null) {
            return 400101;
        } else if (throwable instanceof TimeoutException) {
            return 300101;
        } else if (throwable instanceof DependenceTimeoutException) {
            return 300103;
        } else if (throwable instanceof CancellationException) {
            return 300102;
        } else if (throwable instanceof HttpCancelException) {
            return 300102;
        } else if (throwable instanceof SocketTimeoutException) {
            return 400104;
        } else if (throwable instanceof IllegalArgumentException) {
            return 400601;
        } else if (throwable instanceof NullPointerException) {
            return 400602;
        } else if (throwable instanceof XLinkCoreException) {
            return ((XLinkCoreException) throwable).getErrorCode();
        } else if (throwable instanceof XLinkRestfulError.ErrorWrapper.Error) {
            return ((XLinkRestfulError.ErrorWrapper.Error) throwable).code;
        } else if(throwable instanceof HttpException){
            // An HttpException defaults to 400102 and keeps it unless a more specific code is
            // found.
            int errorCode = 400102;
            // With a cause present, only a SocketTimeoutException cause changes the code, and the
            // message body is not parsed.
            if (throwable.getCause() != null) {
                if (throwable instanceof HttpException && throwable.getCause() instanceof SocketTimeoutException) {
					errorCode = 400104;// 接口超时
				}
            } else {
                // Without a cause, the message is read as JSON of the form {"error":{"code":n}},
                // and n is returned; any parse failure is swallowed and the default stays.
                String errorMessage = throwable.getMessage();
                try {
                    JSONObject errorObject = new JSONObject(errorMessage);
                    if (errorObject != null && errorObject.has("error")) {
                        JSONObject subObject = errorObject.getJSONObject("error");
                        if (subObject != null) {
                            if (subObject.has("code")) {
                                errorCode = subObject.getInt("code");
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            return errorCode;
        }
        // Any throwable not matched above falls through to this code.
        return 400103;
    }

    /**
     * An existing XLinkCoreException is returned unchanged rather than wrapped again.
     */
    public static XLinkCoreException wrapXLinkCoreException(Throwable throwable) {
        if (throwable == null) {
            return unknownErrorException;
        } else if (throwable instanceof XLinkCoreException) {
            return (XLinkCoreException) throwable;
        } else {
            int errorCode = getErrorCodeFromException(throwable);
            // Builds a new exception with no name, the code mapped from the throwable, and the
            // original throwable passed along.
            return new XLinkCoreException(null, errorCode, throwable);
        }
    }

    /**
     * Example: type 3, category 1, result 2 gives 300102. The fields decode back only if category
     * is within 0..999 and result within 0..99; otherwise they spill into higher digits.
     */
    public static int generateErrorCode(int type, short category, short result) {
        return type * 100000 + category * 100 + result;
    }

}
