package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;

import java.util.Locale;

/**
 * Static helpers about devices: the device tag, the state of pairing and session, and taking over
 * what the cloud says about a subscribed device.
 */
public class DeviceHelper {

    /**
     * The tag that names a device everywhere in the SDK: upper-case hex mac, "_", product id.
     */
    public static String generateDeviceTag(String mac, String pid) {
        return (mac == null ? "" : mac.toUpperCase(Locale.US)) + "_" + (pid == null ? "" : pid);
    }

    public static boolean isPairingSessionValid(String mac) {
        PairingReadable pairing = XLinkCoreDeviceManager.getInstance().getReadablePairingSession(mac);
        return pairing != null && pairing.isPairingSessionValid();
    }

    public static boolean isSessionValid(String devTag) {
        return XLinkCoreDeviceManager.getInstance().getSession(devTag) != null;
    }

    public static void mergeSubscribedDevice(XLinkCoreDevice device, DeviceApi.SubscribeDevicesResponse.Device info) {
        if (device == null || info == null) {
            return;
        }
        if (info.id != 0) {
            device.setDeviceId(info.id);
        }
        device.setDeviceName(info.name);
        device.setIsActive(info.isActive);
        device.setActiveDate(info.activeDate);
        device.setActiveCode(info.activeCode);
        device.setAuthorizeCode(info.authorizeCode);
        device.setLastLogin(info.lastLogin);
        device.setMcuMod(info.mcuMod);
        device.setMcuVersion(info.mcuVersion);
        device.setFirmwareMod(info.firmwareMod);
        device.setFirmwareVersion(info.firmwareVersion);
        device.setRole(info.role);
        device.setAuthority(info.authority);
        device.setSN(info.sn);
        device.setSubscriptionSource(info.source);
        device.setSubscribedDate(info.subscribeDate);
    }
}
