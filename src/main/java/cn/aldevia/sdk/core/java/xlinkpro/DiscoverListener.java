/*
 * Callback for a device's discovery answer, with mac and pid in raw and text form.
 */
package cn.aldevia.sdk.core.java.xlinkpro;

public interface DiscoverListener {
    void onDeviceResponseInfo(byte[] macInt, byte[] pid, String macStr, String pidStr);
}
