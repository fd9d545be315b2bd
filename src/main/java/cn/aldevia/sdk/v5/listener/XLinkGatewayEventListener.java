package cn.aldevia.sdk.v5.listener;

/**
 * Listener slot of a gateway config (XLinkGatewayConfig). Gateway events carry no callback of
 * their own yet.
 */
public interface XLinkGatewayEventListener {
}
