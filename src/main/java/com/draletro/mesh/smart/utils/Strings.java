/*
 * Converts between strings and byte arrays in the platform default charset, with optional
 * fixed-length padding or cutting, and tests for blank text.
 */
package com.draletro.mesh.smart.utils;

import java.nio.charset.Charset;

public final class Strings {

    private Strings() {
    }


    /**
     * When length is above zero the result is always exactly length bytes: "abc" with length 5
     * gives 61 62 63 00 00, and with length 2 gives 61 62, which can split a multibyte character.
     */
    public static byte[] stringToBytes(String srcString, int length) {
        if (length <= 0) {
            return srcString.getBytes(Charset.defaultCharset());
        }
        byte[] srcBytes = new byte[length];
        byte[] bytes = srcString.getBytes(Charset.defaultCharset());
        if (bytes.length <= length) {
            System.arraycopy(bytes, 0, srcBytes, 0, bytes.length);
        } else {
            System.arraycopy(bytes, 0, srcBytes, 0, length);
        }
        return srcBytes;
    }

    public static byte[] stringToBytes(String srcString) {
        return stringToBytes(srcString, 0);
    }

    public static String bytesToString(byte[] bytes) {
        // Null or empty input gives null; trim() also strips the zero bytes padded in by
        // stringToBytes.
        return (bytes != null && bytes.length > 0) ? new String(bytes, Charset.defaultCharset()).trim() : null;
    }


    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

}
