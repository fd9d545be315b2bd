package cn.aldevia.sdk.core.java.mqtt;

/**
 * Hears events of the local sessions; the sub-interfaces say which.
 */
public interface LocalEventListener {
}
