/*
 * Holds one device's identity and descriptive data for the SDK and integrating projects, and
 * renders it as JSON text. Identity lives in a MacPidHelper that also drives equality and hashing,
 * so two instances whose helpers compare equal are equal whatever their other fields hold. The
 * other fields are plain getters and setters. putJson writes a shared core set that both toJson
 * and toString start from, and mergeWithCoreDevice refreshes link-level fields from another
 * instance.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.JsonBuilder;

import java.io.Serializable;

/**
 * 接入工程及SDK内部使用，用于一些设备的数据的获取
 */
public class XLinkCoreDevice implements XLinkDeviceReader, Serializable {

    /**
     * The reference is final, so identity changes only through the helper's setters. Changing MAC
     * or product ID changes equals and hashCode, so an instance should not be altered while it
     * sits in a hash-based collection.
     */
    protected final MacPidHelper mMacPidHelper = new MacPidHelper();
    protected int mWifiVersion;
    protected byte mProtocolVersion;
    protected int mDeviceType;
    protected boolean mBound;
    private short mMaxKeyExchangeParamLength;
    private byte mSuppertedEncryptType;
    private int mDHType;


    /**
     * Writes the shared core fields, and is protected so subclasses can extend what both toJson
     * and toString emit. The mSubscribedDate field goes out under the key subscriptionDate.
     */
    protected void putJson(JsonBuilder json) {
        json.put("mac", mMacPidHelper.getMacAddress())
                .put("pid", mMacPidHelper.getProductId())
                .put("deviceId", mDeviceId)
                .put("protocolVersion", mProtocolVersion)
                .put("subscriptionDate", mSubscribedDate)
                .put("subscriptionSource", mSubscriptionSource)
                .put("deviceName", mDeviceName)
                .put("bound", mBound)
                .put("dhType", mDHType)
                .put("lastLogin", mLastLogin)
                .put("SN", mSN);

    }

    @Override
    public boolean equals(Object obj) {
        // Only the helper is compared; every other field, including device ID and name, plays no
        // part in equality.
        if (CommonUtil.isClassEquals(this.getClass(), obj)) {
            XLinkCoreDevice core = (XLinkCoreDevice) obj;
            return this.mMacPidHelper.equals(core.mMacPidHelper);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same helper as equals, which keeps equal objects hashing alike.
        return mMacPidHelper.hashCode();
    }

    @Override
    public String toString() {
        JsonBuilder json = new JsonBuilder();
        // Core fields are written first, then the hardware, activation and role fields that toJson
        // leaves out, so toString gives the fuller picture.
        putJson(json);
        json.put("wifiVersion", mWifiVersion)
                .put("maxKeyExchangeParamLength", mMaxKeyExchangeParamLength)
                .put("supportedEncryptType", mSuppertedEncryptType)
                .put("isActive", mIsActive)
                .put("activeDate", mActiveDate)
                .put("authorizeCode", mAuthorizeCode)
                .put("mcuMod", mMcuMod)
                .put("mcuVersion", mMcuVersion)
                .put("firmwareMod", mFirmwareMod)
                .put("firmwareVersion", mFirmwareVersion)
                .put("role", mRole)
                .put("authority", mAuthority);
        return json.toString();

    }

    public String toJson() {
        JsonBuilder json = new JsonBuilder();
        // Emits only the core set from putJson, without firmware, MCU, authorization or role data.
        putJson(json);
        return json.toString();
    }

    /**
     * Copies the connection and encryption fields from another instance: MAC, product ID, device
     * type, bound state, protocol version, key exchange length, encrypt type and DH type. Name,
     * activation, firmware, subscription and serial data are left as they are.
     */
    public void mergeWithCoreDevice(XLinkCoreDevice device) {
        // Merging with itself or with null does nothing.
        if (device == this || device == null) {
            return;
        }
        // Changes identity, so equals and hashCode of this instance change too.
        mMacPidHelper.setMac(device.mMacPidHelper.getMac());
        mMacPidHelper.setProductId(device.mMacPidHelper.getProductId());
        setDeviceType(device.getDeviceType());
        setBound(device.isBound());
        setProtocolVersion(device.getProtocolVersion());
        setMaxKeyExchangeParamLength(device.getMaxKeyExchangeParamLength());
        setSuppertedEncryptType(device.getSuppertedEncryptType());
        setDHType(device.getDHType());
        // A zero ID in the source is treated as not yet known, so it never wipes an ID already
        // held here; for example, a held 42 stays 42 when the source has 0.
        if (device.getDeviceId() != 0) {
            setDeviceId(device.getDeviceId());
        }
    }

    @Override
    public String getMacAddress() {
        return mMacPidHelper.getMacAddress();
    }

    @Override
    public String getProductId() {
        return mMacPidHelper.getProductId();
    }

    @Override
    public String getDeviceTag() {
        return mMacPidHelper.getDeviceTag();
    }

    public void setMac(byte[] mac) {
        mMacPidHelper.setMac(mac);
    }

    public void setMacAddress(String macAddress){
        mMacPidHelper.setMacAddress(macAddress);
    }

    public void setProductId(String productId) {
        mMacPidHelper.setProductId(productId);
    }

    public byte[] getMac() {
        return mMacPidHelper.getMac();
    }

    public int getWifiVersion() {
        return mWifiVersion;
    }

    public void setWifiVersion(int wifiVersion) {
        this.mWifiVersion = wifiVersion;
    }

    public byte getProtocolVersion() {
        return mProtocolVersion;
    }

    public void setProtocolVersion(byte protocolVersion) {
        this.mProtocolVersion = protocolVersion;
    }

    /**
     * Marked deprecated, but mergeWithCoreDevice still reads it.
     */
    @Deprecated
    public int getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(int deviceType) {
        this.mDeviceType = deviceType;
    }

    public boolean isBound() {
        return mBound;
    }

    public void setBound(boolean bound) {
        this.mBound = bound;
    }

    public short getMaxKeyExchangeParamLength() {
        return mMaxKeyExchangeParamLength;
    }

    public void setMaxKeyExchangeParamLength(short maxKeyExchangeParamLength) {
        this.mMaxKeyExchangeParamLength = maxKeyExchangeParamLength;
    }

    public byte getSuppertedEncryptType() {
        return mSuppertedEncryptType;
    }

    public void setSuppertedEncryptType(byte suppertedEncryptType) {
        this.mSuppertedEncryptType = suppertedEncryptType;
    }

    public int getDHType() {
        return mDHType;
    }

    public void setDHType(int dhType) {
        this.mDHType = dhType;
    }

    //deviceInfo
    protected int mDeviceId;
    protected String mDeviceName;
    protected boolean mIsActive;
    protected String mActiveDate;
    protected String mLastLogin;
    //hardwareInfo
    protected String mActiveCode;
    protected String mAuthorizeCode;
    protected String mMcuMod;
    protected int mMcuVersion;
    protected String mFirmwareMod;
    protected int mFirmwareVersion;
    protected int mRole;
    protected String mAuthority;
    protected String mSN;
    //subscription
    protected int mSubscriptionSource;
    protected String mSubscribedDate;

    /**
     * The getters below implement the reader interface and return stored values without checks or
     * defaults, so unset strings are null and unset numbers are 0.
     */
    @Override
    public int getDeviceId() {
        return mDeviceId;
    }

    @Override
    public String getDeviceName() {
        return mDeviceName;
    }

    @Override
    public boolean isIsActive() {
        return mIsActive;
    }

    @Override
    public String getActiveDate() {
        return mActiveDate;
    }

    @Override
    public String getLastLogin() {
        return mLastLogin;
    }

    @Override
    public String getActiveCode() {
        return mActiveCode;
    }

    @Override
    public String getAuthorizeCode() {
        return mAuthorizeCode;
    }

    @Override
    public String getMcuMod() {
        return mMcuMod;
    }

    @Override
    public int getMcuVersion() {
        return mMcuVersion;
    }

    @Override
    public String getFirmwareMod() {
        return mFirmwareMod;
    }

    @Override
    public int getFirmwareVersion() {
        return mFirmwareVersion;
    }

    @Override
    public int getRole() {
        return mRole;
    }

    @Override
    public String getAuthority() {
        return mAuthority;
    }

    @Override
    public String getSN() {
        return mSN;
    }

    @Override
    public int getSubscriptionSource() {
        return mSubscriptionSource;
    }

    @Override
    public String getSubscribedDate() {
        return mSubscribedDate;
    }

    /**
     * Setters store values as given, with no validation. None of them changes equality, which
     * rests only on mMacPidHelper.
     */
    public void setDeviceId(int deviceId) {
        mDeviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setIsActive(boolean isActive) {
        mIsActive = isActive;
    }

    public void setActiveDate(String activeDate) {
        mActiveDate = activeDate;
    }

    public void setLastLogin(String lastLogin) {
        mLastLogin = lastLogin;
    }

    public void setActiveCode(String activeCode) {
        mActiveCode = activeCode;
    }

    public void setAuthorizeCode(String authorizeCode) {
        mAuthorizeCode = authorizeCode;
    }

    public void setMcuMod(String mcuMod) {
        mMcuMod = mcuMod;
    }

    public void setMcuVersion(int mcuVersion) {
        mMcuVersion = mcuVersion;
    }

    public void setFirmwareMod(String firmwareMod) {
        mFirmwareMod = firmwareMod;
    }

    public void setFirmwareVersion(int firmwareVersion) {
        mFirmwareVersion = firmwareVersion;
    }

    public void setRole(int role) {
        mRole = role;
    }

    public void setAuthority(String authority) {
        mAuthority = authority;
    }

    public void setSN(String SN) {
        mSN = SN;
    }

    public void setSubscriptionSource(int subscriptionSource) {
        mSubscriptionSource = subscriptionSource;
    }

    public void setSubscribedDate(String subscribedDate) {
        mSubscribedDate = subscribedDate;
    }
}
