package cn.aldevia.sdk.core.java.models.xlink;

/**
 * A device to scan for on the LAN: its mac (null scans by pid only) and pid. Two holders are
 * equal when both values are.
 */
public class DeviceHolder {
    private String mac;
    private String pid;

    public String getMac() {
        return mac;
    }

    public DeviceHolder setMac(String mac) {
        this.mac = mac;
        return this;
    }

    public String getPid() {
        return pid;
    }

    public DeviceHolder setPid(String pid) {
        this.pid = pid;
        return this;
    }

    public boolean isEqual(String mac, String pid) {
        return same(this.mac, mac) && same(this.pid, pid);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceHolder)) {
            return false;
        }
        DeviceHolder other = (DeviceHolder) o;
        return isEqual(other.mac, other.pid);
    }

    @Override
    public int hashCode() {
        return (mac == null ? 0 : mac.hashCode()) * 31 + (pid == null ? 0 : pid.hashCode());
    }
}
