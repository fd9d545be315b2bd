package cn.aldevia.sdk.common.handler;

/**
 * A message for an {@link XHandlerable}: an id, an object, a second argument and named extras.
 * Made by {@link XLinkHandlerHelper#getMessageable}.
 */
public class XMessageable {

    private final int mMsgId;
    private final Object mObj;
    private final Object mArg;
    private final XBundle mExtras;

    XMessageable(int msgId, Object obj, Object arg, XBundle extras) {
        mMsgId = msgId;
        mObj = obj;
        mArg = arg;
        mExtras = extras;
    }

    public int getMsgId() {
        return mMsgId;
    }

    public Object getObj() {
        return mObj;
    }

    public Object getArg() {
        return mArg;
    }

    /**
     * The extra under key when it is of type clazz, otherwise defaultValue.
     */
    public <V> V getValue(Class<V> clazz, String key, V defaultValue) {
        if (mExtras == null) {
            return defaultValue;
        }
        Object value = mExtras.get(key);
        return clazz.isInstance(value) ? clazz.cast(value) : defaultValue;
    }
}
