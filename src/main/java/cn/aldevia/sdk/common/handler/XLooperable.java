package cn.aldevia.sdk.common.handler;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * A message loop: either the main looper or a looper thread of its own, started on first use.
 */
public class XLooperable {

    private final String mThreadName;
    private Looper mLooper;

    /** Wraps an existing looper. */
    XLooperable(Looper looper) {
        mThreadName = null;
        mLooper = looper;
    }

    /** A looper thread with this name, started by {@link #prepare()}. */
    XLooperable(String threadName) {
        mThreadName = threadName;
    }

    synchronized Looper prepare() {
        if (mLooper == null) {
            HandlerThread thread = new HandlerThread(mThreadName);
            thread.start();
            mLooper = thread.getLooper();
        }
        return mLooper;
    }
}
