package cn.aldevia.sdk.task;

/**
 * Told of a task's start, of each retry (with the result of the run that led to it, null after an
 * error), and of its end: exactly one onComplete or onError per task. Calls come through the
 * task's listener executor when it has one (XLinkSDK.startTask gives the app's listeners the main
 * thread), else on the thread that moved the task on.
 */
public abstract class TaskListener<T> {

    public abstract void onStart(Task<T> task);

    public abstract void onRetry(Task<T> task, T result);

    public abstract void onComplete(Task<T> task, T result);

    public abstract void onError(Task<T> task, Throwable error);
}
