package cn.aldevia.sdk.v5.model;

import cn.aldevia.sdk.common.StringUtil;

/**
 * A cloud event notification as the SDK hands it to XLinkCloudListener. The payload of message
 * types 5 (device property change) and 6 (subscription change) is JSON, read by
 * EventNotifyHelper.
 */
public class EventNotify {
    public int messageType;
    public int fromType;
    public int fromId;
    public int notifyFlags;
    public byte[] payload;

    @Override
    public String toString() {
        return "EventNotify{messageType=" + messageType
                + ", fromType=" + fromType
                + ", fromId=" + fromId
                + ", notifyFlags=" + notifyFlags
                + ", payload=" + StringUtil.getStringEmptyDefault(payload)
                + "}";
    }
}
