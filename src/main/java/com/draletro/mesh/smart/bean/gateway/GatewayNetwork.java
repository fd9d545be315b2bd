/*
 * Carries a Wi-Fi password together with the platform ScanResult it belongs to, so both can pass
 * through an Android Parcel, for example inside a Bundle.
 */
package com.draletro.mesh.smart.bean.gateway;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 记录连接网关的Wifi的相关参数信息
 */


public class GatewayNetwork implements Parcelable {

    /**
     * Fixed key for putting this object into a Bundle; sender and receiver must use the same
     * constant.
     */
    public static final String BUNDLE_GATEWAY_NETWORK = "bundle_gateway_network";


    /**
     * 密码
     */
    private String password;

    /**
     * 扫描到的Wifi信息包含在里边
     */
    private ScanResult scanResult;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.password);
        dest.writeParcelable(this.scanResult, flags);
    }

    public GatewayNetwork() {
    }

    /**
     * Reads the password and then the ScanResult, the order writeToParcel uses; the ScanResult
     * class loader lets readParcelable rebuild it, and a null written by writeParcelable comes
     * back as null.
     */
    protected GatewayNetwork(Parcel in) {
        this.password = in.readString();
        this.scanResult = in.readParcelable(ScanResult.class.getClassLoader());
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public static final Creator<GatewayNetwork> CREATOR = new Creator<GatewayNetwork>() {
        @Override
        public GatewayNetwork createFromParcel(Parcel source) {
            return new GatewayNetwork(source);
        }

        @Override
        public GatewayNetwork[] newArray(int size) {
            return new GatewayNetwork[size];
        }
    };
}
