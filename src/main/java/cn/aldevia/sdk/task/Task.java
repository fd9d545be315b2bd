package cn.aldevia.sdk.task;

import cn.aldevia.sdk.task.exception.CancellationException;
import cn.aldevia.sdk.task.exception.TimeoutException;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledFuture;

/**
 * A job of the SDK, run by a {@link TaskExecutor}. Rules:
 * <ul>
 * <li>start: the task goes RUNNING, {@link #onStart} runs (it tells the listener), then
 * {@link #execute()} runs. An exception thrown by execute counts as {@link #setError}.</li>
 * <li>a run ends with the first {@link #setResult} or {@link #setError}; later outcomes of the same
 * run are ignored. A plain task then stops; a {@link RetryUntilTimeoutTask} may run again.</li>
 * <li>timeout: a run that gives no outcome within the timeout ends with a
 * {@link TimeoutException}; when the total timeout passes the whole task stops, with the latest
 * result of a run if there is one (a retrying task), otherwise with a TimeoutException.</li>
 * <li>cancel: a task that has not stopped stops with a {@link CancellationException}.</li>
 * <li>stop: the task goes STOPPED (CANCELED after a cancel) and {@link #onStop} runs once; it
 * reports to the listener exactly once, onComplete or onError. Nothing moves a stopped task.</li>
 * <li>listener: its calls go through the listener executor when one is set
 * ({@link #setListenerExecutor}), in the order the task makes them; otherwise they run on the
 * thread that moved the task on.</li>
 * </ul>
 */
public abstract class Task<T> {

    public enum State {
        IDLE, RUNNING, STOPPED, CANCELED
    }

    /**
     * The outcome of a run or of the task: a result, or an error.
     */
    public static class Result<T> {
        public T result;
        public Throwable error;

        public Result() {
        }

        public Result(T result, Throwable error) {
            this.result = result;
            this.error = error;
        }
    }

    private final int mTimeout;
    private final int mTotalTimeout;
    private final int mRetryInterval;
    private final String mTag;
    private final TaskListener<T> mListener;
    private volatile Executor mListenerExecutor;

    private final Object mLock = new Object();
    private volatile State mState = State.IDLE;
    private TaskExecutor mExecutor;
    private long mStartTime;
    /** Number of the current run of execute(), from 1. */
    private int mRun;
    /** The current run has given its outcome (or the task waits to retry). */
    private boolean mRunEnded;
    /** The latest non-null result of a run, kept for a retrying task that reaches its total timeout. */
    private T mLastResult;
    private ScheduledFuture<?> mRunTimer;
    private ScheduledFuture<?> mTotalTimer;

    @SuppressWarnings("unchecked")
    protected Task(Builder builder) {
        mTimeout = builder.timeout;
        mTotalTimeout = builder.totalTimeout;
        mRetryInterval = builder.retryInterval;
        mTag = builder.tag;
        mListener = builder.listener;
    }

    /**
     * The work of one run. It may give its outcome here or later from any thread.
     */
    public abstract void execute() throws Exception;

    public String getTaskName() {
        return getClass().getSimpleName();
    }

    public String getTag() {
        return mTag;
    }

    public State getState() {
        return mState;
    }

    public TaskListener<T> getListener() {
        return mListener;
    }

    /**
     * Where the listener hears from this task, e.g. the app's main thread; null, the default,
     * means on the thread that moves the task on. Set it before the task starts.
     */
    public void setListenerExecutor(Executor executor) {
        mListenerExecutor = executor;
    }

    /**
     * Runs a call to a listener of this task through the listener executor, if one is set.
     */
    protected void tellListener(Runnable call) {
        Executor executor = mListenerExecutor;
        if (executor == null) {
            call.run();
        } else {
            executor.execute(call);
        }
    }

    /**
     * Called once as the task starts, before the first run. Tells the listener.
     */
    public void onStart(final Task<T> task) {
        final TaskListener<T> listener = mListener;
        if (listener == null) {
            return;
        }
        tellListener(new Runnable() {
            @Override
            public void run() {
                listener.onStart(task);
            }
        });
    }

    /**
     * Called once as the task stops. Tells the listener: onError when the result holds an error,
     * otherwise onComplete.
     */
    public void onStop(final Task<T> task, final Result<T> result) {
        final TaskListener<T> listener = mListener;
        if (listener == null) {
            return;
        }
        tellListener(new Runnable() {
            @Override
            public void run() {
                if (result.error != null) {
                    listener.onError(task, result.error);
                } else {
                    listener.onComplete(task, result.result);
                }
            }
        });
    }

    public void setResult(T result) {
        deliver(new Result<T>(result, null), 0);
    }

    public void setError(Throwable error) {
        deliver(new Result<T>(null, error), 0);
    }

    /**
     * Stops the task with a {@link CancellationException}, also one not started yet. Does nothing
     * once the task has stopped.
     */
    public void cancel() {
        stop(new Result<T>(null, new CancellationException("task " + getTaskName() + " canceled")), State.CANCELED);
    }

    /**
     * Moves an IDLE task to RUNNING and starts its total timer; false when the task was started or
     * stopped before. Called by the executor on the caller's thread, so the task counts as
     * running as soon as it is handed over.
     */
    boolean begin(TaskExecutor executor) {
        synchronized (mLock) {
            if (mState != State.IDLE) {
                return false;
            }
            mState = State.RUNNING;
            mExecutor = executor;
            mStartTime = System.currentTimeMillis();
            mRun = 1;
            mRunEnded = false;
            if (mTotalTimeout > 0) {
                mTotalTimer = executor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        onTotalTimeout();
                    }
                }, mTotalTimeout);
            }
        }
        return true;
    }

    /**
     * The start proper, on an executor thread: onStart, then the first run. An outcome given in
     * onStart ends run 1 before execute.
     */
    void proceed() {
        if (mState != State.RUNNING) {
            return;
        }
        onStart(this);
        runOnce(1);
    }

    private void runOnce(final int run) {
        synchronized (mLock) {
            if (mState != State.RUNNING || mRun != run || mRunEnded) {
                return;
            }
            if (mTimeout > 0) {
                mRunTimer = mExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        deliver(new Result<T>(null, new TimeoutException("task " + getTaskName() + " timeout")), run);
                    }
                }, mTimeout);
            }
        }
        try {
            execute();
        } catch (Throwable e) {
            setError(e);
        }
    }

    /**
     * Ends the current run with r; run 0 means whichever run is current.
     */
    private void deliver(Result<T> r, int run) {
        synchronized (mLock) {
            if (mState != State.RUNNING || mRunEnded || (run != 0 && run != mRun)) {
                return;
            }
            mRunEnded = true;
            cancelTimer(mRunTimer);
            mRunTimer = null;
            if (r.result != null) {
                mLastResult = r.result;
            }
        }
        onRunEnd(r);
    }

    /**
     * What follows the end of a run. A plain task stops with the run's outcome.
     */
    void onRunEnd(Result<T> r) {
        stop(r, State.STOPPED);
    }

    /**
     * Starts run number mRun + 1 after the retry interval and tells the listener now.
     */
    void retry(Result<T> r) {
        final int next;
        synchronized (mLock) {
            if (mState != State.RUNNING) {
                return;
            }
            // mRunEnded stays true until the next run begins, so late outcomes are ignored.
            next = ++mRun;
        }
        final TaskListener<T> listener = mListener;
        if (listener != null) {
            final T result = r.result;
            tellListener(new Runnable() {
                @Override
                public void run() {
                    listener.onRetry(Task.this, result);
                }
            });
        }
        synchronized (mLock) {
            if (mState != State.RUNNING) {
                return;
            }
            mExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (mLock) {
                        if (mState != State.RUNNING || mRun != next) {
                            return;
                        }
                        mRunEnded = false;
                    }
                    runOnce(next);
                }
            }, mRetryInterval);
        }
    }

    /**
     * The total timeout passed: the task stops with the latest result of a run if there is one,
     * otherwise with a {@link TimeoutException}.
     */
    private void onTotalTimeout() {
        T last;
        synchronized (mLock) {
            if (mState != State.RUNNING) {
                return;
            }
            last = mLastResult;
        }
        Result<T> r = last != null ? new Result<T>(last, null)
                : new Result<T>(null, new TimeoutException("task " + getTaskName() + " total timeout"));
        stop(r, State.STOPPED);
    }

    private void stop(Result<T> r, State end) {
        synchronized (mLock) {
            if (mState == State.STOPPED || mState == State.CANCELED) {
                return;
            }
            mState = end;
            cancelTimer(mRunTimer);
            cancelTimer(mTotalTimer);
            mRunTimer = null;
            mTotalTimer = null;
        }
        onStop(this, r);
    }

    private static void cancelTimer(ScheduledFuture<?> timer) {
        if (timer != null) {
            timer.cancel(false);
        }
    }

    int getTotalTimeout() {
        return mTotalTimeout;
    }

    int getRetryInterval() {
        return mRetryInterval;
    }

    long getElapsedTime() {
        return System.currentTimeMillis() - mStartTime;
    }

    /**
     * Builds a task. B is the concrete builder type that the setters return, V the result type.
     */
    public abstract static class Builder<T extends Task<V>, B extends Builder, V> {
        private int timeout;
        private int totalTimeout;
        private int retryInterval;
        private String tag;
        private TaskListener<V> listener;

        /** Limit of one run in ms; 0, the default, means none. */
        @SuppressWarnings("unchecked")
        public B setTimeout(int timeout) {
            this.timeout = timeout;
            return (B) this;
        }

        /** Limit of the whole task in ms; 0, the default, means none. */
        @SuppressWarnings("unchecked")
        public B setTotalTimeout(int totalTimeout) {
            this.totalTimeout = totalTimeout;
            return (B) this;
        }

        /** Pause in ms before a retry. */
        @SuppressWarnings("unchecked")
        public B setRetryInterval(int retryInterval) {
            this.retryInterval = retryInterval;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setTag(String tag) {
            this.tag = tag;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setListener(TaskListener<V> listener) {
            this.listener = listener;
            return (B) this;
        }

        public abstract T build();
    }
}
