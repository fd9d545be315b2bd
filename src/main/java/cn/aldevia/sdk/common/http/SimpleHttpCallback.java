/*
 * Adapts HttpCallback into simpler hooks: each interface method unpacks what it needs and forwards
 * to a same-named overload with an empty body, so subclasses override only the outcomes they care
 * about.
 */
package cn.aldevia.sdk.common.http;

import org.jetbrains.annotations.NotNull;

/**
 * 简单的HTTP回调 <br/>
 */
@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public abstract class SimpleHttpCallback<T> implements HttpCallback<T> {

    @Override
    public void onSuccess(@NotNull HttpRunnable<T> httpRun, @NotNull HttpResponse<T> response) {
        onSuccess(response.getBody());
    }

    public void onSuccess(T result) {
    }

    @Override
    public void onError(@NotNull HttpRunnable<T> httpRun, @NotNull HttpResponse<T> response, Throwable throwable) {
        // The simple hook gets only the response code and the throwable; the response body is
        // dropped.
        onError(response.getCode(), throwable);
    }

    public void onError(int errorCode, Throwable throwable) {
    }

    @Override
    public void onCancel(@NotNull HttpRunnable<T> httpRun, HttpRequest request) {
        onCancel(httpRun);
    }

    public void onCancel(HttpRunnable<T> httpRun) {
    }
}
