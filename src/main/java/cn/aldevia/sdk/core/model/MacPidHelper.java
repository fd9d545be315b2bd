/*
 * Holds a device's mac and product id and keeps the hex mac string and the device tag derived from
 * them current on every accepted change. Equality and hashing use the tag alone.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;

public final class MacPidHelper implements XLinkCoreDeviceReader {

    protected String mProductId = "";
    protected byte[] mMac;
    protected String mMacAddress = "";
    protected String mDeviceTag = "";

    public byte[] getMac() {
        return mMac;
    }

    /**
     * The address is refreshed before the tag because the tag is generated from mMacAddress.
     */
    public void setMac(byte[] mac) {
        mMac = mac;
        updateMacAddress();
        updateDeviceTag();
    }

    @Override
    public String getMacAddress() {
        return mMacAddress;
    }

    /**
     * Empty input is ignored. Otherwise the hex is parsed to bytes and stored through setMac, so
     * the kept address is rebuilt from those bytes.
     */
    public void setMacAddress(String mac) {
        if (StringUtil.isEmpty(mac)) {
            return;
        }
        //TODO here need verify whether or not a mac-address
        setMac(ByteUtil.hexToBytes(mac));
    }

    @Override
    public String getProductId() {
        return mProductId;
    }

    /**
     * An empty pid is ignored, leaving the earlier pid and tag in place.
     */
    public void setProductId(String pid) {
        if (StringUtil.isEmpty(pid)) {
            return;
        }
        mProductId = pid;
        updateDeviceTag();
    }

    @Override
    public String getDeviceTag() {
        return mDeviceTag;
    }

    protected void updateMacAddress() {
        this.mMacAddress = ByteUtil.bytesToHex(mMac);
    }

    protected void updateDeviceTag() {
        this.mDeviceTag = DeviceHelper.generateDeviceTag(mMacAddress, mProductId);
    }

    @Override
    public int hashCode() {
        return getDeviceTag().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (CommonUtil.isClassEquals(getClass(), obj)) {
            MacPidHelper helper = (MacPidHelper) obj;
            return StringUtil.equals(getDeviceTag(), helper.getDeviceTag());
        }
        return false;
    }
}
