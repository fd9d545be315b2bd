package cn.aldevia.sdk.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Byte helpers for the packets. Multi-byte values are big-endian, as ByteBuffer writes them.
 */
public class ByteUtil {

    public static final byte[] EMPTY_BYTES = new byte[0];

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex without separators, e.g. {0x0A, 0xFF} gives "0AFF". Null gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * Inverse of bytesToHex, either case. Null or empty gives an empty array; an odd length or a
     * non-hex character throws IllegalArgumentException.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() == 0) {
            return EMPTY_BYTES;
        }
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("hex string has an odd length: " + hex);
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not a hex string: " + hex);
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }

    public static int getBytesLength(byte[] bytes) {
        return bytes == null ? 0 : bytes.length;
    }

    public static short getBytesLengthForShort(byte[] bytes) {
        return (short) getBytesLength(bytes);
    }

    /** The lowest byte of value. */
    public static byte intSubLastByte(int value) {
        return (byte) value;
    }

    /** The lowest two bytes of value. */
    public static short intSubLastShort(int value) {
        return (short) value;
    }

    public static byte[] intToByte(int value) {
        byte[] out = new byte[4];
        intToByte(out, 0, value);
        return out;
    }

    /** Writes value as 4 bytes into dst from offset. */
    public static void intToByte(byte[] dst, int offset, int value) {
        dst[offset] = (byte) (value >> 24);
        dst[offset + 1] = (byte) (value >> 16);
        dst[offset + 2] = (byte) (value >> 8);
        dst[offset + 3] = (byte) value;
    }

    public static byte[] shortToByte(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * Reads 4 bytes per int. Null gives an empty array; trailing bytes short of 4 are ignored.
     */
    public static int[] byteToIntArray(byte[] bytes) {
        if (bytes == null) {
            return new int[0];
        }
        int[] out = new int[bytes.length / 4];
        for (int i = 0; i < out.length; i++) {
            int p = i * 4;
            out[i] = ((bytes[p] & 0xFF) << 24) | ((bytes[p + 1] & 0xFF) << 16)
                    | ((bytes[p + 2] & 0xFF) << 8) | (bytes[p + 3] & 0xFF);
        }
        return out;
    }

    /** Sets (value true) or clears bit index (0 = lowest) of b. */
    public static byte setBit(byte b, int index, boolean value) {
        if (value) {
            return (byte) (b | (1 << index));
        }
        return (byte) (b & ~(1 << index));
    }

    public static byte[] digestMD5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data == null ? EMPTY_BYTES : data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
