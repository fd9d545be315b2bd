package cn.aldevia.sdk.v5.module.notify;

import cn.aldevia.sdk.v5.base.GsonHelper;

import com.google.gson.JsonParseException;

import java.nio.charset.Charset;

/**
 * Reads the JSON payloads of cloud event notifications.
 */
public class EventNotifyHelper {

    /**
     * Message type 5: a property of a device changed. type is "online", "offline", "info" or
     * "prop".
     */
    public static class DevicePropChangeNotify {
        public int device_id;
        public String type;

        @Override
        public String toString() {
            return "DevicePropChangeNotify{device_id=" + device_id + ", type=" + type + "}";
        }
    }

    /**
     * Message type 6: the user's subscription to a device changed. sub is 1 when subscribed, 0
     * when unsubscribed.
     */
    public static class SubscriptionChangeNotify {
        public int device_id;
        public int sub;

        @Override
        public String toString() {
            return "SubscriptionChangeNotify{device_id=" + device_id + ", sub=" + sub + "}";
        }
    }

    /**
     * Null when the payload is missing or not such a JSON object, or has no type.
     */
    public static DevicePropChangeNotify parseDevicePropChangeNotify(byte[] payload) {
        DevicePropChangeNotify notify = parse(payload, DevicePropChangeNotify.class);
        if (notify == null || notify.type == null) {
            return null;
        }
        return notify;
    }

    public static SubscriptionChangeNotify parseSubscriptionChangeNotify(byte[] payload) {
        return parse(payload, SubscriptionChangeNotify.class);
    }

    private static <T> T parse(byte[] payload, Class<T> type) {
        if (payload == null || payload.length == 0) {
            return null;
        }
        try {
            return GsonHelper.getDefaultGson().fromJson(new String(payload, Charset.forName("UTF-8")), type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
