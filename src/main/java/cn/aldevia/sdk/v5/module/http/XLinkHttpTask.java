package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.sdk.common.http.HttpCallback;
import cn.aldevia.sdk.common.http.HttpException;
import cn.aldevia.sdk.common.http.HttpRequest;
import cn.aldevia.sdk.common.http.HttpResponse;
import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.task.Task;

/**
 * A task made of one REST request: execute sends it, a body goes to onResponse, a failure ends the
 * task with the request's error. Cancelling the task cancels the request.
 */
abstract class XLinkHttpTask<T, R> extends Task<T> {

    private volatile HttpRunnable<R> mRunnable;

    protected XLinkHttpTask(Builder builder) {
        super(builder);
    }

    /**
     * The request to send; null means the task has already given its outcome (e.g. an error).
     */
    protected abstract HttpRunnable<R> createRequest();

    /**
     * Turns the response body into the task's outcome.
     */
    protected abstract void onResponse(R body);

    @Override
    public void execute() throws Exception {
        HttpRunnable<R> runnable = createRequest();
        if (runnable == null) {
            return;
        }
        mRunnable = runnable;
        runnable.enqueue(new HttpCallback<R>() {
            @Override
            public void onSuccess(HttpRunnable<R> r, HttpResponse<R> response) {
                R body = response.getBody();
                if (body == null) {
                    setError(new HttpException("empty response, http code " + response.getCode()));
                    return;
                }
                try {
                    onResponse(body);
                } catch (RuntimeException e) {
                    setError(e);
                }
            }

            @Override
            public void onError(HttpRunnable<R> r, HttpResponse<R> response, Throwable t) {
                setError(t != null ? t : new HttpException("request failed, http code " + response.getCode()));
            }

            @Override
            public void onCancel(HttpRunnable<R> r, HttpRequest request) {
            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();
        HttpRunnable<R> runnable = mRunnable;
        if (runnable != null) {
            runnable.cancel();
        }
    }
}
