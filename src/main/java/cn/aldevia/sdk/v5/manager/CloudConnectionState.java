package cn.aldevia.sdk.v5.manager;

/**
 * State of the connection to the cloud broker.
 */
public enum CloudConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED
}
