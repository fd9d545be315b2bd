package cn.aldevia.sdk.v5.util;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.core.java.inner.XLinkGatewayDeviceManager;
import cn.aldevia.sdk.core.java.model.gateway.SubDeviceTicketInfo;
import cn.aldevia.sdk.core.model.XLinkCoreSubDeviceTicketResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Gateway facts about a device tag, from what the core learnt of the gateways' sub-device lists.
 */
public class XLinkGatewayDeviceHelper {

    /** The gateway lists the sub-device. */
    public static final byte HARDWARE_STATE_ONLINE = 1;
    /** No gateway lists the device. */
    public static final byte HARDWARE_STATE_UNKNOWN = -1;

    /**
     * 0 unknown, 1 gateway, 2 sub-device (XLinkGatewayDeviceManager.DEVICE_TYPE_*).
     */
    public static int getDeviceTypeByDevTag(String devTag) {
        return XLinkGatewayDeviceManager.getInstance().getDeviceType(devTag);
    }

    /**
     * The tag of the gateway the sub-device sits behind, or null.
     */
    public static String getGatewayDevTagBySubDevTag(String subDevTag) {
        return XLinkGatewayDeviceManager.getInstance().getGatewayDevTag(subDevTag);
    }

    /**
     * Whether the sub-device is present behind a gateway: HARDWARE_STATE_ONLINE while a gateway
     * lists it, HARDWARE_STATE_UNKNOWN otherwise.
     */
    public static byte getSubDeviceHardwareState(String subDevTag) {
        return getDeviceTypeByDevTag(subDevTag) == XLinkGatewayDeviceManager.DEVICE_TYPE_SUB_DEVICE
                ? HARDWARE_STATE_ONLINE : HARDWARE_STATE_UNKNOWN;
    }

    /**
     * One ticket result (mac, pid, ticket) per entry of a gateway's ticket answer.
     */
    public static List<XLinkCoreSubDeviceTicketResult> parseSubDeviceTicketPacket(List<SubDeviceTicketInfo> infos) {
        List<XLinkCoreSubDeviceTicketResult> results = new ArrayList<>();
        if (infos == null) {
            return results;
        }
        for (SubDeviceTicketInfo info : infos) {
            if (info == null || info.deviceIdFrame == null) {
                continue;
            }
            results.add(new XLinkCoreSubDeviceTicketResult(info.deviceIdFrame.mac,
                    StringUtil.getStringEmptyDefault(info.deviceIdFrame.pid), info.ticket));
        }
        return results;
    }
}
