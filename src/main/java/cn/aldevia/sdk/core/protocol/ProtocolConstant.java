/*
 * Gathers the numeric codes and topic templates of the XLink protocol: header and packet protocol
 * versions, packet type numbers for the local and cloud paths, local encryption settings, topic
 * IDs and MQTT topic strings with brace placeholders. The static build helpers fill the templates,
 * each replacing one named placeholder with an ID. IDs given as strings are lowercased and integer
 * IDs are written in decimal. The header version check accepts only version 1.
 */
package cn.aldevia.sdk.core.protocol;

/**
 * XLink通信协议数据常量和定义
 */
public class ProtocolConstant {

    /**
     * MQTT默认的维持连接心跳（秒）
     */
    public static final short MQTT_DEFAULT_KEEP_ALIVE = 60;

    /**
     * Template for String.format, where %1$s takes the first argument:
     * String.format(PACKET_MQTT_CLIENT_ID_FORMAT, "abc") gives "X:APP;A:4;V:2;RES:abc;"; the plain
     * client ID below is the same text without the RES part.
     */
    public static final String PACKET_MQTT_CLIENT_ID_FORMAT = "X:APP;A:4;V:2;RES:%1$s;";

    public static final String PACKET_MQTT_CLIENT_ID = "X:APP;A:4;V:2;";


    /**
     * The only header version that getCurrentXlinkHeaderProtocolVersion returns and that
     * isSupportedXlinkHeaderProtocolVersion accepts.
     */
    public static final int XLINK_HEADER_PROTOCOL_VERSION_V1 = 0x01;


    /**
     * 通信协议版本号
     */
    public static final byte PACKET_PROTOCOL_VERSION_V1 =   0x01;
    public static final byte PACKET_PROTOCOL_VERSION_V2 =   0x02;
    public static final byte PACKET_PROTOCOL_VERSION_V3 =   0x03;
    public static final byte PACKET_PROTOCOL_VERSION_V4 =   0x04;
    public static final byte PACKET_PROTOCOL_VERSION_V5 =   0x05;
    public static final byte PACKET_PROTOCOL_VERSION_V6 =   0x06;

    // XLink Header Protocol
    public static final short XLINK_PACKET_TYPE_LOCAL_DISCOVER_DEVICE           = 0x01;
    /**
     * Header packet types 0x01 to 0x04 reuse the numbers of the first local packet types below, so
     * a bare number does not tell which set it belongs to.
     */
    public static final short XLINK_PACKET_TYPE_LOCAL_DISCOVER_DEVICE_RESPONSE  = 0x02;
    public static final short XLINK_PACKET_TYPE_LOCAL_REQUEST_CONNECT_DEVICE    = 0x03;
    public static final short XLINK_PACKET_TYPE_LOCAL_DEVICE_NOTIFY             = 0x04;

    // Local Protocol
    public static final short PACKET_TYPE_LOCAL_DEVICE_INFO_GET    = 0x0001; /*获取设备信息*/
    /**
     * Local packet types run 0x0001 to 0x0011, each result one above its request; disconnect,
     * reset and sync have no result type.
     */
    public static final short PACKET_TYPE_LOCAL_DEVICE_INFO_GET_RESULT  = 0x0002;/*获取设备信息结果*/
    public static final short PACKET_TYPE_LOCAL_PAIRING_HANDSHAKE    = 0x0003;/*配对握手*/
    public static final short PACKET_TYPE_LOCAL_PAIRING_HANDSHAKE_RESULT = 0x0004;/*配对握手结果*/
    public static final short PACKET_TYPE_LOCAL_PAIRING = 0x0005;/*配对*/
    public static final short PACKET_TYPE_LOCAL_PAIRING_RESULT = 0x0006;/*配对结果*/
    public static final short PACKET_TYPE_LOCAL_DISCONNECT = 0x0007;/*断开会话请求*/
    public static final short PACKET_TYPE_LOCAL_SESSION_HANDSHAKE = 0x0008;/*建立会话握手*/
    public static final short PACKET_TYPE_LOCAL_SESSION_HANDSHAKE_RESULT = 0x0009;/*建立会话握手结果*/
    public static final short PACKET_TYPE_LOCAL_RESET = 0x000A;/*恢复出厂设置*/
    public static final short PACKET_TYPE_LOCAL_SYNC = 0x000B;/*状态同步*/
    public static final short PACKET_TYPE_LOCAL_DATA_POINT_SET = 0x000C;/*设置数据点*/
    public static final short PACKET_TYPE_LOCAL_DATA_POINT_SET_RESULT = 0x000D;/*设置数据点结果*/
    public static final short PACKET_TYPE_LOCAL_DATA_POINT_GET = 0x000E;/*获取数据点*/
    public static final short PACKET_TYPE_LOCAL_DATA_POINT_GET_RESULT = 0x000F;/*获取数据点结果*/
    public static final short PACKET_TYPE_LOCAL_TICKET_GET = 0x0010;  /*获取临时Ticket*/
    public static final short PACKET_TYPE_LOCAL_TICKET_GET_RESULT = 0x0011;  /*获取临时Ticket结果*/
    /**
     * Probe and factory test sit outside the sequential block, at 0x0066, 0x0067 and 0x007F;
     * factory test has no result type.
     */
    public static final short PACKET_TYPE_LOCAL_PROBE = 0x0066;  /*探测*/
    public static final short PACKET_TYPE_LOCAL_PROBE_RESULT = 0x0067;  /*探测结果*/
    public static final short PACKET_TYPE_LOCAL_FACTORY_TEST = 0x007F; /*工厂测试*/

    /*本地局域网加密算法*/
    public static final int SESSION_LOCAL_ENCRYPTION_TYPE_NONE = 0;
    public static final int SESSION_LOCAL_ENCRYPTION_TYPE_AES_128_CBC = 1;
    public static final int SESSION_LOCAL_ENCRYPTION_ALGORITHM_BASE = 16;
    /**
     * Standard Java Cipher transformation name: AES in CBC mode with PKCS#5 padding, which pads
     * plaintext up to the next multiple of the 16-byte AES block, e.g. 20 bytes encrypt to 32 and
     * exactly 16 bytes to 32.
     */
    public static final String SESSION_LOCAL_ENCRYPTION_ALGORITHM_AES_CBC_PKCS5PADDING = "AES/CBC/PKCS5Padding";
    /**
     * Sixteen bytes long, the length Java's AES/CBC cipher requires for an initialization vector.
     */
    public static final byte[] SESSION_LOCAL_ENCRYPTION_AES_IV = new byte[] { (byte) 0x41, (byte) 0x73, (byte) 0xF9, (byte) 0x89, (byte) 0xC2, (byte) 0x2E, (byte) 0xE6, (byte) 0x31,
            (byte) 0x1F, (byte) 0x4F, (byte) 0xC4, (byte) 0x55, (byte) 0x44, (byte) 0x7D, (byte) 0x77, (byte) 0xB6 };

    // Topics Count For Device Subscription
    public static final int TOPIC_COUNT_SESSION_SUBSCRIBED = 11;

    /**
     * Client topic IDs are fixed values that fit in 16 bits; each request sits one above its
     * result, e.g. session handshake 0xFC0F over 0xFC0E and pairing handshake 0xFC14 over 0xFC13.
     */
    public static final int TOPIC_ID_CLIENT_SESSION_HANDSHAKE = 0xFC0F;
    public static final int TOPIC_ID_CLIENT_SESSION_HANDSHAKE_RESULT = 0xFC0E;
    public static final int TOPIC_ID_CLIENT_DISCONNECT = 0xFC10;
    public static final int TOPIC_ID_CLIENT_FACTORY_TEST = 0xFB98;
    /**
     * The session increments run 0x01 to 0x0B, eleven values, the same number as
     * TOPIC_COUNT_SESSION_SUBSCRIBED.
     */
    public static final int TOPIC_ID_SESSION_DEVICE_RESET_INCREMENT = 0x01;
    public static final int TOPIC_ID_SESSION_DEVICE_DP_SYNC_INCREMENT = 0x02;
    public static final int TOPIC_ID_SESSION_DEVICE_DP_SET_INCREMENT = 0x03;
    public static final int TOPIC_ID_SESSION_DEVICE_DP_GET_INCREMENT = 0x04;
    public static final int TOPIC_ID_SESSION_DEVICE_TICKET_GET_INCREMENT = 0x05;
    public static final int TOPIC_ID_SESSION_DEVICE_RESULT_INCREMENT = 0x06;
    public static final int TOPIC_ID_SESSION_DEVICE_DP_SET_RESULT_INCREMENT = 0x07;
    public static final int TOPIC_ID_SESSION_DEVICE_DP_GET_RESULT_INCREMENT = 0x08;
    public static final int TOPIC_ID_SESSION_DEVICE_TICKET_GET_RESULT_INCREMENT = 0x09;
    public static final int TOPIC_ID_SESSION_DEVICE_PROBE_INCREMENT = 0x0A;
    public static final int TOPIC_ID_SESSION_DEVICE_PROBE_RESULT_INCREMENT = 0x0B;
    public static final int TOPIC_ID_CLIENT_PAIRING_HANDSHAKE = 0xFC14;
    public static final int TOPIC_ID_CLIENT_PAIRING_HANDSHAKE_RESULT = 0xFC13;
    public static final int TOPIC_ID_SESSION_PAIRING_PAIR = 0xFC12;
    public static final int TOPIC_ID_SESSION_PAIRING_PAIR_RESULT = 0xFC11;
    /**
     * MQTT主题，用于设备信息查询
     * {client_id}: 客户端ID（小写）
     */
    public static final String PACKET_MQTT_TOPIC_LOCAL_DEVICE_INFO = "$xlink/device/{client_id}/info/get";
    /**
     * MQTT主题，用于设备信息查询结果
     * {client_id}: 客户端ID（小写）
     */
    public static final String PACKET_MQTT_TOPIC_LOCAL_DEVICE_INFO_RESULT = "$xlink/device/{client_id}/info/get/result";
    /**
     * MQTT主题，用于配对握手
     * {client_id}: 客户端ID（小写）
     */
    public static final String PACKET_MQTT_TOPIC_LOCAL_PAIRING_HANDSHAKE = "$xlink/device/{client_id}/pairing/handshake";
    /**
     * MQTT主题，用于配对握手结果
     * {client_id}: 客户端ID（小写）
     */
    public static final String PACKET_MQTT_TOPIC_LOCAL_PAIRING_HANDSHAKE_RESULT = "$xlink/device/{client_id}/pairing/handshake/result";

    /**
     * Session handshake and disconnect, like the device info and pairing handshake topics, take
     * the lowercased client ID through buildClientTopic.
     */
    public static final String PACKET_MQTT_TOPIC_LOCAL_SESSION_HANDSHAKE = "$xlink/device/{client_id}/session/handshake";
    public static final String PACKET_MQTT_TOPIC_LOCAL_SESSION_HANDSHAKE_RESULT = "$xlink/device/{client_id}/session/handshake/result";
    public static final String PACKET_MQTT_TOPIC_LOCAL_DISCONNECT = "$xlink/device/{client_id}/disconnect";
    /**
     * Pairing topics use {pairing_session_id} and are filled by buildPairingSessionTopic.
     */
    public static final String PACKET_MQTT_TOPIC_LOCAL_PAIRING = "$xlink/device/{pairing_session_id}/pairing";
    public static final String PACKET_MQTT_TOPIC_LOCAL_PAIRING_RESULT = "$xlink/device/{pairing_session_id}/pairing/result";
    /**
     * Topics from here to the probe result are filled by buildSessionTopic, e.g. session ID "AB12"
     * turns the set topic into "$xlink/device/ab12/datapoint/set".
     */
    public static final String PACKET_MQTT_TOPIC_LOCAL_DEVICE_RESULT = "$xlink/device/{session_id}/session/result";
    public static final String PACKET_MQTT_TOPIC_LOCAL_RESET = "$xlink/device/{session_id}/reset";
    public static final String PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_SYNC = "$xlink/device/{session_id}/datapoint/sync";
    public static final String PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_SET = "$xlink/device/{session_id}/datapoint/set";
    public static final String PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_SET_RESULT = "$xlink/device/{session_id}/datapoint/set/result";
    public static final String PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_GET = "$xlink/device/{session_id}/datapoint/get";
    public static final String PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_GET_RESULT = "$xlink/device/{session_id}/datapoint/get/result";
    public static final String PACKET_MQTT_TOPIC_LOCAL_TICKET_GET = "$xlink/device/{session_id}/ticket/get";
    public static final String PACKET_MQTT_TOPIC_LOCAL_TICKET_GET_RESULT = "$xlink/device/{session_id}/ticket/get/result";
    public static final String PACKET_MQTT_TOPIC_LOCAL_PROBE = "$xlink/device/{session_id}/probe";
    public static final String PACKET_MQTT_TOPIC_LOCAL_PROBE_RESULT = "$xlink/device/{session_id}/probe/result";
    /**
     * Uses {client_id} rather than a session ID, so it is built with buildClientTopic even though
     * it sits among session topics.
     */
    public static final String PACKET_MQTT_TOPIC_LOCAL_FACTORY_TEST = "$xlink/device/{client_id}/production/test";

    /**
     * 云端主题（{app_id}为XLink中APP的id）
     */
    public static final String PACKET_MQTT_TOPIC_CLOUD_APP_OFFLINE = "$xlink/app/{app_id}/state/offline";
    /**
     * Cloud device topics take {device_id}, an integer written in decimal by buildDeviceTopic.
     */
    public static final String PACKET_MQTT_TOPIC_CLOUD_TICKET_GET = "$xlink/device/{device_id}/ticket/get"; /*Ticket获取*/
    public static final String PACKET_MQTT_TOPIC_CLOUD_TICKET_GET_RESULT = "$xlink/device/{device_id}/ticket/get/result";  /*Ticket获取结果*/
    public static final String PACKET_MQTT_TOPIC_CLOUD_NOTIFY_EVENT = "$xlink/app/{app_id}/notify/event"; /*下发通知*/
    /**
     * Has no placeholder, so it is used as written; every build helper would return it unchanged.
     */
    public static final String PACKET_MQTT_TOPIC_CLOUD_SYS_EVENT = "$xlink/sys/event";/*系统事件*/

    /**
     * 订阅设备
     */
    public static final String PACKET_MQTT_TOPIC_CLOUD_SUBSCRIBE_DEVICE = "$xlink/sub";
    /**
     * 数据点操作
     * {device_id}: 设备在XLink的id
     */
    public static final String PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_SET = "$xlink/device/{device_id}/datapoint/set";
    public static final String PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_GET = "$xlink/device/{device_id}/datapoint/get";
    public static final String PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_SYNC = "$xlink/device/{device_id}/datapoint/sync";

    /**
     * 订阅设备结果
     */
    public static final String PACKET_MQTT_TOPIC_CLOUD_SUBSCRIBE_DEVICE_RESULT = "$xlink/sub/result/{app_id}";
    /**
     * 数据点操作结果
     */
    public static final String PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_SET_RESULT = "$xlink/device/{device_id}/datapoint/set/result";
    public static final String PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_GET_RESULT = "$xlink/device/{device_id}/datapoint/get/result";

    // Short Topic
    public static final String PACKET_MQTT_TOPIC_CLOUD_SUBSCRIBE_DEVICE_SHORT = "$f";
    /**
     * In every short topic the character after $ equals the matching PACKET_TYPE_CLOUD_ value
     * below written as one base-36 digit: $7 is 7, $a is 10, $f is 15, $l is 21, $y is 34;
     * placeholders are the same as in the long forms.
     */
    public static final String PACKET_MQTT_TOPIC_CLOUD_TICKET_GET_SHORT = "$l/{device_id}";
    public static final String PACKET_MQTT_TOPIC_CLOUD_TICKET_GET_RESULT_SHORT = "$m/{device_id}";
    public static final String PACKET_MQTT_TOPIC_CLOUD_NOTIFY_EVENT_SHORT = "$d/{app_id}";
    public static final String PACKET_MQTT_TOPIC_CLOUD_SYS_EVENT_SHORT = "$e";
    public static final String PACKET_MQTT_TOPIC_CLOUD_SUBSCRIBE_DEVICE_RESULT_SHORT = "$g/{app_id}";
    public static final String PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_SET_SHORT = "$7/{device_id}";
    public static final String PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_GET_SHORT = "$9/{device_id}";
    public static final String PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_SYNC_SHORT = "$6/{device_id}";
    public static final String PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_SET_RESULT_SHORT = "$8/{device_id}";
    public static final String PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_GET_RESULT_SHORT = "$a/{device_id}";
    public static final String PACKET_MQTT_TOPIC_CLOUD_PROBE_SHORT = "$w/{device_id}";  /*探测*/
    public static final String PACKET_MQTT_TOPIC_CLOUD_PROBE_RESULT_SHORT = "$x/{device_id}";  /*探测结果*/
    public static final String PACKET_MQTT_TOPIC_CLOUD_DEVICE_STATE_SHORT = "$y/{device_id}";

    /**
     * Pairs with PACKET_TYPE_CLOUD_APP_OFFLINE, 11, written as b.
     */
    public static final String PACKET_MQTT_TOPIC_CLOUD_OFFLINE_SHORT = "$b/{app_id}";

    /**
     * Cloud packet types are plain decimals that overlap the local numbering, e.g. 7 is also
     * PACKET_TYPE_LOCAL_DISCONNECT, so the number alone does not say which set it is from.
     */
    public static final short PACKET_TYPE_CLOUD_TICKET_GET = 21;
    public static final short PACKET_TYPE_CLOUD_TICKET_GET_RESULT = 22;
    public static final short PACKET_TYPE_CLOUD_NOTIFY_EVENT = 13;
    public static final short PACKET_TYPE_CLOUD_SYS_EVENT = 14;
    public static final short PACKET_TYPE_CLOUD_SUBSCRIPTION = 15;
    public static final short PACKET_TYPE_CLOUD_SUBSCRIPTION_RESULT = 16;
    public static final short PACKET_TYPE_CLOUD_DATA_POINT_SET = 7;
    public static final short PACKET_TYPE_CLOUD_DATA_POINT_GET = 9;
    public static final short PACKET_TYPE_CLOUD_SYNC = 6;
    public static final short PACKET_TYPE_CLOUD_DATA_POINT_SET_RESULT = 8;
    public static final short PACKET_TYPE_CLOUD_DATA_POINT_GET_RESULT = 10;
    public static final short PACKET_TYPE_CLOUD_PROBE = 32;
    public static final short PACKET_TYPE_CLOUD_PROBE_RESULT = 33;
    public static final short PACKET_TYPE_CLOUD_DEVICE_STATE = 34;
    public static final short PACKET_TYPE_CLOUD_APP_OFFLINE = 11;

    /**
     * Returns 1 unconditionally.
     */
    public static int getCurrentXlinkHeaderProtocolVersion() {
        return XLINK_HEADER_PROTOCOL_VERSION_V1;
    }

    /**
     * True only for 1; 0, 2 or any other value returns false.
     */
    public static boolean isSupportedXlinkHeaderProtocolVersion(int version) {

        if (version == XLINK_HEADER_PROTOCOL_VERSION_V1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * String.replace swaps every {device_id} for the decimal ID: with 42, "$7/{device_id}" becomes
     * "$7/42"; a null topic throws NullPointerException.
     */
    public static String buildDeviceTopic(String topic, int deviceId) {
        return topic.replace("{device_id}", Integer.toString(deviceId));
    }

    /**
     * A null clientId returns the template with {client_id} still in place; otherwise the ID is
     * lowercased, e.g. "AB12" gives "$xlink/device/ab12/info/get".
     */
    public static String buildClientTopic(String topic, String clientId) {
        return clientId != null ? topic.replace("{client_id}", clientId.toLowerCase()) : topic;
    }

    /**
     * Same null and lowercasing rules as buildClientTopic, applied to {session_id}.
     */
    public static String buildSessionTopic(String topic, String sessionId) {
        return sessionId != null ? topic.replace("{session_id}", sessionId.toLowerCase()) : topic;
    }

    /**
     * Same null and lowercasing rules as buildClientTopic, applied to {pairing_session_id}.
     */
    public static String buildPairingSessionTopic(String topic, String pairingSessionId) {
        return pairingSessionId != null ? topic.replace("{pairing_session_id}", pairingSessionId.toLowerCase()) : topic;
    }

    /**
     * Like buildDeviceTopic but for {app_id}: app 7 turns "$b/{app_id}" into "$b/7".
     */
    public static String buildAppTopic(String topic, int appId) {
        return topic.replace("{app_id}", Integer.toString(appId));
    }
}
