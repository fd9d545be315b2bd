package cn.aldevia.restful;

import cn.aldevia.restful.api.plugin.PluginTypeEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the REST API lives and the plugin ids to use with it. One shared config, filled from
 * XLinkConfig when the SDK is initialised.
 */
public class XLinkApiConfig {

    private static final XLinkApiConfig DEFAULT = new XLinkApiConfig();

    private volatile String mServerHost;
    private final Map<PluginTypeEnum, String> mPluginIds = new HashMap<>();

    public static XLinkApiConfig defaultConfig() {
        return DEFAULT;
    }

    /** Scheme, host and port without a trailing slash, e.g. "https://api.example.com:443". */
    public String getServerHost() {
        return mServerHost;
    }

    public XLinkApiConfig setServerHost(String serverHost) {
        mServerHost = serverHost;
        return this;
    }

    public synchronized String getPluginId(PluginTypeEnum type) {
        return mPluginIds.get(type);
    }

    /** Replaces the plugin ids with a copy of ids (null clears them). */
    public synchronized XLinkApiConfig setPluginIds(Map<PluginTypeEnum, String> ids) {
        mPluginIds.clear();
        if (ids != null) {
            mPluginIds.putAll(ids);
        }
        return this;
    }
}
