package cn.aldevia.sdk.common.data;

/**
 * Called for each entry while an SDK data map is walked. The meaning of the returned value is set
 * by the walk: a filtering walk takes true as "matched".
 */
public interface TraversalAction<T, U> {
    boolean doAction(T key, U value);
}
