package cn.aldevia.sdk.core;

/**
 * Marker of the pluggable parts of the SDK (protocol, error codes, device management, data and
 * session handling) that an InterceptorProvider hands out.
 */
public interface XLinkInterceptor {
}
