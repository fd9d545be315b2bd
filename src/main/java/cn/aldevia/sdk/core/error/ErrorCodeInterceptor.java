/*
 * Contract for a pluggable source that says whether it knows an error code and supplies that
 * code's name and description.
 */
package cn.aldevia.sdk.core.error;

import cn.aldevia.sdk.core.XLinkInterceptor;

public interface ErrorCodeInterceptor extends XLinkInterceptor {

    boolean containsErrorCode(int code);

    XLinkErrorDesc getErrorDesc(int code);
}
