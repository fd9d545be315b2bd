package cn.aldevia.wrapper;

import android.content.Context;

import cn.aldevia.restful.XLinkApiConfig;
import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.sdk.common.BaseLog;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;
import cn.aldevia.sdk.v5.module.main.XLinkConfig;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.io.File;
import java.net.URI;

/**
 * Android entry of the SDK: sets up logging and the REST client from the config, then hands the
 * config to XLinkSDK.
 */
public class XLinkAndroidSDK {

    private static final String LOG_FOLDER = "xlink_log";

    /**
     * Log config writing to the app's files folder (the external one when there is one), in
     * "xlink_log".
     */
    public static BaseLog.Config defaultLogConfig(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new BaseLog.Config().setLogPath(new File(base, LOG_FOLDER).getAbsolutePath());
    }

    public static void init(XLinkConfig config) {
        XLog.init(config.getLogConfig());
        XLinkApiConfig apiConfig = XLinkApiConfig.defaultConfig()
                .setServerHost(apiServerHost(config.getApiServerUrl(), config.getApiServerPort()))
                .setPluginIds(config.getPluginIdMap());
        XLinkRestful.init(apiConfig, XLinkUserManager.getInstance(), config.getNeworkClientProcessor());
        XLinkSDK.init(config);
    }

    /**
     * The API base without a trailing slash, with the port added when the URL names none, e.g.
     * "https://api.example.com" and 443 give "https://api.example.com:443".
     */
    static String apiServerHost(String url, int port) {
        if (url == null) {
            return null;
        }
        String host = url;
        URI uri = URI.create(url);
        if (port > 0 && uri.getPort() == -1 && uri.getHost() != null) {
            host = uri.getScheme() + "://" + uri.getHost() + ":" + port
                    + (uri.getRawPath() == null ? "" : uri.getRawPath());
        }
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }
}
