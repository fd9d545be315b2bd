/*
 * Formats BLE bytes as hex, reverses arrays, packs and unpacks little-endian integers, and reads a
 * device name from an advertising record. getDeviceName walks the record's length-type-data
 * structures, and uses byte2Hex(true, ...) to match a UUID field against FAE0 before it accepts a
 * name.
 */
package com.draletro.utils;

public class LeBleUtils {

    /**
     * Matched against the reversed, unpadded lowercase hex of a UUID field, so the bytes E0 FA
     * give "fae0".
     */
    private static final String FAE0 = "fae0";

    /**
     * 转换为16进制
     *
     * @param data byte[]
     * @return 十六进制格式
     */
    public static String byte2Hex(final byte... data) {
        StringBuilder buff = new StringBuilder();
        for (int i = 0; data != null && i < data.length; i++) {
            String hex = Integer.toHexString(data[i] & 0xFF);
            // Each byte becomes "0X" plus two digits, for example 0x0A gives "0X0A"; upper-casing
            // affects only the digits, and trim drops the last space.
            buff.append(hex.length() < 2 ? "0X0" : "0X");
            buff.append(hex).append(" ");
        }
        return buff.toString().toUpperCase().trim();
    }

    /**
     * No zero padding and lowercase digits, so {0x01, 0x05} gives "15"; with isReverse the last
     * byte comes first, so a little-endian field reads as written. data must not be null.
     */
    public static String byte2Hex(boolean isReverse,final byte... data) {
        StringBuilder buff = new StringBuilder();
        if(isReverse){
            for (int i = data.length-1; i >=0 ; i--) {
                String hex = Integer.toHexString(data[i] & 0xFF);
                buff.append(new StringBuilder(hex));
            }
        }else{
            for (int i = 0; i < data.length; i++) {
                String hex = Integer.toHexString(data[i] & 0xFF);
                buff.append(new StringBuilder(hex));
            }
        }
        return buff.toString().trim();
    }

    /**
     * 反转byte数组
     *
     * @param array 原byte数组
     * @return 新byte数组
     */
    public static byte[] reverse(byte[] array) {
        if (array == null) {
            return null;
        } else {
            int i = 0;
            byte[] result = new byte[array.length];
            // Fills a new array from the end, so {1, 2, 3} gives {3, 2, 1}; the input is left
            // unchanged.
            for (int j = array.length - 1; j >= 0; j--) {
                result[j] = array[i];
                i++;
            }
            return result;
        }
    }

    /**
     * Swaps in place between the inclusive indexes and returns the same array: start 1, end 3 on
     * {0, 1, 2, 3, 4} gives {0, 3, 2, 1, 4}.
     */
    public static byte[] reverse(byte[] array, int start, int end) {
        while (start < end) {
            final byte temp = array[end];
            array[end] = array[start];
            array[start] = temp;
            start++;
            end--;
        }
        return array;
    }

    /**
     * 获取蓝牙设备名称
     *
     * @param scanRecord 广播值
     * @return String
     */
    public static String getDeviceName(final byte[] scanRecord) {

        String deviceName = null;

        int index = 0;
        boolean isFound = false;
        // Each structure is [length][type][length - 1 data bytes]; length counts the type byte but
        // not itself.
        while (scanRecord != null && index >= 0 && index < scanRecord.length && scanRecord.length > 2) {
            int length = scanRecord[index];
            // A zero length (trailing padding) or a structure running past the record ends the
            // walk.
            if (length <= 0 || index + length + 1 > scanRecord.length)
                break;
            byte type = scanRecord[index + 1];

            byte[] data = new byte[length - 1];
            System.arraycopy(scanRecord, index + 2, data, 0, length - 1);

            // Moves to the next structure before the switch, which may still set index to -1 to
            // stop.
            index = index + length + 1;

            switch (type) {
                case 0x02:
                case 0x03:
                // The first UUID field that does not equal FAE0 sets index to -1, which ends the
                // loop; a name is returned only when a matching UUID field appears before it.
                case 0x14: { // 搜索的sid
                    String s = byte2Hex(true, data);
                    if (FAE0.equals(s)) {
                        isFound = true;
                    } else {
                        index = -1;
                    }
                    break;
                }

                case 0x08: // AdType.SHORT_LOCAL_NAME:
                case 0x09: {  // AdType.LOCAL_NAME_COMPLETE:
                    // A name met before the matching UUID is ignored; the bytes are decoded with
                    // the default charset.
                    if (isFound)
                        deviceName = new String(data);
                    break;
                }
            }
        }
        return deviceName;
    }

    /**
     * byte[] --> int
     *
     * @param bytes byte[]
     * @return int 数值
     */
    public static int bytes2int(byte[] bytes) {
        // Little-endian: {0x34, 0x12} gives 0x1234 = 4660. More than 4 bytes gives 0, and 4 bytes
        // with the top bit set give a negative int.
        int result = 0;
        if (bytes != null && bytes.length <= 4) {
            for (int i = 0; i < bytes.length; i++) {
                result |= ((bytes[i] & 0xff) << 8 * i);
            }
        }
        return result;
    }

    /**
     * byte[] --> long
     *
     * @param bytes byte[]
     * @return long 数值
     */
    public static long bytes2Long(byte[] bytes) {
        long result = 0;
        if (bytes != null && bytes.length <= 8) {
            for (int i = 0; i < bytes.length; i++) {
                // The cast to long happens before the shift, so shifts of 32 to 56 bits keep their
                // bits; more than 8 bytes gives 0.
                result |= ((long) (bytes[i] & 0xff)) << 8 * i;
            }
        }
        return result;
    }

    public static byte hi2int16(short deviceConstType) {
        // High byte of a 16-bit value: 0x1234 gives 0x12.
        return (byte) (deviceConstType >> 8);
    }

    public static byte lo2int16(short deviceConstType) {
        return (byte) (deviceConstType & 0xFF);
    }

    /**
     * Both bytes are masked, so the result is 0 to 65535: lo 0x34, hi 0x12 gives 0x1234. Note that
     * the order here is lo, hi.
     */
    public static int merge(byte lo, byte hi) {
        return ((lo & 0xff) + ((hi & 0xff) << 8));
    }

    public static short mergeInt16(byte hi, byte lo) {
        // hi is not masked, so it sign-extends: hi 0xFF, lo 0x00 gives (short) 0xFF00 = -256.
        return (short) ((hi << 8) + (lo & 0xFF));
    }
}
