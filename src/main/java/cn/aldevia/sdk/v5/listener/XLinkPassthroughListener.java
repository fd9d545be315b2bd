package cn.aldevia.sdk.v5.listener;

/**
 * Listener slot of a gateway config (XLinkGatewayConfig) for pass-through data.
 */
public interface XLinkPassthroughListener {
}
