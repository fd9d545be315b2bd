package cn.aldevia.restful.api.plugin;

/**
 * Types of cloud plugins, the keys of XLinkConfig's plugin id map. This app uses no plugin, so
 * no type is listed.
 */
public enum PluginTypeEnum {
}
