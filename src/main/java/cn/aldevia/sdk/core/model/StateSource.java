package cn.aldevia.sdk.core.model;

/**
 * Which connection a device state change comes from.
 */
public enum StateSource {
    CLOUD, LOCAL
}
