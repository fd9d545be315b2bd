package cn.aldevia.sdk.v5.manager;

/**
 * Which data point updates reach the data listener.
 */
public enum XLinkDataPointPolicy {
    /** every data point of every update */
    NOTIFY_ALL
}
