/*
 * Holds a device-notify frame with pid bytes from a string and mac bytes from hex text, each
 * paired with a short length. Unlike discovery, getLength always counts both.
 */
package cn.aldevia.sdk.core.java.models.frame;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;

public class FrameDeviceNotify extends FrameHeader<FrameDeviceNotify> {

    public short pidLen;
    public byte[] pid;

    public short macLen;
    public byte[] mac;

    @Override
    public int getLength() {
        int length = super.getLength();
        // The 4 is the two two-byte length fields; e.g. pidLen 4 and macLen 6 give 3+4+4+6 = 17.
        length += 4 + pidLen + macLen;
        return length;
    }

    public FrameDeviceNotify setMac(String mac) {
        this.mac = ByteUtil.hexToBytes(mac);
        this.macLen = ByteUtil.getBytesLengthForShort(this.mac);
        return this;
    }

    public FrameDeviceNotify setPid(String pid) {
        this.pid = StringUtil.getBytes(pid);
        this.pidLen = ByteUtil.getBytesLengthForShort(this.pid);
        return this;
    }

}
