package cn.aldevia.sdk.core.model;

/**
 * A raw MQTT message: topic, payload and QoS (0, 1 or 2).
 */
public class XLinkCoreMQTTMessage {
    public String topic;
    public byte[] payload;
    public int qos;
}
