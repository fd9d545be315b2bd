/*
 * Decides whether a discovered device, given its mac and pid, needs connecting.
 */
package cn.aldevia.sdk.core.java.xlinkpro;

public interface DeviceConnectedAction {
    boolean isNeedConnectDevice(String mac, String pid);
}
