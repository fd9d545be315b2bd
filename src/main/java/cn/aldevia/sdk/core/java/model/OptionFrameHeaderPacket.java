package cn.aldevia.sdk.core.java.model;

/**
 * Header of an option frame: a 1-byte type and a 2-byte length of what follows.
 */
public class OptionFrameHeaderPacket {

    public byte packetType;

    public short packetLen;
}
