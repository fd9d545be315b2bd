package cn.aldevia.sdk.core.model;

/**
 * State of a device's local session.
 */
public enum XLinkCoreLocalSessionState {
    CLOSED, OPENING, OPENED
}
