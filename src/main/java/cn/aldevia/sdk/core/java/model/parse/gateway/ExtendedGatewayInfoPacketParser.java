/*
 * Converts an ExtendedGatewayInfo between bytes and its model. It starts with an option-frame
 * header handled by OptionFrameHeaderPacketPacketParser, then a big-endian deviceId, a deviceType
 * byte, a one-byte clientIdLen and clientId. parse continues from the offset the header parser
 * returns. toBytes writes the header bytes, if any, then the body into a buffer of parseLen bytes.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.ExtendedGatewayInfo;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFrameHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ExtendedGatewayInfoPacketParser {

    private static void checkLength(ByteBuffer bb, int length) {
        if (length < 0 || length > bb.remaining()) {
            throw new BufferUnderflowException();
        }
    }

    public static final ExtendedGatewayInfo parse(byte[] data) throws Exception {
        ExtendedGatewayInfo model = new ExtendedGatewayInfo();
        parse(data, model);
        return model;
    }

    /**
     * Returns the absolute end offset in data, header included;
     * DeviceGatewayInfoResponsePacketPacketParser advances its own buffer by parseLen of the
     * result, so the two must agree.
     */
    public static int parse(byte[] data, ExtendedGatewayInfo model) throws Exception {
        int currentPosition = 0;
        ByteBuffer bb;
        //parse OptionFrameHeaderPacket
        currentPosition = OptionFrameHeaderPacketPacketParser.parse(data, model);
        bb = ByteBuffer.wrap(data, currentPosition, data.length-currentPosition);

        //parse deviceId
        model.deviceId = bb.getInt();

        //parse deviceType
        model.deviceType = bb.get();

        //parse clientIdLen
        model.clientIdLen = bb.get();

        //parse clientId
        checkLength(bb, model.clientIdLen);
        // clientIdLen is a signed byte, so checkLength lets only 0 to 127 through; 0 leaves
        // clientId unset.
        byte[] byteNam = new byte[model.clientIdLen];
        if (model.clientIdLen > 0) {
            bb.get(byteNam);
            model.clientId = byteNam;
        }

        int length = bb.position();

        return length;
    }

    public static byte[] toBytes(ExtendedGatewayInfo model) throws Exception {
        if (model == null) {
            return null;
        }
        int leastLength = parseLen(model);
        ByteBuffer bb = ByteBuffer.allocate(leastLength);
        byte[] b;
        //toBytes OptionFrameHeaderPacket
        b = OptionFrameHeaderPacketPacketParser.toBytes(model);
        if (b != null) {
            bb.put(b);
        }
        //toBytes deviceId
        bb.putInt(model.deviceId);

        //toBytes deviceType
        bb.put(model.deviceType);

        //toBytes clientIdLen
        bb.put(model.clientIdLen);

        //toBytes clientId
        if (model.clientId != null && model.clientId.length != 0) {
            bb.put(model.clientId);
        } else {
            // A missing clientId is written as clientIdLen zero bytes.
            bb.put(new byte[model.clientIdLen]);
        }

        return bb.array();
    }

    /**
     * Body is 6 fixed bytes plus clientIdLen, e.g. 6+10 = 16, then the header length is added.
     */
    public static int parseLen(ExtendedGatewayInfo model) {
        if (model == null) {
            return 0;
        }
        int leastLength = 0;
        //toBytes deviceId

        leastLength+=4;
        //toBytes deviceType

        leastLength+=1;
        //toBytes clientIdLen

        leastLength+=1;
        //toBytes clientId

        leastLength+=model.clientIdLen;
        leastLength += OptionFrameHeaderPacketPacketParser.parseLen(model);
        return leastLength;
    }
}
