/*
 * Holds the SDK settings. A builder gathers values, starting from defaults, some of which come
 * from JVM system properties. build() then wraps that builder in a config whose getters read
 * straight through to the builder's fields. The config keeps a reference to the builder and does
 * not copy it, so setter calls on the builder after build() still show through the config.
 * BaseBuilder is generic in its own concrete type and in the config it builds, which lets
 * subclasses add fields and setters while chained calls keep the subclass type. Construction and
 * updateConfig both run one check tying crash dumping to a crash info provider.
 */
package cn.aldevia.sdk.v5.module.main;

import cn.aldevia.restful.NetworkClientProcessor;
import cn.aldevia.restful.XLinkApiConfig;
import cn.aldevia.restful.api.plugin.PluginTypeEnum;
import cn.aldevia.sdk.common.BaseLog;
import cn.aldevia.sdk.common.crash.CrashInfoProviderable;
import cn.aldevia.sdk.common.http.HttpConfig;
import cn.aldevia.sdk.core.java.SSLFactoryProviderable;
import cn.aldevia.sdk.task.TaskConfig;
import cn.aldevia.sdk.task.TaskExecutor;
import cn.aldevia.sdk.v5.internal.ProtocolConfig;
import cn.aldevia.sdk.v5.listener.XLinkCloudListener;
import cn.aldevia.sdk.v5.listener.XLinkDataListener;
import cn.aldevia.sdk.v5.listener.XLinkDeviceStateListener;
import cn.aldevia.sdk.v5.listener.XLinkUserListener;
import cn.aldevia.sdk.v5.manager.XLinkDataPointPolicy;
import cn.aldevia.sdk.v5.manager.XLinkSendDataPolicy;
import cn.aldevia.sdk.v5.manager.XLinkUser;

import java.util.HashMap;
import java.util.Map;

public class XLinkConfig {
    /**
     * The builder whose fields every getter reads. It is shared, not copied, so later changes to
     * it are visible here. Subclasses cast it back to their own builder type.
     */
    protected BaseBuilder mBuilder;

    /**
     * Builds from a fresh Builder with no setters called, so every value is the field default and
     * the interceptor provider is the core one.
     */
    public static XLinkConfig defaultConfig() {
        return newBuilder().build();
    }

    /**
     * Protected, so instances come from a builder's build(). Validation runs here, so an invalid
     * builder fails at build() with IllegalArgumentException.
     */
    protected XLinkConfig(BaseBuilder builder) {
        this.mBuilder = builder;
        setBaseConfig(mBuilder);
    }

    /**
     * Rejects autoDumpCrash set to true together with a null CrashInfoProviderable. autoDumpCrash
     * false with a null provider passes, and a null builder skips the check entirely.
     */
    private void setBaseConfig(BaseBuilder builder) {
        if (builder != null) {
            if (builder.autoDumpCrash && builder.crashInfoProviderable == null) {
                throw new IllegalArgumentException("when 'setAutoDumpCrash(true)',"
                        + "'setCrashInfoProviderable(obj)' the params can not be null");
            }
        }
    }

    /**
     * Adopts the other config's builder object by reference, then revalidates it. A null argument
     * leaves this config as it is. Returns this so calls can chain. Subclasses that cast mBuilder
     * need the argument to carry their own builder type.
     */
    public XLinkConfig updateConfig(XLinkConfig config) {
        if (config != null) {
            mBuilder = config.mBuilder;
            setBaseConfig(mBuilder);
        }
        return this;
    }

    public boolean isNotifyAllUpdateEvent() {
        return mBuilder.notifyAllUpdateEvent;
    }

    public boolean isDebug() {
        return mBuilder.debug;
    }

    public boolean isUseJavaHttp() {
        return mBuilder.useJavaHttp;
    }

    public String getApiServerUrl() {
        return mBuilder.apiServerUrl;
    }

    public int getApiServerPort() {
        return mBuilder.apiServerPort;
    }

    public Map<PluginTypeEnum, String> getPluginIdMap() {
        return mBuilder.pluginIdMap;
    }

    public int getTaskTimeout() {
        return mBuilder.taskTimeout;
    }

    public int getTaskDependenceTimeout() {
        return mBuilder.taskDependenceTimeout;
    }

    public TaskExecutor getTaskExecutor() {
        return mBuilder.taskExecutor;
    }

    public boolean isEnableSSL() {
        return mBuilder.enableSSL;
    }

    public SSLFactoryProviderable getSSLFactoryProviderable() {
        return mBuilder.sslFactoryProviderable;
    }

    public boolean isEnableHttpTunnel() {
        return mBuilder.enableHttpTunnel;
    }

    public String getAuthResource() {
        return mBuilder.authResource;
    }

    public String getSSLTrustStoreFileName() {
        return mBuilder.sslTrustStoreFileName;
    }

    public String getSSLTrustStroePassword() {
        return mBuilder.sslTrustStorePassword;
    }

    public String getServerAddress() {
        return mBuilder.serverAddress;
    }

    public int getServerPort() {
        return mBuilder.serverPort;
    }

    public boolean isEnableGatewayDebug() {
        return mBuilder.enableGatewayDebug;
    }

    public boolean isEnableMqttDebug() {
        return mBuilder.enableMqttDebug;
    }

    public HttpConfig getHttpConfig() {
        return mBuilder.httpConfig;
    }

    public BaseLog.Config getLogConfig() {
        return mBuilder.logConfig;
    }

    public boolean isAutoDumpCrash() {
        return mBuilder.autoDumpCrash;
    }

    public NetworkClientProcessor getNeworkClientProcessor() {
        return mBuilder.networkClientProcessor;
    }

    public CrashInfoProviderable getCrashInfoProviderable() {
        return mBuilder.crashInfoProviderable;
    }

    /**
     * Returns TaskConfig.defaultConfig() on each call, whatever the builder holds. The task
     * timeouts and executor set on the builder are read through their own getters above.
     */
    public TaskConfig getTaskConfig() {
        return TaskConfig.defaultConfig();
    }

    /**
     * Also independent of the builder. apiServerUrl and apiServerPort are read through their own
     * getters.
     */
    public XLinkApiConfig getXLinkApiConfig() {
        return XLinkApiConfig.defaultConfig();
    }

    public XLinkCloudListener getXLinkCloudListener() {
        return mBuilder.cloudListener;
    }

    public XLinkUserListener getUserListener() {
        return mBuilder.userListener;
    }

    public boolean isConnectCloudAfterAuthorizationFinished() {
        return mBuilder.connectCloudAfterAuthorizationFinished;
    }

    public XLinkSendDataPolicy getSendDataPolicy() {
        return mBuilder.sendDataPolicy;
    }

    public XLinkDataPointPolicy getDataPointPolicy() {
        return mBuilder.dataPointPolicy;
    }

    public XLinkDataListener getDataListener() {
        return mBuilder.dataListener;
    }

    public XLinkDeviceStateListener getDeviceStateListener() {
        return mBuilder.deviceStateListener;
    }

    /**
     * The provider is fixed by the builder subclass's constructor and is never touched by
     * withBuilder. A gateway builder therefore keeps the gateway provider even after copying a
     * core config.
     */
    public InterceptorProvider getInterpcetorProvider() {
        return mBuilder.interceptorProvider;
    }

    public XLinkUser getXLinkUser() {
        return mBuilder.xLinkUser;
    }


    /**
     * Returns the core builder. Gateway setups use XLinkGatewayConfig.Builder instead.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 始终返回 null
     */
    @Deprecated
    public ProtocolConfig getProtocolConfig() {
        return null;
    }

    /*-------------------------------------------------*/
    /*               Builder相关代码                    */
    /*-------------------------------------------------*/
    public static abstract class BaseBuilder<B, C> {
        /**
         * Most fields below start with a default, so a builder with no setters called still yields
         * a usable set of values.
         */
        private boolean notifyAllUpdateEvent = false;
        private boolean debug = false;
        private boolean useJavaHttp = false;
        /**
         * http网络处理插件
         */
        private NetworkClientProcessor networkClientProcessor;

        private HttpConfig httpConfig;
        private BaseLog.Config logConfig = new BaseLog.Config();
        private boolean autoDumpCrash = false;
        private CrashInfoProviderable crashInfoProviderable = null;
        private boolean connectCloudAfterAuthorizationFinished = true;
        private String authResource;
        /**
         * The default MQTT host comes from the system property mesh.cloud.mqtt, read once when the
         * builder is created. setCloudServer overrides it.
         */
        private String serverAddress = System.getProperty("mesh.cloud.mqtt", "mqtt.iot-cloud.example");
        /**
         * Integer.getInteger falls back to 1884 when mesh.cloud.mqtt.port is unset or not a valid
         * integer. For example, the value abc gives 1884 and the value 8883 gives 8883.
         */
        private int serverPort = Integer.getInteger("mesh.cloud.mqtt.port", 1884);
        /**
         * The API server follows the same pattern, using mesh.cloud.api and mesh.cloud.api.port.
         */
        private String apiServerUrl = System.getProperty("mesh.cloud.api", "https://api.iot-cloud.example");
        /**
         * Defaults to 443 when the property is missing or unparsable.
         */
        private int apiServerPort = Integer.getInteger("mesh.cloud.api.port", 443);
        private boolean enableGatewayDebug = false;
        private boolean enableMqttDebug = false;
        private boolean enableSSL = true;
        private boolean enableHttpTunnel = false;
        private SSLFactoryProviderable sslFactoryProviderable;
        private String sslTrustStoreFileName = "";
        private String sslTrustStorePassword = "";

        /** task参数配置 */
        private int taskTimeout = 15000;
        /**
         * The two timeouts and the executor are set only by their defaults or by withBuilder. This
         * builder has no setter for them.
         */
        private int taskDependenceTimeout = 15000;
        /**
         * The executor is taken from the default task config at the moment the builder is
         * constructed.
         */
        private TaskExecutor taskExecutor = TaskConfig.defaultConfig().getTaskExecutor();

        private XLinkCloudListener cloudListener;
        private XLinkUserListener userListener;

        /**
         * Each builder starts with its own XLinkUser. setXLinkUser ignores null, and withBuilder
         * copies from another builder bound by the same rules, so this field is never null.
         */
        private XLinkUser xLinkUser = new XLinkUser();
        /**
         * 数据发送策略
         */
        private XLinkSendDataPolicy sendDataPolicy = XLinkSendDataPolicy.AUTO;
        private XLinkDeviceStateListener deviceStateListener;
        private XLinkDataListener dataListener;
        /**
         * Unlike sendDataPolicy, setDataPointPolicy accepts null, so this field can become null.
         */
        private XLinkDataPointPolicy dataPointPolicy = XLinkDataPointPolicy.NOTIFY_ALL;
        /**
         * 插件信息 <plugin_type, plugin_id>
         */
        private Map<PluginTypeEnum, String> pluginIdMap = new HashMap<>();

        /**
         * Set only by the constructor.
         */
        private InterceptorProvider interceptorProvider;
        
        /**
         * Each concrete builder passes in its own provider here.
         */
        protected BaseBuilder(InterceptorProvider provider) {
            interceptorProvider = provider;
        }
        
        /**
         * 复制另一个builder的配置（不含useJavaHttp与拦截器提供者）
         */
        public B withBuilder(BaseBuilder builder) {
            // Copies are shallow: listeners, configs, the executor, the user and pluginIdMap end
            // up shared with the source builder. A null argument changes nothing. Fields declared
            // in a subclass, such as the gateway listeners, are not copied.
            if (builder != null) {
                this.notifyAllUpdateEvent = builder.notifyAllUpdateEvent;
                this.debug = builder.debug;
                this.httpConfig = builder.httpConfig;
                this.logConfig = builder.logConfig;
                this.autoDumpCrash = builder.autoDumpCrash;
                this.crashInfoProviderable = builder.crashInfoProviderable;
                this.connectCloudAfterAuthorizationFinished = builder.connectCloudAfterAuthorizationFinished;
                this.authResource = builder.authResource;
                this.serverAddress = builder.serverAddress;
                this.serverPort = builder.serverPort;
                this.apiServerUrl = builder.apiServerUrl;
                this.apiServerPort = builder.apiServerPort;
                this.networkClientProcessor = builder.networkClientProcessor;
                this.enableGatewayDebug = builder.enableGatewayDebug;
                this.enableMqttDebug = builder.enableMqttDebug;
                this.enableSSL = builder.enableSSL;
                this.enableHttpTunnel = builder.enableHttpTunnel;
                this.sslTrustStoreFileName = builder.sslTrustStoreFileName;
                this.sslTrustStorePassword = builder.sslTrustStorePassword;
                this.sslFactoryProviderable = builder.sslFactoryProviderable;
                this.taskTimeout = builder.taskTimeout;
                this.taskDependenceTimeout = builder.taskDependenceTimeout;
                this.taskExecutor = builder.taskExecutor;
                this.cloudListener = builder.cloudListener;
                this.userListener = builder.userListener;
                this.xLinkUser = builder.xLinkUser;
                this.sendDataPolicy = builder.sendDataPolicy;
                this.deviceStateListener = builder.deviceStateListener;
                this.dataListener = builder.dataListener;
                this.dataPointPolicy = builder.dataPointPolicy;
                // This is the same map instance, not a new HashMap.
                this.pluginIdMap = builder.pluginIdMap;
            }
            // Unchecked cast to B, the concrete builder type named by the subclass, for example
            // XLinkGatewayConfig.Builder. Chained calls therefore keep access to that subclass's
            // extra setters.
            return (B) this;
        }

        public B withXlinkConfig(XLinkConfig config) {
            if (config != null) {
                // Goes through the config's underlying builder, so it has the same shallow,
                // field-by-field behaviour as withBuilder.
                withBuilder(config.mBuilder);
            }
            return (B) this;
        }

        public B setIsNotifyAllUpdateEvent(boolean notifyAllUpdateEvent) {
            this.notifyAllUpdateEvent = notifyAllUpdateEvent;
            return (B) this;
        }

        public B setDebug(boolean debug) {
            this.debug = debug;
            return (B) this;
        }

        public B setIsUseJavaHttp(boolean use) {
            this.useJavaHttp = use;
            return (B) this;
        }

        public B setHttpConfig(HttpConfig httpConfig) {
            this.httpConfig = httpConfig;
            return (B) this;
        }

        public B setLogConfig(BaseLog.Config logConfig) {
            this.logConfig = logConfig;
            return (B) this;
        }

        /**
         * Turning this on requires setCrashInfoProviderable with a non-null object before build().
         * Otherwise the config constructor throws.
         */
        public B setAutoDumpCrash(boolean autoDumpCrash) {
            this.autoDumpCrash = autoDumpCrash;
            return (B) this;
        }

        public B setCrashInfoProviderable(CrashInfoProviderable crashInfoProviderable) {
            this.crashInfoProviderable = crashInfoProviderable;
            return (B) this;
        }

        /**
         * No validation is done: a null address or any int port is stored as given.
         */
        public B setCloudServer(String serverAddress, int serverPort) {
            this.serverAddress = serverAddress;
            this.serverPort = serverPort;
            return (B) this;
        }

        public B setApiServer(String apiServerUrl, int apiServerPort) {
            this.apiServerUrl = apiServerUrl;
            this.apiServerPort = apiServerPort;
            return (B) this;
        }

        public B setNetworkClientProcessor(NetworkClientProcessor networkClientProcessor) {
            this.networkClientProcessor = networkClientProcessor;
            return (B) this;
        }

        /**
         * 设置授权资源（长度不大于16）
         */
        public B setAuthResource(String authResource) {
            // Null is accepted and stored. A non-null value of 17 characters throws
            // RuntimeException, while 16 characters is accepted. The limit counts String.length(),
            // which is UTF-16 chars.
            if (authResource != null) {
                if (authResource.length() > 16) {
                    throw new RuntimeException("auth resource length can not be greater than 16");
                }
            }
            this.authResource = authResource;
            return (B) this;
        }

        public B setEnableSSL(boolean enableSSL) {
            this.enableSSL = enableSSL;
            if (enableSSL) {
                if (this.serverPort == 1884) {
                    this.serverPort = 1884;
                }
            }
            return (B) this;
        }

        public B setSSLFactoryProvider(SSLFactoryProviderable sslFactoryProvider) {
            this.sslFactoryProviderable = sslFactoryProvider;
            return (B) this;
        }

        public B setXLinkCloudListener(XLinkCloudListener cloudListener) {
            this.cloudListener = cloudListener;
            return (B) this;
        }

        public B setDataListener(XLinkDataListener listener) {
            this.dataListener = listener;
            return (B)this;
        }

        public B setConnectCloudAfterAuthorizationFinished(boolean connectCloudAfterAuthorizationFinished) {
            this.connectCloudAfterAuthorizationFinished = connectCloudAfterAuthorizationFinished;
            return (B) this;
        }

        public B setUserListener(XLinkUserListener userListener) {
            this.userListener = userListener;
            return (B) this;
        }

        public B setSendDataPolicy(XLinkSendDataPolicy policy) {
            // A null policy is ignored, and the previous one stays (AUTO by default).
            if (policy != null) {
                this.sendDataPolicy = policy;
            }
            return (B)this;
        }

        public B setDeviceStateListener(XLinkDeviceStateListener listener) {
            this.deviceStateListener = listener;
            return (B)this;
        }

        public B setXLinkUser(XLinkUser user) {
            // A null user is ignored, so the current user is kept.
            if (user != null) {
                this.xLinkUser = user;
            }
            return (B)this;
        }

        public B setDataPointPolicy(XLinkDataPointPolicy policy) {
            this.dataPointPolicy = policy;
            return (B)this;
        }

        public B setDebugGateway(boolean debug) {
            this.enableGatewayDebug = debug;
            return (B)this;
        }

        public B setDebugMqtt(boolean debug) {
            this.enableMqttDebug = debug;
            return (B)this;
        }

        public B setPluginId(PluginTypeEnum type, String pluginId) {
            // A null type is skipped. A null pluginId is stored, since HashMap allows null values.
            // Setting the same type again replaces its earlier id.
            if (type != null) {
                pluginIdMap.put(type, pluginId);
            }
            return (B)this;
        }

        /**
         * Each concrete builder returns its own config type, C.
         */
        public abstract C build();
    }

    public static class Builder extends BaseBuilder<Builder, XLinkConfig> {

        public Builder() {
            // Every core builder gets a new core provider instance.
            super(new XLinkCoreInterceptorProvider());
        }
        
        @Override
        public XLinkConfig build() {
            // Passes itself, so the config keeps reading this builder's fields.
            return new XLinkConfig(this);
        }
    }
}
