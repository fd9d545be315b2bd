/*
 * Holds a gateway info response: message id, protocol version, bound flag, mac and pid with their
 * byte lengths, and three optional OptionFrame fields. It has no builder. hasExtendedInfo() works
 * out from the already-filled fields whether packetLen leaves any bytes beyond them.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class DeviceGatewayInfoResponsePacket extends TLVHeaderPacket {

    public short msgId;

    public byte protocolVersion;

    public byte bound;

    public byte macLen;

    public byte[] mac;

    public byte pidLen;

    public byte[] pid;

    public ExtendedGatewayInfo extendedInfo;

    public DeviceGatewayInfoResponsePacket() {
    }

    public boolean hasExtendedInfo() {
        int sumLen = 0;
        // Each non-null option then subtracts its packetLen plus 3. Example: packetLen 30 with
        // macLen 6 and pidLen 8 leaves 30-2-1-1-1-6-1-8 = 10. A keyExchangeMethod of packetLen 2
        // takes 5 more, leaving 5, so the result is true.
        sumLen = packetLen - 2 //!msgId
                - 1 //!protocolVersion
                - 1 //!bound
                - 1 //!macLen
                - macLen //!mac
                - 1 //!pidLen
                - pidLen //!pid
        ;
        sumLen -= keyExchangeMethod != null ? keyExchangeMethod.packetLen + 3 : 0;
        sumLen -= keyExchangeMaxPParamLength != null ? keyExchangeMaxPParamLength.packetLen + 3 : 0;
        sumLen -= encryptionMethod != null ? encryptionMethod.packetLen + 3 : 0;
        return sumLen > 0;
    }

    public OptionFrame keyExchangeMethod;

    public OptionFrame keyExchangeMaxPParamLength;

    public OptionFrame encryptionMethod;
}
