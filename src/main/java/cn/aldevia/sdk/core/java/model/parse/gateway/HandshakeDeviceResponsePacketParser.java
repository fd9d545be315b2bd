/*
 * Converts a handshake response between bytes and a HandshakeDeviceResponse. The layout is a TLV
 * header, a big-endian timestamp and msgId, a ret byte and, only when model.isSuccess() holds, an
 * 8-byte sessionId and a 16-byte sessionKey. parse, toBytes and parseLen each call isSuccess() at
 * the optional fields, so encoded size and layout follow the same test.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.HandshakeDeviceResponse;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

public class HandshakeDeviceResponsePacketParser {

    public static final HandshakeDeviceResponse parse(byte[] data) throws Exception {
        HandshakeDeviceResponse model = new HandshakeDeviceResponse();
        parse(data, model);
        return model;
    }

    /**
     * Returns the absolute end offset in data, header included.
     */
    public static int parse(byte[] data, HandshakeDeviceResponse model) throws Exception {
        int currentPosition = 0;
        ByteBuffer bb;
        //parse TLVHeaderPacket
        currentPosition = TLVHeaderPacketPacketParser.parse(data, model);
        bb = ByteBuffer.wrap(data, currentPosition, data.length-currentPosition);

        //parse timestamp
        model.timestamp = bb.getInt();

        //parse msgId
        model.msgId = bb.getShort();

        //parse ret
        model.ret = bb.get();

        //parse sessionId
        if (model.isSuccess()) {
            // isSuccess() is tested after ret has been read; there is no checkLength here, so a
            // short input makes bb.get throw BufferUnderflowException.
            byte[] sessionIdByte = new byte[8];
            bb.get(sessionIdByte);
            model.sessionId = sessionIdByte;
        }

        //parse sessionKey
        if (model.isSuccess()) {
            byte[] sessionKeyByte = new byte[16];
            bb.get(sessionKeyByte);
            model.sessionKey = sessionKeyByte;
        }

        int length = bb.position();

        return length;
    }

    public static byte[] toBytes(HandshakeDeviceResponse model) throws Exception {
        if (model == null) {
            return null;
        }
        int leastLength = parseLen(model);
        ByteBuffer bb = ByteBuffer.allocate(leastLength);
        byte[] b;
        //toBytes TLVHeaderPacket
        b = TLVHeaderPacketPacketParser.toBytes(model);
        if (b != null) {
            bb.put(b);
        }
        //toBytes timestamp
        bb.putInt(model.timestamp);

        //toBytes msgId
        bb.putShort(model.msgId);

        //toBytes ret
        bb.put(model.ret);

        //toBytes sessionId
        if (model.isSuccess()) {
            if (model.sessionId != null && model.sessionId.length != 0) {
                // A given sessionId must be exactly 8 bytes and sessionKey exactly 16 to keep the
                // layout; missing ones are written as zeros.
                bb.put(model.sessionId);
            } else {
                bb.put(new byte[8]);
            }
        }
        //toBytes sessionKey
        if (model.isSuccess()) {
            if (model.sessionKey != null && model.sessionKey.length != 0) {
                bb.put(model.sessionKey);
            } else {
                bb.put(new byte[16]);
            }
        }

        return bb.array();
    }

    /**
     * Body is 7 fixed bytes, or 31 when isSuccess() adds 8 for sessionId and 16 for sessionKey,
     * then the header length is added.
     */
    public static int parseLen(HandshakeDeviceResponse model) {
        if (model == null) {
            return 0;
        }
        int leastLength = 0;
        //toBytes sessionId
        if (model.isSuccess()) {
            if ((model.isSuccess())) {
                leastLength+=8;
            }
        }
        //toBytes sessionKey
        if (model.isSuccess()) {
            if ((model.isSuccess())) {
                leastLength+=16;
            }
        }
        //toBytes timestamp

        leastLength+=4;
        //toBytes msgId

        leastLength+=2;
        //toBytes ret

        leastLength+=1;
        leastLength += TLVHeaderPacketPacketParser.parseLen(model);
        return leastLength;
    }
}
