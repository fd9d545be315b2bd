package cn.aldevia.sdk.common;

import java.nio.charset.Charset;

/**
 * String helpers of the SDK; text is UTF-8 on the wire.
 */
public class StringUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Null-safe: two nulls are equal. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** UTF-8 bytes; null gives an empty array. */
    public static byte[] getBytes(String s) {
        return s == null ? ByteUtil.EMPTY_BYTES : s.getBytes(UTF8);
    }

    /** UTF-8 text of bytes; null gives "". */
    public static String getStringEmptyDefault(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, UTF8);
    }

    /** Dotted form of an address, e.g. {192, 168, 1, 2} gives "192.168.1.2". */
    public static String bytesToIp(byte[] address) {
        if (address == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < address.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(address[i] & 0xFF);
        }
        return sb.toString();
    }

    /** "[a, b]" for {"a", "b"}; null gives "null". */
    public static String beautifulArray(String[] array) {
        if (array == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(array[i]);
        }
        return sb.append(']').toString();
    }
}
