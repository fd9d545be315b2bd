package cn.aldevia.sdk.core;

import cn.aldevia.sdk.core.java.SSLFactoryProviderable;
import cn.aldevia.sdk.core.java.cloud.XLinkCoreCloudDataInterceptor;
import cn.aldevia.sdk.core.java.inner.ClientInfoInterceptor;
import cn.aldevia.sdk.core.java.inner.DeviceClientInterceptor;
import cn.aldevia.sdk.core.java.inner.SessionActionInterceptor;
import cn.aldevia.sdk.core.java.inner.XLinkCoreClientInfoIntecepter;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceClientInterceptor;
import cn.aldevia.sdk.core.java.inner.XLinkCoreLocalSessionInterceptor;
import cn.aldevia.sdk.core.java.local.XLinkCoreLocalDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.CloudDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.CloudMQTTClientManager;
import cn.aldevia.sdk.core.java.mqtt.LocalDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.LocalMQTTClientManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Settings of the core: the user it runs for (id and the token from the login), where the cloud
 * broker is, the ports of the local side, and the interceptors that shape the protocol. The
 * interceptors default to the plain-device ones; a gateway config replaces them.
 */
public class XLinkCoreConfig {

    /**
     * IANA port of MQTT; the gateway's broker is expected there unless set otherwise.
     */
    public static final int DEFAULT_LOCAL_BROKER_PORT = 1883;
    /**
     * Port the app listens on for a device's answer to the LAN connect request.
     */
    public static final int DEFAULT_LOCAL_UDP_PORT = 12319;

    private static final XLinkCoreConfig INSTANCE = new XLinkCoreConfig();

    private volatile String authString;
    private volatile int userId;
    private volatile String userIdText;
    private volatile boolean debug;

    private volatile String cloudServerHost;
    private volatile int cloudServerPort;
    private volatile boolean enableSSL;
    private volatile boolean useHttpTunnel;
    private volatile SSLFactoryProviderable sslFactoryProvider;

    private volatile int localBrokerPort = DEFAULT_LOCAL_BROKER_PORT;
    private volatile int localUdpPort = DEFAULT_LOCAL_UDP_PORT;
    private volatile int gatewayId = 1;

    private volatile ClientInfoInterceptor clientInfoInterceptor = new XLinkCoreClientInfoIntecepter();
    private volatile DeviceClientInterceptor deviceClientInterceptor = new XLinkCoreDeviceClientInterceptor();
    private volatile SessionActionInterceptor sessionActionInterceptor = new XLinkCoreLocalSessionInterceptor();
    private volatile List<CloudDataInterceptor> cloudDataInterceptors;
    private volatile List<LocalDataInterceptor> localDataInterceptors;

    private XLinkCoreConfig() {
    }

    public static XLinkCoreConfig getInstance() {
        return INSTANCE;
    }

    public String getAuthString() {
        return authString;
    }

    public XLinkCoreConfig setAuthString(String authString) {
        this.authString = authString;
        return this;
    }

    public int getUserId() {
        return userId;
    }

    public XLinkCoreConfig setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public String getUserIdText() {
        return userIdText;
    }

    public XLinkCoreConfig setUserIdText(String userIdText) {
        this.userIdText = userIdText;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public XLinkCoreConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public String getCloudServerHost() {
        return cloudServerHost;
    }

    public int getCloudServerPort() {
        return cloudServerPort;
    }

    public XLinkCoreConfig setCloudServer(String host, int port) {
        this.cloudServerHost = host;
        this.cloudServerPort = port;
        return this;
    }

    public boolean isEnableSSL() {
        return enableSSL;
    }

    public XLinkCoreConfig setEnableSSL(boolean enableSSL) {
        this.enableSSL = enableSSL;
        return this;
    }

    public boolean isUseHttpTunnel() {
        return useHttpTunnel;
    }

    public XLinkCoreConfig setUseHttpTunnel(boolean useHttpTunnel) {
        this.useHttpTunnel = useHttpTunnel;
        return this;
    }

    public SSLFactoryProviderable getSSLFactoryProvider() {
        return sslFactoryProvider;
    }

    public XLinkCoreConfig setSSLFactoryProvider(SSLFactoryProviderable provider) {
        this.sslFactoryProvider = provider;
        return this;
    }

    public int getLocalBrokerPort() {
        return localBrokerPort;
    }

    public XLinkCoreConfig setLocalBrokerPort(int port) {
        this.localBrokerPort = port;
        return this;
    }

    public int getLocalUdpPort() {
        return localUdpPort;
    }

    public XLinkCoreConfig setLocalUdpPort(int port) {
        this.localUdpPort = port;
        return this;
    }

    public int getGatewayId() {
        return gatewayId;
    }

    public XLinkCoreConfig setGatewayId(int gatewayId) {
        this.gatewayId = gatewayId;
        return this;
    }

    public ClientInfoInterceptor getClientInfoInterceptor() {
        return clientInfoInterceptor;
    }

    public DeviceClientInterceptor getDeviceClientInterceptor() {
        return deviceClientInterceptor;
    }

    public SessionActionInterceptor getSessionActionInterceptor() {
        return sessionActionInterceptor;
    }

    public List<CloudDataInterceptor> getCloudDataInterceptors() {
        List<CloudDataInterceptor> list = cloudDataInterceptors;
        if (list == null) {
            list = Collections.<CloudDataInterceptor>singletonList(
                    new XLinkCoreCloudDataInterceptor(CloudMQTTClientManager.getInstance()));
            cloudDataInterceptors = list;
        }
        return list;
    }

    public List<LocalDataInterceptor> getLocalDataInterceptors() {
        List<LocalDataInterceptor> list = localDataInterceptors;
        if (list == null) {
            list = Collections.<LocalDataInterceptor>singletonList(
                    new XLinkCoreLocalDataInterceptor(LocalMQTTClientManager.getInstance()));
            localDataInterceptors = list;
        }
        return list;
    }

    /**
     * Installs the interceptors an InterceptorProvider made; a null argument keeps the current
     * one. Data interceptors are asked in the order given.
     */
    public XLinkCoreConfig setInterceptors(ClientInfoInterceptor clientInfo,
                                           DeviceClientInterceptor deviceClient,
                                           SessionActionInterceptor sessionAction,
                                           Collection<CloudDataInterceptor> cloudData,
                                           Collection<LocalDataInterceptor> localData) {
        if (clientInfo != null) {
            clientInfoInterceptor = clientInfo;
        }
        if (deviceClient != null) {
            deviceClientInterceptor = deviceClient;
        }
        if (sessionAction != null) {
            sessionActionInterceptor = sessionAction;
        }
        if (cloudData != null) {
            cloudDataInterceptors = Collections.unmodifiableList(new ArrayList<>(cloudData));
        }
        if (localData != null) {
            localDataInterceptors = Collections.unmodifiableList(new ArrayList<>(localData));
        }
        return this;
    }
}
