package cn.aldevia.sdk.v5.internal;

/**
 * Protocol settings of a config. XLinkConfig.getProtocolConfig is deprecated and always returns
 * null, so no setting is carried here.
 */
@Deprecated
public class ProtocolConfig {
}
