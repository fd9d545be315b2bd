package cn.aldevia.sdk.v5.listener;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListener;

/**
 * A task listener without the task: start, result, or the error as an XLinkCoreException.
 * Retries are not reported. Given to a task started by XLinkSDK.startTask, it hears on the main
 * thread.
 */
public abstract class XLinkTaskListener<T> extends TaskListener<T> {

    public abstract void onStart();

    public abstract void onComplete(T result);

    public abstract void onError(XLinkCoreException e);

    @Override
    public void onStart(Task<T> task) {
        onStart();
    }

    @Override
    public void onRetry(Task<T> task, T result) {
    }

    @Override
    public void onComplete(Task<T> task, T result) {
        onComplete(result);
    }

    @Override
    public void onError(Task<T> task, Throwable error) {
        onError(XLinkErrorCodeHelper.wrapXLinkCoreException(error));
    }
}
