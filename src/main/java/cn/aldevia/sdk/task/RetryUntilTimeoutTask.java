package cn.aldevia.sdk.task;

import cn.aldevia.sdk.task.exception.CancellationException;

/**
 * A task that runs {@link #execute()} again after each run, result or error, while
 * {@link #onRetry} allows it: by default as long as the total timeout leaves room for another
 * run after the retry interval. Without a total timeout it runs once. A subclass stops the retries
 * earlier by returning false from onRetry, e.g. once it has a result. When the total timeout
 * passes, the task completes with the latest result of a run, or fails with a TimeoutException.
 */
public abstract class RetryUntilTimeoutTask<T> extends Task<T> {

    protected RetryUntilTimeoutTask(Builder builder) {
        super(builder);
    }

    /**
     * Decides whether the run that ended with result is followed by another one; false stops the
     * task with that result.
     */
    public boolean onRetry(Result<T> result) {
        if (getTotalTimeout() <= 0 || result.error instanceof CancellationException) {
            return false;
        }
        return getElapsedTime() + getRetryInterval() < getTotalTimeout();
    }

    @Override
    void onRunEnd(Result<T> r) {
        if (onRetry(r)) {
            retry(r);
        } else {
            super.onRunEnd(r);
        }
    }

    public abstract static class Builder<T extends RetryUntilTimeoutTask<V>, B extends RetryUntilTimeoutTask.Builder, V>
            extends Task.Builder<T, B, V> {
    }
}
