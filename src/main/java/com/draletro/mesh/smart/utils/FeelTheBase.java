package com.draletro.mesh.smart.utils;

/**
 * Hex helpers for the tune download commands.
 */
public class FeelTheBase {

    /**
     * Upper-case hex of a value, without leading zeros: 1200 gives "4B0".
     */
    public static String encodeHEX(int value) {
        return Integer.toHexString(value).toUpperCase();
    }

    /**
     * Two hex digits per byte, first pair first: "04B0" gives 0x04, 0xB0. Null or empty gives
     * null.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
