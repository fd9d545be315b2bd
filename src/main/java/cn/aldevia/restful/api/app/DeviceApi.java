/*
 * Plain Gson bodies for the device calls in ApplicationApi, with each JSON key given by
 * @SerializedName. Gson reads and writes them by reflection, and each class relies on its implicit
 * no-argument constructor. A key missing from a response leaves its field at the Java default: 0,
 * false or null. Nested types mirror nested JSON objects, e.g. DeviceInfo.pairing holds
 * {"id":...,"key":...}.
 */
package cn.aldevia.restful.api.app;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Bodies of the device calls: subscriptions, subscription (pairing) info, data point definitions
 * and device info.
 */
public class DeviceApi {

    /** PUT /v2/product/{product_id}/device/{device_id}: the new device name. */
    public static class DeviceRequest {
        @SerializedName("name")
        public String name;
    }

    /**
     * The device as returned by PUT /v2/product/{product_id}/device/{device_id} after the rename.
     */
    public static class DeviceResponse {
        @SerializedName("id")
        public int id;
        @SerializedName("mac")
        public String mac;
        @SerializedName("product_id")
        public String productId;
        @SerializedName("name")
        public String name;
    }

    /** POST /v2/user/{user_id}/unsubscribe */
    public static class UnSubscribeRequest {
        @SerializedName("device_id")
        public int deviceId;
    }

    /** GET /v2/user/{user_id}/subscribe/devices */
    public static class SubscribeDevicesResponse {
        /**
         * Null, not an empty list, when the response has no "list" key.
         */
        @SerializedName("list")
        public List<Device> list;

        /** A subscribed device as the cloud knows it. */
        public static class Device {
            @SerializedName("id")
            public int id;
            @SerializedName("mac")
            public String mac;
            @SerializedName("product_id")
            public String productId;
            @SerializedName("name")
            public String name;
            /**
             * Both flags read as false when the key is absent, so a missing value looks the same
             * as an offline or inactive device.
             */
            @SerializedName("is_online")
            public boolean isOnline;
            @SerializedName("is_active")
            public boolean isActive;
            @SerializedName("active_date")
            public String activeDate;
            @SerializedName("active_code")
            public String activeCode;
            @SerializedName("authorize_code")
            public String authorizeCode;
            @SerializedName("last_login")
            public String lastLogin;
            @SerializedName("mcu_mod")
            public String mcuMod;
            /**
             * The versions are plain numbers, while the matching "mod" fields are strings.
             */
            @SerializedName("mcu_version")
            public int mcuVersion;
            @SerializedName("firmware_mod")
            public String firmwareMod;
            @SerializedName("firmware_version")
            public int firmwareVersion;
            @SerializedName("role")
            public int role;
            @SerializedName("authority")
            public String authority;
            @SerializedName("sn")
            public String sn;
            /**
             * A plain int here, not XLinkRestfulEnum.UserSource, so unknown numbers pass through
             * unchanged.
             */
            @SerializedName("source")
            public int source;
            @SerializedName("subscribe_date")
            public String subscribeDate;
        }
    }

    /** Pairing id and key (hex) of a device subscription. */
    public static class PairingInfo {
        @SerializedName("id")
        public String id;
        /**
         * Carried as a hex string; ByteUtil.hexToBytes converts it in either case and throws on an
         * odd length.
         */
        @SerializedName("key")
        public String key;
    }

    /** POST /v2/user/{user_id}/subscribe/info/{device_id} */
    public static class SubscribedInfo {
        /**
         * Only the pairing object is sent; a null pairing is left out of the JSON, because Gson
         * skips null fields by default.
         */
        @SerializedName("pairing")
        public PairingInfo pairing;
    }

    /** The subscription info of one device. */
    public static class DeviceInfo {
        @SerializedName("device_id")
        public int deviceId;
        @SerializedName("pairing")
        public PairingInfo pairing;
    }

    /** POST /v2/user/{user_id}/subscribe/infos */
    public static class QueryDeviceInfos {
        /**
         * Serialised as a JSON array of device ids, e.g. {"device_list":[12,34]}.
         */
        @SerializedName("device_list")
        public int[] deviceList;
    }

    /**
     * Generic page wrapper: T is bound by the Retrofit method's return type, because Gson cannot
     * recover it from the class itself.
     */
    public static class ListResponse<T> {
        @SerializedName("count")
        public int count;
        @SerializedName("list")
        public List<T> list;
    }

    /** One data point definition of a product, GET /v2/product/{product_id}/datapoints. */
    public static class DataPointsResponse {
        /**
         * The data point's position, which identifies it within the product.
         */
        @SerializedName("index")
        public int index;
        @SerializedName("name")
        public String name;
        @SerializedName("type")
        public int type;
        @SerializedName("description")
        public String description;
    }
}
