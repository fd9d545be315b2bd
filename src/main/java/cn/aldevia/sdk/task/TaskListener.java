package cn.aldevia.sdk.task;

/**
 * Told of a task's start, of each retry (with the result of the run that led to it, null after an
 * error), and of its end: exactly one onComplete or onError per task. Calls come on the thread
 * that moved the task on, not on the UI thread.
 */
public abstract class TaskListener<T> {

    public abstract void onStart(Task<T> task);

    public abstract void onRetry(Task<T> task, T result);

    public abstract void onComplete(Task<T> task, T result);

    public abstract void onError(Task<T> task, Throwable error);
}
