package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

/**
 * Device answer to a pairing or session handshake. On success (ret 0) it carries an 8-byte id
 * and a 16-byte key.
 */
public class HandshakeDeviceResponse extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;
    public byte ret;
    public byte[] sessionId;
    public byte[] sessionKey;

    public HandshakeDeviceResponse() {
    }

    public boolean isSuccess() {
        return ret == 0;
    }
}
