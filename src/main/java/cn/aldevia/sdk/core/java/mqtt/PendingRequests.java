/*
 * Keeps requests that wait for an answer in a concurrent map from msgId to callback. add also arms
 * a 10 s timeout on one shared daemon timer thread. Whichever of complete, fail or the timeout
 * removes the entry first is the only one that calls back. Ids come from one static counter, so
 * all instances draw from the same sequence.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Requests that wait for their answer, keyed by msgId. Each ends once: with the answer packet,
 * with an error, or with 400302 when no answer came in time.
 */
public final class PendingRequests {

    static final int RESPONSE_TIMEOUT_MS = 10000;

    private static final AtomicInteger sMsgId = new AtomicInteger(1);

    private static final ScheduledExecutorService sTimer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xlink-core-timer");
            // Daemon, so a pending timeout never keeps the JVM alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Map<Short, XLinkCoreSDK.Callback<byte[]>> mPending = new ConcurrentHashMap<>();

    /**
     * Ids run from 1 to 32767 and start over, shared by all managers.
     */
    public static short nextMsgId() {
        int id;
        int next;
        do {
            id = sMsgId.get();
            // The returned id wraps after the maximum: 32767 is handed out, then 1, so ids are
            // never 0 or negative.
            next = id >= Short.MAX_VALUE ? 1 : id + 1;
        } while (!sMsgId.compareAndSet(id, next));
        return (short) id;
    }

    static void schedule(Runnable task, long delayMs) {
        sTimer.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    void add(final short msgId, XLinkCoreSDK.Callback<byte[]> callback) {
        mPending.put(msgId, callback);
        schedule(new Runnable() {
            @Override
            public void run() {
                // Also runs after an answer has arrived; the entry is gone by then, so fail does
                // nothing.
                fail(msgId, new XLinkCoreException("no answer to request " + msgId, 400302));
            }
        }, RESPONSE_TIMEOUT_MS);
    }

    /**
     * @return false when no request waits for this msgId (late or unsolicited)
     */
    boolean complete(short msgId, byte[] packet) {
        // The atomic remove lets only one of an answer and its timeout reach the callback.
        XLinkCoreSDK.Callback<byte[]> callback = mPending.remove(msgId);
        if (callback == null) {
            return false;
        }
        callback.onSuccess(packet);
        return true;
    }

    void fail(short msgId, XLinkCoreException error) {
        XLinkCoreSDK.Callback<byte[]> callback = mPending.remove(msgId);
        if (callback != null) {
            callback.onFail(error);
        }
    }

    void failAll(XLinkCoreException error) {
        // Keys are copied first because fail removes entries from the map being walked.
        List<Short> ids = new ArrayList<>(mPending.keySet());
        for (Short id : ids) {
            fail(id, error);
        }
    }
}
