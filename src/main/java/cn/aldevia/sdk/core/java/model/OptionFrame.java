package cn.aldevia.sdk.core.java.model;

/**
 * Option frame: 1-byte type, 2-byte length, then packetLen value bytes.
 */
public class OptionFrame extends OptionFrameHeaderPacket {

    public byte[] packetValue;

    public OptionFrame() {
    }

    /**
     * Size of the whole frame on the wire: the 3 header bytes plus the value.
     */
    public short getFrameLen() {
        return (short) (3 + packetLen);
    }
}
