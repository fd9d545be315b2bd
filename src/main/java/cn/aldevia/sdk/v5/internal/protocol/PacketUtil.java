/*
 * Static helpers that read header bits from the first byte of a raw packet, hash an int through
 * ByteUtil.digestMD5, and wrap core data points in the v5 XLinkDataPoint model. The version and
 * subtype readers look only at src[0] and throw NullPointerException for a null or empty array.
 * The has-checks inherit that behaviour.
 */
package cn.aldevia.sdk.v5.internal.protocol;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PacketUtil {

    public static int getVersion(byte[] src) {
        if (src == null || src.length == 0) {
            throw new NullPointerException("parse src is null or length = 0");
        }
        // The high nibble is the version; for a first byte of 0x38 this gives (0x38 & 0xF0) >> 4 =
        // 3.
        int version = (src[0] & 0xF0) >> 4;
        return version;
    }

    public static int getSubType(byte[] src) {
        if (src == null || src.length == 0) {
            throw new NullPointerException("parse src is null or length = 0");
        }
        // Only bit 3 survives the mask and shift, so the result is 0 or 1; for 0x38, (0x38 & 0x0F)
        // >> 3 = 0x08 >> 3 = 1.
        int subType = (src[0] & 0x0F) >> 3;
        return subType;
    }

    public static boolean hasVersion(byte[] src, int version) {
        int packetVersion = getVersion(src);
        return packetVersion == version;
    }

    public static boolean hasVersionAndSubType(byte[] src, int version, int subType) {
        int v = getVersion(src);
        if (v != version) {
            return false;
        }
        int s = getSubType(src);
        return s == subType;
    }

    /**
     * The int is laid out least significant byte first before hashing, so 0x01020304 becomes
     * {0x04, 0x03, 0x02, 0x01}.
     */
    public static byte[] md5OfInt(int src) {
        byte[] deviceId = new byte[4];
        deviceId[3] = (byte) ((src >> 24) & 0xFF);
        deviceId[2] = (byte) ((src >> 16) & 0xFF);
        deviceId[1] = (byte) ((src >> 8) & 0xFF);
        deviceId[0] = (byte) ((src) & 0xFF);
        return ByteUtil.digestMD5(deviceId);
    }

    public static List<XLinkDataPoint> toDataPoints(Collection<XLinkCoreDataPoint> dataPoints) {
        List<XLinkDataPoint> result = new ArrayList<>();
        if (dataPoints != null && dataPoints.size() != 0) {
            for (XLinkCoreDataPoint dataPoint : dataPoints) {
                result.add(new XLinkDataPoint(dataPoint));
            }
        }
        return result;
    }

}
