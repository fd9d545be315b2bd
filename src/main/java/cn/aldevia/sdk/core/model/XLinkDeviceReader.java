package cn.aldevia.sdk.core.model;

/**
 * Read-only view of a device: its identity plus the device, hardware and subscription info the
 * cloud keeps for it.
 */
public interface XLinkDeviceReader extends XLinkCoreDeviceReader {

    int getDeviceId();

    String getDeviceName();

    boolean isIsActive();

    String getActiveDate();

    String getLastLogin();

    String getActiveCode();

    String getAuthorizeCode();

    String getMcuMod();

    int getMcuVersion();

    String getFirmwareMod();

    int getFirmwareVersion();

    int getRole();

    String getAuthority();

    String getSN();

    int getSubscriptionSource();

    String getSubscribedDate();
}
