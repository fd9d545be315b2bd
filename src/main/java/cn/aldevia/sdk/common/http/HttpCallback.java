package cn.aldevia.sdk.common.http;

/**
 * Outcome of an enqueued {@link HttpRunnable}: exactly one of the three is called.
 */
public interface HttpCallback<T> {

    void onSuccess(HttpRunnable<T> httpRun, HttpResponse<T> response);

    void onError(HttpRunnable<T> httpRun, HttpResponse<T> response, Throwable throwable);

    void onCancel(HttpRunnable<T> httpRun, HttpRequest request);
}
