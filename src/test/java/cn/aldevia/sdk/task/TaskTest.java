/*
 * Checks the task framework's lifecycle rules by running small Task subclasses through a
 * TaskExecutor and recording every listener callback. FnTask and RetryFnTask wrap a body supplied
 * by the test, so each test decides what execute does. Recorder collects starts, retries,
 * completions and errors in synchronized lists, and it releases awaitEnd on the first completion
 * or error. Each test starts a task, waits on that latch, then checks that exactly one terminal
 * callback arrived and that outcomes set later were ignored.
 */
package cn.aldevia.sdk.task;

import cn.aldevia.sdk.task.exception.CancellationException;
import cn.aldevia.sdk.task.exception.TimeoutException;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Rules of the task framework the SDK jobs run in: complete, error, timeout, retry, cancel, and
 * one report to the listener.
 */
public class TaskTest {

    /**
     * JUnit 4 creates a new TaskTest for each test method, so each test gets an executor of its
     * own.
     */
    private final TaskExecutor executor = new TaskExecutor();

    @Test
    public void completeReportsTheFirstResultOnce() throws Exception {
        Recorder<String> recorder = new Recorder<>();
        FnTask task = FnTask.builder(new Body() {
            @Override
            public void run(FnTask t) {
                // Only the first outcome counts: the second setResult and the setError after it
                // must not reach the listener, which the single-element lists below check.
                t.setResult("first");
                t.setResult("second");
                t.setError(new IllegalStateException("late"));
            }
        }).setListener(recorder).build();

        executor.start(task);
        // Blocks until onComplete or onError fires, for at most 5 s, so the asserts never race the
        // executor thread.
        recorder.awaitEnd();

        assertEquals(Collections.singletonList("start"), recorder.starts);
        assertEquals(Collections.singletonList("first"), recorder.completes);
        assertTrue(recorder.errors.isEmpty());
        // A task that completed normally ends STOPPED, while the cancel test expects CANCELED.
        assertSame(Task.State.STOPPED, task.getState());
    }

    @Test
    public void exceptionFromExecuteIsReportedAsError() throws Exception {
        final IllegalStateException failure = new IllegalStateException("boom");
        Recorder<String> recorder = new Recorder<>();
        FnTask task = FnTask.builder(new Body() {
            @Override
            public void run(FnTask t) {
                // The exception thrown out of execute must reach onError as the same instance and
                // not wrapped, hence assertSame.
                throw failure;
            }
        }).setListener(recorder).build();

        executor.start(task);
        recorder.awaitEnd();

        assertTrue(recorder.completes.isEmpty());
        assertEquals(1, recorder.errors.size());
        assertSame(failure, recorder.errors.get(0));
    }

    @Test
    public void taskWithoutOutcomeTimesOut() throws Exception {
        Recorder<String> recorder = new Recorder<>();
        // Body.NOTHING sets neither a result nor an error, so only the 100 ms timeout can end this
        // task.
        FnTask task = FnTask.builder(Body.NOTHING).setTimeout(100).setListener(recorder).build();

        executor.start(task);
        recorder.awaitEnd();
        // A result arriving after the timeout has been reported must be dropped, so completes
        // stays empty.
        task.setResult("too late");

        assertTrue(recorder.completes.isEmpty());
        assertEquals(1, recorder.errors.size());
        assertTrue(recorder.errors.get(0) instanceof TimeoutException);
    }

    @Test
    public void retryRunsAgainUntilOnRetrySaysStop() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        Recorder<String> recorder = new Recorder<>();
        RetryFnTask task = new RetryFnTask.Builder()
                .setBody(new RetryBody() {
                    @Override
                    public void run(RetryFnTask t) {
                        // Runs 1 and 2 fail and run 3 succeeds. With onRetry allowing retries
                        // while the result is null, that gives 3 runs and 2 retry callbacks.
                        if (runs.incrementAndGet() < 3) {
                            // A second outcome of the same run must not add a retry.
                            t.setError(new IllegalStateException("not yet"));
                            t.setError(new IllegalStateException("again"));
                        } else {
                            t.setResult("done");
                        }
                    }
                })
                .setRetryInterval(10)
                .setTotalTimeout(5000)
                .setListener(recorder)
                .build();

        executor.start(task);
        recorder.awaitEnd();

        // runs counts execute calls, and retries counts onRetry callbacks: one per failed run, not
        // one per setError call (there are two per failed run here).
        assertEquals(3, runs.get());
        assertEquals(2, recorder.retries);
        assertEquals(Collections.singletonList("done"), recorder.completes);
        assertTrue(recorder.errors.isEmpty());
    }

    @Test
    public void retryGivesUpWithOneErrorWhenTotalTimeoutRunsOut() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        Recorder<String> recorder = new Recorder<>();
        RetryFnTask task = new RetryFnTask.Builder()
                .setBody(new RetryBody() {
                    @Override
                    public void run(RetryFnTask t) {
                        runs.incrementAndGet();
                        // Every run fails, so only the 300 ms total timeout can end the retries.
                        t.setError(new IllegalStateException("never"));
                    }
                })
                .setRetryInterval(20)
                .setTotalTimeout(300)
                .setListener(recorder)
                .build();

        long start = System.currentTimeMillis();
        executor.start(task);
        recorder.awaitEnd();

        // A 20 ms interval inside 300 ms leaves room for many runs, so more than two shows
        // retrying happened. Staying under 3000 ms shows the retries stopped near the total
        // timeout rather than at awaitEnd's 5 s limit.
        assertTrue("ran " + runs.get() + " times", runs.get() > 2);
        assertTrue(System.currentTimeMillis() - start < 3000);
        assertTrue(recorder.completes.isEmpty());
        // Giving up reports one error only, however many runs failed.
        assertEquals(1, recorder.errors.size());
    }

    @Test
    public void cancelStopsTheTaskWithCancellationOnce() throws Exception {
        final CountDownLatch executing = new CountDownLatch(1);
        Recorder<String> recorder = new Recorder<>();
        FnTask task = FnTask.builder(new Body() {
            @Override
            public void run(FnTask t) {
                // The body sets no outcome; the latch only proves execute has begun before cancel
                // is called.
                executing.countDown();
            }
        }).setListener(recorder).build();

        executor.start(task);
        assertTrue(executing.await(2, TimeUnit.SECONDS));
        task.cancel();
        recorder.awaitEnd();
        // A second cancel and a late setResult must both be ignored, leaving one
        // CancellationException and no completion.
        task.cancel();
        task.setResult("after cancel");

        assertSame(Task.State.CANCELED, task.getState());
        assertTrue(recorder.completes.isEmpty());
        assertEquals(1, recorder.errors.size());
        assertTrue(recorder.errors.get(0) instanceof CancellationException);
    }

    @Test
    public void cancelledTaskDoesNotStart() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        Recorder<String> recorder = new Recorder<>();
        FnTask task = FnTask.builder(new Body() {
            @Override
            public void run(FnTask t) {
                runs.incrementAndGet();
            }
        }).setListener(recorder).build();

        // Cancelling before start means the executor must call neither execute nor onStart, yet
        // the listener still gets one error, which releases awaitEnd.
        task.cancel();
        executor.start(task);
        recorder.awaitEnd();
        // Leaves time for any execute call still on its way, so a zero count is not just a race
        // with the executor thread.
        Thread.sleep(100);

        assertEquals(0, runs.get());
        assertTrue(recorder.starts.isEmpty());
        assertEquals(1, recorder.errors.size());
    }

    // ---- helpers ----

    interface Body {
        /**
         * A body that does nothing, for tasks that must end without any outcome of their own.
         */
        Body NOTHING = new Body() {
            @Override
            public void run(FnTask t) {
            }
        };

        void run(FnTask task) throws Exception;
    }

    /**
     * Lets each test write execute inline as a Body; the builder carries the body into the
     * constructor.
     */
    static class FnTask extends Task<String> {
        private final Body body;

        FnTask(Builder builder) {
            super(builder);
            body = builder.body;
        }

        /**
         * Returns the builder with its body already set. Task.Builder's second type argument is
         * this Builder, so the inherited setters chain into build.
         */
        static Builder builder(Body body) {
            Builder b = new Builder();
            b.body = body;
            return b;
        }

        @Override
        public void execute() throws Exception {
            body.run(this);
        }

        static class Builder extends Task.Builder<FnTask, Builder, String> {
            private Body body;

            @Override
            public FnTask build() {
                return new FnTask(this);
            }
        }
    }

    interface RetryBody {
        void run(RetryFnTask task);
    }

    /** Stops retrying once it has a result, as the SDK's send-policy tasks do. */
    static class RetryFnTask extends RetryUntilTimeoutTask<String> {
        private final RetryBody body;

        RetryFnTask(Builder builder) {
            super(builder);
            body = builder.body;
        }

        @Override
        public void execute() {
            body.run(this);
        }

        @Override
        public boolean onRetry(Result<String> result) {
            // Stops retrying as soon as the outcome carries a result; otherwise
            // RetryUntilTimeoutTask decides. The && short-circuits, so super.onRetry is not
            // consulted after a success.
            return result.result == null && super.onRetry(result);
        }

        static class Builder extends RetryUntilTimeoutTask.Builder<RetryFnTask, Builder, String> {
            private RetryBody body;

            Builder setBody(RetryBody body) {
                this.body = body;
                return this;
            }

            @Override
            public RetryFnTask build() {
                return new RetryFnTask(this);
            }
        }
    }

    /**
     * Its lists are synchronized because callbacks arrive on executor threads while the test
     * thread reads them.
     */
    static class Recorder<T> extends TaskListener<T> {
        final List<String> starts = Collections.synchronizedList(new ArrayList<String>());
        final List<T> completes = Collections.synchronizedList(new ArrayList<T>());
        final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
        volatile int retries;
        /**
         * Both onComplete and onError count this latch down, so whichever terminal callback comes
         * first releases awaitEnd. Duplicates after that are caught only by the list sizes.
         */
        private final CountDownLatch ended = new CountDownLatch(1);

        @Override
        public void onStart(Task<T> task) {
            starts.add("start");
        }

        @Override
        public void onRetry(Task<T> task, T result) {
            retries++;
        }

        @Override
        public void onComplete(Task<T> task, T result) {
            completes.add(result);
            ended.countDown();
        }

        @Override
        public void onError(Task<T> task, Throwable error) {
            errors.add(error);
            ended.countDown();
        }

        void awaitEnd() throws InterruptedException {
            // Fails the test after 5 s instead of hanging when no terminal callback ever arrives.
            assertTrue("task did not end", ended.await(5, TimeUnit.SECONDS));
        }
    }
}
