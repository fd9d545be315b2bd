package cn.aldevia.sdk.core.model;

/**
 * A notification pushed by the cloud on the app's notify topic (packet type 13).
 */
public class XLinkCoreEventNotify {
    public int fromType;
    public int fromId;
    public int messageType;
    public int notifyFlags;
    public byte[] payload;
}
