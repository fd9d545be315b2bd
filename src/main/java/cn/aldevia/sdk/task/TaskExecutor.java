package cn.aldevia.sdk.task;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks and their timers on a small pool of daemon threads. A task is stopped by
 * {@link Task#cancel()}.
 */
public class TaskExecutor {

    private static final int THREADS = 4;

    private final ScheduledExecutorService mScheduler;

    public TaskExecutor() {
        final AtomicInteger count = new AtomicInteger();
        mScheduler = new ScheduledThreadPoolExecutor(THREADS, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "xlink-task-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Starts the task: it is RUNNING when this returns, and its onStart and first run follow on a
     * pool thread. A task starts only once; starting it again, or after a cancel, does nothing.
     */
    public void start(final Task<?> task) {
        if (!task.begin(this)) {
            return;
        }
        mScheduler.execute(new Runnable() {
            @Override
            public void run() {
                task.proceed();
            }
        });
    }

    ScheduledFuture<?> schedule(Runnable runnable, long delayMillis) {
        return mScheduler.schedule(runnable, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
    }
}
