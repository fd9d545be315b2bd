/*
 * Converts a category-add request between bytes and a CategoryAddRequestPacket. The layout is a
 * TLV header, then big-endian timestamp, msgId, parentCategoryId and categoryType, then two
 * length-prefixed byte fields, name and extendData. parse lets TLVHeaderPacketPacketParser fill
 * the header and resumes at the offset it returns. toBytes sizes its buffer with parseLen and
 * writes the header bytes, then the body in the same order. The length fields in the model drive
 * both directions, so they must agree with the arrays.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.CategoryAddRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class CategoryAddRequestPacketPacketParser {

    /**
     * Rejects a declared length that is negative or longer than what is left, before any array of
     * that size is made; a short of 0xFFFF reads as -1 and fails here rather than in the
     * allocation.
     */
    private static void checkLength(ByteBuffer bb, int length) {
        if (length < 0 || length > bb.remaining()) {
            throw new BufferUnderflowException();
        }
    }

    public static final CategoryAddRequestPacket parse(byte[] data) throws Exception {
        CategoryAddRequestPacket model = new CategoryAddRequestPacket();
        parse(data, model);
        return model;
    }

    /**
     * Returns bb.position(), which counts from the start of data because wrap keeps the header's
     * end offset as the starting position, so the value is header plus body length.
     */
    public static int parse(byte[] data, CategoryAddRequestPacket model) throws Exception {
        int currentPosition = 0;
        ByteBuffer bb;
        //parse TLVHeaderPacket
        currentPosition = TLVHeaderPacketPacketParser.parse(data, model);
        bb = ByteBuffer.wrap(data, currentPosition, data.length-currentPosition);

        //parse timestamp
        model.timestamp = bb.getInt();

        //parse msgId
        model.msgId = bb.getShort();

        //parse parentCategoryId
        model.parentCategoryId = bb.getInt();

        //parse categoryType
        model.categoryType = bb.get();

        //parse nameLen
        model.nameLen = bb.getShort();

        //parse name
        checkLength(bb, model.nameLen);
        // With nameLen 0 the array is empty and name keeps whatever value the model already had.
        byte[] byteNam = new byte[model.nameLen];
        if (model.nameLen > 0) {
            bb.get(byteNam);
            model.name = byteNam;
        }

        //parse extendDataLen
        model.extendDataLen = bb.getShort();

        //parse extendData
        checkLength(bb, model.extendDataLen);
        byte[] byteExtendData = new byte[model.extendDataLen];
        if (model.extendDataLen > 0) {
            bb.get(byteExtendData);
            model.extendData = byteExtendData;
        }

        int length = bb.position();

        return length;
    }

    public static byte[] toBytes(CategoryAddRequestPacket model) throws Exception {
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

        //toBytes parentCategoryId
        bb.putInt(model.parentCategoryId);

        //toBytes categoryType
        bb.put(model.categoryType);

        //toBytes nameLen
        bb.putShort(model.nameLen);

        //toBytes name
        if (model.name != null && model.name.length != 0) {
            // A non-empty name is copied as-is, so it must hold exactly nameLen bytes to keep
            // extendDataLen and extendData at their offsets.
            bb.put(model.name);
        } else {
            // A null or empty name is written as nameLen zero bytes so the declared length still
            // holds.
            bb.put(new byte[model.nameLen]);
        }

        //toBytes extendDataLen
        bb.putShort(model.extendDataLen);

        //toBytes extendData
        if (model.extendData != null && model.extendData.length != 0) {
            bb.put(model.extendData);
        } else {
            bb.put(new byte[model.extendDataLen]);
        }

        return bb.array();
    }

    /**
     * Body is 15 fixed bytes (4+2+4+1+2+2) plus nameLen plus extendDataLen, then the header
     * length; e.g. nameLen 5 and extendDataLen 0 give 20 plus the header.
     */
    public static int parseLen(CategoryAddRequestPacket model) {
        if (model == null) {
            return 0;
        }
        int leastLength = 0;
        //toBytes timestamp

        leastLength+=4;
        //toBytes msgId

        leastLength+=2;
        //toBytes parentCategoryId

        leastLength+=4;
        //toBytes categoryType

        leastLength+=1;
        //toBytes nameLen

        leastLength+=2;
        //toBytes name

        leastLength+=model.nameLen;
        //toBytes extendDataLen

        leastLength+=2;
        //toBytes extendData

        leastLength+=model.extendDataLen;
        leastLength += TLVHeaderPacketPacketParser.parseLen(model);
        return leastLength;
    }
}
