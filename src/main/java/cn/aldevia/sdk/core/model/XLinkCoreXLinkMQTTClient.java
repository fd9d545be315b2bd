package cn.aldevia.sdk.core.model;

/**
 * Handle of an MQTT client created by the core.
 */
public class XLinkCoreXLinkMQTTClient {
    public int handle;
}
