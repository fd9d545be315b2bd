package cn.aldevia.sdk.core.model;

/**
 * State of a device's cloud session.
 */
public enum XLinkCoreCloudSessionState {
    CLOSED, OPENING, OPENED
}
