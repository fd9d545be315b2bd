package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.data.Filterable;
import cn.aldevia.sdk.common.data.OnDataChangedListener;
import cn.aldevia.sdk.common.data.TraversalAction;
import cn.aldevia.sdk.v5.model.XDevice;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The managed devices by device tag. Observers hear about additions, replacements and removals
 * after the map has changed.
 */
class DeviceMap {
    private final Map<String, XDevice> mMap = new ConcurrentHashMap<>();
    private final Set<OnDataChangedListener<String, XDevice>> mListeners = new CopyOnWriteArraySet<>();

    public void registerDataChangedListener(OnDataChangedListener<String, XDevice> listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void unregisterDataChangedListener(OnDataChangedListener<String, XDevice> listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * A new key is reported by onDataAdd, a replaced value by onDataChanged.
     */
    public void put(String key, XDevice value) {
        if (key == null || value == null) {
            return;
        }
        XDevice old = mMap.put(key, value);
        for (OnDataChangedListener<String, XDevice> listener : mListeners) {
            if (old == null) {
                listener.onDataAdd(key, value);
            } else {
                listener.onDataChanged(key, value);
            }
        }
    }

    /**
     * Takes the key out and reports the removed value by onDataRemove; an unknown key is ignored.
     */
    public XDevice remove(String key) {
        XDevice old = key == null ? null : mMap.remove(key);
        if (old != null) {
            for (OnDataChangedListener<String, XDevice> listener : mListeners) {
                listener.onDataRemove(key, old);
            }
        }
        return old;
    }

    public XDevice get(String key) {
        return key == null ? null : mMap.get(key);
    }

    public boolean containsKey(String key) {
        return key != null && mMap.containsKey(key);
    }

    public int size() {
        return mMap.size();
    }

    /**
     * Empties the map and reports the removed entries in one batch.
     */
    public void clear() {
        if (mMap.isEmpty()) {
            return;
        }
        List<Map.Entry<String, XDevice>> removed = new ArrayList<>();
        for (Map.Entry<String, XDevice> entry : mMap.entrySet()) {
            removed.add(new AbstractMap.SimpleImmutableEntry<>(entry.getKey(), entry.getValue()));
        }
        mMap.clear();
        Collection<Map.Entry<String, XDevice>> batch = removed;
        for (OnDataChangedListener<String, XDevice> listener : mListeners) {
            listener.onDataBatchRemove(batch);
        }
    }

    /**
     * The first value the filter matches, or null.
     */
    public XDevice filterFirstValueByValue(Filterable<XDevice> filter) {
        for (XDevice value : mMap.values()) {
            if (filter.isMatch(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Visits every entry; the action's return value is ignored.
     */
    public void traverseAllMap(TraversalAction<String, XDevice> action) {
        for (Map.Entry<String, XDevice> entry : mMap.entrySet()) {
            action.doAction(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Visits entries until the action returns true for one of them.
     */
    public void traverseFilterMap(TraversalAction<String, XDevice> action) {
        for (Map.Entry<String, XDevice> entry : mMap.entrySet()) {
            if (action.doAction(entry.getKey(), entry.getValue())) {
                return;
            }
        }
    }
}
