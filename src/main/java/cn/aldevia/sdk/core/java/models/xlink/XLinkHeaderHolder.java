package cn.aldevia.sdk.core.java.models.xlink;

import cn.aldevia.sdk.core.protocol.ProtocolConstant;

/**
 * A header preset with the tag and the current header protocol version.
 */
public class XLinkHeaderHolder extends XLinkHeader {

    public XLinkHeaderHolder() {
        xlinkTag = XLINK_HEADER_TAG_BYTES;
        version = (byte) ProtocolConstant.getCurrentXlinkHeaderProtocolVersion();
    }
}
