package cn.aldevia.sdk.common.http;

/**
 * Turns the body text of a successful response into the runnable's result type.
 */
public interface HttpConvertable<T> {
    T onResponseConvert(HttpRunnable<T> httpRun, HttpResponse<T> response, String result);
}
