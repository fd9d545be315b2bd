package cn.aldevia.sdk.common.data;

/**
 * Picks values out of an SDK data map.
 */
public interface Filterable<T> {
    boolean isMatch(T value);
}
