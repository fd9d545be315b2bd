package cn.aldevia.sdk.common.data;

import java.util.Collection;
import java.util.Map;

/**
 * Observer of an SDK data map, told of single and batch changes by key.
 */
public interface OnDataChangedListener<T, U> {

    void onDataAdd(T key, U value);

    void onDataRemove(T key, U value);

    void onDataChanged(T key, U value);

    void onDataBatchAdd(Collection<Map.Entry<T, U>> entries);

    void onDataBatchRemove(Collection<Map.Entry<T, U>> entries);
}
