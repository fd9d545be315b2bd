package cn.aldevia.sdk.common.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Sends {@link XMessageable}s to its looper and hands each one to the message action there. It
 * delivers nothing until {@link XLinkHandlerHelper#prepareLooperable} has bound it to its looper,
 * and nothing after {@link #releaseXHandler()}.
 */
public class XHandlerable {

    private final XLooperable mLooperable;
    private volatile Handler mHandler;
    private volatile XMsgHandleAction mAction;

    XHandlerable(XLooperable looperable) {
        mLooperable = looperable;
    }

    public XLooperable getXLooper() {
        return mLooperable;
    }

    public void setXHandleMsgAction(XMsgHandleAction action) {
        mAction = action;
    }

    void attach(Looper looper) {
        mHandler = new Handler(looper, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                XMsgHandleAction action = mAction;
                if (action != null && msg.obj instanceof XMessageable) {
                    return action.handleMessage(XHandlerable.this, (XMessageable) msg.obj);
                }
                return false;
            }
        });
    }

    public void sendXMessage(XMessageable message) {
        sendXMessageDelayed(message, 0);
    }

    public void sendXMessageDelayed(XMessageable message, int delayMillis) {
        Handler handler = mHandler;
        if (handler == null || message == null) {
            return;
        }
        handler.sendMessageDelayed(handler.obtainMessage(message.getMsgId(), message), Math.max(0, delayMillis));
    }

    public boolean hasXMessage(int msgId) {
        Handler handler = mHandler;
        return handler != null && handler.hasMessages(msgId);
    }

    public void removeXMessages(int msgId) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.removeMessages(msgId);
        }
    }

    /**
     * Drops the pending messages and unbinds from the looper; the looper itself keeps running.
     */
    public void releaseXHandler() {
        Handler handler = mHandler;
        mHandler = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
