package cn.aldevia.sdk.common.http;

/**
 * One HTTP request, run once: either execute it on the calling thread or enqueue it with a
 * callback.
 */
public interface HttpRunnable<T> {

    HttpRequest getRequest();

    /** Runs the request on the calling thread; failures are stored on the response. */
    HttpResponse<T> execute();

    void enqueue(HttpCallback<T> callback);

    HttpCallback<T> getCallback();

    HttpRunnable<T> setResponseConverter(HttpConvertable<T> converter);

    void cancel();

    boolean isCanceled();

    boolean isExecuted();
}
