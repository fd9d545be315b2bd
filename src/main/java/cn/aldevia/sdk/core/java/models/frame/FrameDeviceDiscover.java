/*
 * Holds a device-discovery frame: a product id taken from a string and a mac taken from hex text,
 * each paired with a short length. getLength starts from the header's three bytes and adds two
 * length bytes plus the pid. Frame type 1 also adds two more length bytes plus the mac. putJson
 * adds these fields to the header's JSON.
 */
package cn.aldevia.sdk.core.java.models.frame;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.JsonBuilder;
import cn.aldevia.sdk.common.StringUtil;

public class FrameDeviceDiscover extends FrameHeader<FrameDeviceDiscover> {

    public short pidLen;
    public byte[] pid;

    public short macLen;
    public byte[] mac;

    @Override
    public int getLength() {
        int length = super.getLength();
        // e.g. pidLen 4 on frame type 0 gives 3+2+4 = 9; on type 1 with macLen 6 it gives 9+8 =
        // 17.
        length += 2 + pidLen;
        // frame type 1 also carries the mac
        if(frameType == 1) {
            length += 2 + macLen;
        }
        return length;
    }

    public FrameDeviceDiscover setMac(String mac) {
        this.mac = ByteUtil.hexToBytes(mac);
        // getLength uses macLen rather than the array, so setting mac directly without this setter
        // leaves the size wrong.
        this.macLen = ByteUtil.getBytesLengthForShort(this.mac);
        return this;
    }

    public FrameDeviceDiscover setPid(String pid) {
        this.pid = StringUtil.getBytes(pid);
        this.pidLen = ByteUtil.getBytesLengthForShort(this.pid);
        return this;
    }


    @Override
    protected void putJson(JsonBuilder b) {
        super.putJson(b);
        b.put("pidLen",pidLen)
                .putBytesToString("pid",pid)
                .put("macLen",macLen)
                .putBytesToHex("mac",mac);
    }
}
