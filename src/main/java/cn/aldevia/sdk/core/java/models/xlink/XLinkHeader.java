package cn.aldevia.sdk.core.java.models.xlink;

import java.nio.charset.Charset;

/**
 * Optional header in front of a LAN datagram: the tag bytes, a 1-byte version, a 2-byte option
 * length and the option bytes, as PacketManager.packetXlinkHeader writes them.
 */
public class XLinkHeader {

    public static final byte[] XLINK_HEADER_TAG_BYTES = "XLINK".getBytes(Charset.forName("US-ASCII"));

    public byte[] xlinkTag;
    public byte version;
    public short optionLen;
    public byte[] optionContent;

    /**
     * Bytes the header takes when written: absent tag or options take none.
     */
    public int getLength() {
        return (xlinkTag == null ? 0 : xlinkTag.length)
                + 1
                + 2
                + (optionContent == null ? 0 : optionContent.length);
    }
}
