/*
 * Keeps named string and int extras in one map, so a later put under the same key replaces the
 * earlier value of either type.
 */
package cn.aldevia.sdk.common.handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Named extras carried by an {@link XMessageable}.
 */
public class XBundle {

    private final Map<String, Object> mValues = new HashMap<>();

    public XBundle putString(String key, String value) {
        mValues.put(key, value);
        return this;
    }

    public XBundle putInt(String key, int value) {
        mValues.put(key, value);
        return this;
    }

    /**
     * Returns the value as stored, an int boxed, or null for an absent key.
     */
    Object get(String key) {
        return mValues.get(key);
    }
}
