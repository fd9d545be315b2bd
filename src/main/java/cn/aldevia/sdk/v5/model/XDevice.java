/*
 * Extends the core device model with SDK-level connection state and a pending share ticket.
 * Connection states are not stored on the object; each getter asks the device manager by device
 * tag, so copies that share a tag report the same state. JSON output adds the local and cloud
 * state names to the core fields. mergeXDevice copies identity, firmware, authorization and
 * subscription fields from another instance.
 */
package cn.aldevia.sdk.v5.model;

import cn.aldevia.sdk.common.JsonBuilder;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * device model
 */
public class XDevice extends XLinkCoreDevice {

    /**
     * 设备事件
     */
    public enum Event {
        SUBSCRIBE, UNSUBSCRIBE, INFO, PROPERTY
    }

    /**
     * 设备状态
     */
    public enum State {
        DETACHED, DISCONNECTED, CONNECTING, CONNECTED;
    }
    private byte[] mPendingShareTicket;

    public XDevice() {
        super();
    }

    /**
     * Builds an empty device and then copies the core device's fields onto it.
     */
    public XDevice(XLinkCoreDevice device) {
        this();
        mergeWithCoreDevice(device);
    }

    public byte[] getPendingShareTicket() {
        return mPendingShareTicket;
    }

    public void setPendingShareTicket(byte[] pendingShareTicket) {
        this.mPendingShareTicket = pendingShareTicket;
    }

    /**
     * 获取本地连接状态
     * @return XDevice.State
     */
    public XDevice.State getLocalConnectionState() {
        return XLinkDeviceManager.getInstance().getDeviceLocalState(getDeviceTag());
    }

    /**
     * 获取云端连接状态
     * @return XDevice.State
     */
    public XDevice.State getCloudConnectionState() {
        return XLinkDeviceManager.getInstance().getDeviceCloudState(getDeviceTag());
    }

    /**
     * 获取设备连接状态
     * @return XDevice.State
     */
    public XDevice.State getConnectionState() {
        return XLinkDeviceManager.getInstance().getDeviceConnectedState(getDeviceTag());
    }

    @Override
    protected void putJson(JsonBuilder json) {
        super.putJson(json);
        // The state names, such as CONNECTED, are read from the manager at the moment of
        // serialization rather than from stored fields.
        json.put("localState", getLocalConnectionState().name())
        .put("cloudState", getCloudConnectionState().name());
    }

    /**
     * A null argument is ignored. The pending share ticket is not copied, and the MAC address and
     * product id are set on this object's own helper instead of sharing the other helper.
     */
    protected void mergeXDevice(XDevice device){
        if(device!=null){
            this.mMacPidHelper.setMacAddress(device.mMacPidHelper.getMacAddress());
            this.mMacPidHelper.setProductId(device.mMacPidHelper.getProductId());
            this.mDeviceId = device.mDeviceId;
            this.mDeviceName = device.mDeviceName;
            this.mIsActive = device.mIsActive;
            this.mActiveDate =device.mActiveDate;
            this.mLastLogin = device.mLastLogin;

            this.mActiveCode = device.mActiveCode;
            this.mAuthorizeCode = device.mAuthorizeCode;
            this.mMcuMod= device.mMcuMod;
            this.mMcuVersion = device.mMcuVersion;
            this.mFirmwareMod = device.mFirmwareMod;
            this.mFirmwareVersion = device.mFirmwareVersion;

            this.mRole = device.mRole;
            this.mAuthority = device.mAuthority;
            this.mSN = device.mSN;
            this.mSubscribedDate = device.mSubscribedDate;
        }
    }

    protected XDevice getDeviceHolder() {
        // Returns this same instance, not a copy.
        return this;
    }

    public static XDevice fromJson(String json){
        // A new Gson instance is built on every call, and fields are filled by reflection without
        // going through the state getters.
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, XDevice.class);
    }
}
