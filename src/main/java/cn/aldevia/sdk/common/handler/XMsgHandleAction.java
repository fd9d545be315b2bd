package cn.aldevia.sdk.common.handler;

/**
 * Handles the messages of one {@link XHandlerable}, on its looper's thread. Returns true when the
 * message was handled.
 */
public interface XMsgHandleAction {
    boolean handleMessage(XHandlerable handlerable, XMessageable message);
}
