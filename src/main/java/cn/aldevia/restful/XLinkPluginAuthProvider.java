package cn.aldevia.restful;

import cn.aldevia.restful.api.plugin.PluginTypeEnum;

/**
 * App ids and access tokens of the cloud plugins, per plugin type.
 */
public interface XLinkPluginAuthProvider {

    String getPluginAppId(PluginTypeEnum type);

    String getPluginAccessToken(PluginTypeEnum type);

    void setPluginAccessToken(PluginTypeEnum type, String token);
}
