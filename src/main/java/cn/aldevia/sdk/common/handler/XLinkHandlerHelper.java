package cn.aldevia.sdk.common.handler;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the SDK's loopers, handlers and messages. A handler is used as: getHandlerable(looper),
 * setXHandleMsgAction(action), then prepareLooperable(handler, handler.getXLooper()).
 */
public class XLinkHandlerHelper {

    private static final XLinkHandlerHelper INSTANCE = new XLinkHandlerHelper();

    private final AtomicInteger mThreadCount = new AtomicInteger();
    private XLooperable mMainLooperable;

    public static XLinkHandlerHelper getInstance() {
        return INSTANCE;
    }

    public synchronized XLooperable getMainLooperable() {
        if (mMainLooperable == null) {
            mMainLooperable = new XLooperable(Looper.getMainLooper());
        }
        return mMainLooperable;
    }

    /** A new looper thread, started when a handler is prepared on it. */
    public XLooperable newThreadLooperable() {
        return new XLooperable("xlink-looper-" + mThreadCount.incrementAndGet());
    }

    public XHandlerable getHandlerable(XLooperable looperable) {
        return new XHandlerable(looperable);
    }

    /** Starts the looper if needed and binds the handler to it. */
    public void prepareLooperable(XHandlerable handlerable, XLooperable looperable) {
        handlerable.attach(looperable.prepare());
    }

    public XMessageable getMessageable(int msgId) {
        return new XMessageable(msgId, null, null, null);
    }

    public XMessageable getMessageable(int msgId, Object obj) {
        return new XMessageable(msgId, obj, null, null);
    }

    public XMessageable getMessageable(int msgId, Object obj, Object arg, XBundle extras) {
        return new XMessageable(msgId, obj, arg, extras);
    }
}
