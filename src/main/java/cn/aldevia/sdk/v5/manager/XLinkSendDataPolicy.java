package cn.aldevia.sdk.v5.manager;

/**
 * How a device request is sent; XLinkSendPolicyTask picks the way by it.
 */
public enum XLinkSendDataPolicy {
    /** the connected way first, else the one with the lower round-trip time */
    AUTO,
    /** LAN only */
    LOCAL_ONLY,
    /** cloud only */
    CLOUD_ONLY,
    /** cloud first, then alternating */
    CLOUD_FIRST
}
