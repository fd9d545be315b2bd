package cn.aldevia.sdk.core.model;

/**
 * Where an MQTT client of the core connects to, and as whom.
 */
public class XLinkCoreStartOpt {
    public String host;
    public int port;
    public String clientId;
    public String username;
    public String password;
}
