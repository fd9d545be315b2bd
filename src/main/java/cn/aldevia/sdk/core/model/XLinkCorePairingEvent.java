package cn.aldevia.sdk.core.model;

/**
 * Steps of a local pairing.
 */
public enum XLinkCorePairingEvent {
    HANDSHAKE, PAIRED, FAILED
}
