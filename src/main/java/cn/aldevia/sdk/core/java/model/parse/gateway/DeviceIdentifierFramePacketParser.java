/*
 * Converts a DeviceIdentifierFrame, which has no header, between bytes and its model: a one-byte
 * macLen, mac, a one-byte pidLen and pid. parse reads from index 0 and returns the bytes consumed.
 * toBytes writes the same layout into a buffer of parseLen bytes.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.DeviceIdentifierFrame;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class DeviceIdentifierFramePacketParser {

    private static void checkLength(ByteBuffer bb, int length) {
        if (length < 0 || length > bb.remaining()) {
            throw new BufferUnderflowException();
        }
    }

    public static final DeviceIdentifierFrame parse(byte[] data) throws Exception {
        DeviceIdentifierFrame model = new DeviceIdentifierFrame();
        parse(data, model);
        return model;
    }

    /**
     * Returns 2 + macLen + pidLen, e.g. 11 for a 6-byte mac and a 3-byte pid; bytes after pid are
     * left unread.
     */
    public static int parse(byte[] data, DeviceIdentifierFrame model) throws Exception {
        int currentPosition = 0;
        ByteBuffer bb;
        bb = ByteBuffer.wrap(data, currentPosition, data.length-currentPosition);

        //parse macLen
        model.macLen = bb.get();

        //parse mac
        checkLength(bb, model.macLen);
        // Both lengths are signed bytes checked before allocation, so values from 0x80 up, read as
        // negative, fail with BufferUnderflowException.
        byte[] byteMac = new byte[model.macLen];
        if (model.macLen > 0) {
            bb.get(byteMac);
            model.mac = byteMac;
        }

        //parse pidLen
        model.pidLen = bb.get();

        //parse pid
        checkLength(bb, model.pidLen);
        byte[] bytePid = new byte[model.pidLen];
        if (model.pidLen > 0) {
            bb.get(bytePid);
            model.pid = bytePid;
        }

        int length = bb.position();

        return length;
    }

    public static byte[] toBytes(DeviceIdentifierFrame model) throws Exception {
        if (model == null) {
            return null;
        }
        int leastLength = parseLen(model);
        ByteBuffer bb = ByteBuffer.allocate(leastLength);
        //toBytes macLen
        bb.put(model.macLen);

        //toBytes mac
        if (model.mac != null && model.mac.length != 0) {
            // A given mac or pid must match its length byte, since the buffer holds exactly
            // parseLen bytes.
            bb.put(model.mac);
        } else {
            // Null or empty arrays become zero bytes of the declared length.
            bb.put(new byte[model.macLen]);
        }

        //toBytes pidLen
        bb.put(model.pidLen);

        //toBytes pid
        if (model.pid != null && model.pid.length != 0) {
            bb.put(model.pid);
        } else {
            bb.put(new byte[model.pidLen]);
        }

        return bb.array();
    }

    public static int parseLen(DeviceIdentifierFrame model) {
        if (model == null) {
            return 0;
        }
        int leastLength = 0;
        //toBytes macLen

        leastLength+=1;
        //toBytes mac

        leastLength+=model.macLen;
        //toBytes pidLen

        leastLength+=1;
        //toBytes pid

        leastLength+=model.pidLen;
        return leastLength;
    }
}
