package cn.aldevia.sdk.core.java;

import javax.net.SocketFactory;

/**
 * Supplies the socket factory for a TLS connection to the cloud broker (for example one built
 * from a trust store). Null means the client's default.
 */
public interface SSLFactoryProviderable {

    SocketFactory getSSLFactory();
}
