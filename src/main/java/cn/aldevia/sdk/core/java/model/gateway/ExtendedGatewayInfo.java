package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrameHeaderPacket;

/**
 * Extended block at the end of the gateway info response: an option frame header, the cloud
 * device id, the device type and the client id with a 1-byte length.
 */
public class ExtendedGatewayInfo extends OptionFrameHeaderPacket {
    public int deviceId;
    public byte deviceType;
    public byte clientIdLen;
    public byte[] clientId;

    public ExtendedGatewayInfo() {
    }
}
