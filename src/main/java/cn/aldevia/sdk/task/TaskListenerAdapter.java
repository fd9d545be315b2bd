package cn.aldevia.sdk.task;

/**
 * A {@link TaskListener} that ignores every call; override the ones needed.
 */
public class TaskListenerAdapter<T> extends TaskListener<T> {

    @Override
    public void onStart(Task<T> task) {
    }

    @Override
    public void onRetry(Task<T> task, T result) {
    }

    @Override
    public void onComplete(Task<T> task, T result) {
    }

    @Override
    public void onError(Task<T> task, Throwable error) {
    }
}
