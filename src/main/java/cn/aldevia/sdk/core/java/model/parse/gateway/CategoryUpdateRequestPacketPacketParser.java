/*
 * Converts a category-update request between bytes and a CategoryUpdateRequestPacket. The layout
 * is a TLV header, then big-endian timestamp, msgId, categoryId and parentCategoryId, then
 * length-prefixed name and extendData. parse hands the header to TLVHeaderPacketPacketParser and
 * continues from the offset it returns. toBytes fills a buffer sized by parseLen in the same field
 * order.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.CategoryUpdateRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class CategoryUpdateRequestPacketPacketParser {

    private static void checkLength(ByteBuffer bb, int length) {
        if (length < 0 || length > bb.remaining()) {
            throw new BufferUnderflowException();
        }
    }

    public static final CategoryUpdateRequestPacket parse(byte[] data) throws Exception {
        CategoryUpdateRequestPacket model = new CategoryUpdateRequestPacket();
        parse(data, model);
        return model;
    }

    /**
     * Returns the absolute end offset in data, header included, because the wrapped buffer starts
     * at the header's end offset.
     */
    public static int parse(byte[] data, CategoryUpdateRequestPacket model) throws Exception {
        int currentPosition = 0;
        ByteBuffer bb;
        //parse TLVHeaderPacket
        currentPosition = TLVHeaderPacketPacketParser.parse(data, model);
        bb = ByteBuffer.wrap(data, currentPosition, data.length-currentPosition);

        //parse timestamp
        model.timestamp = bb.getInt();

        //parse msgId
        model.msgId = bb.getShort();

        //parse categoryId
        model.categoryId = bb.getInt();

        //parse parentCategoryId
        model.parentCategoryId = bb.getInt();

        //parse nameLen
        model.nameLen = bb.getShort();

        //parse name
        checkLength(bb, model.nameLen);
        // The length check runs first, so a negative or oversized nameLen ends in
        // BufferUnderflowException instead of a bad allocation or a partial read.
        byte[] byteNam = new byte[model.nameLen];
        if (model.nameLen > 0) {
            bb.get(byteNam);
            model.name = byteNam;
        }

        //parse extendDataLen
        model.extendDataLen = bb.getShort();

        //parse extendData
        checkLength(bb, model.extendDataLen);
        // An extendDataLen of 0 reads nothing and leaves extendData as the model had it.
        byte[] byteExtendData = new byte[model.extendDataLen];
        if (model.extendDataLen > 0) {
            bb.get(byteExtendData);
            model.extendData = byteExtendData;
        }

        int length = bb.position();

        return length;
    }

    public static byte[] toBytes(CategoryUpdateRequestPacket model) throws Exception {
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

        //toBytes categoryId
        bb.putInt(model.categoryId);

        //toBytes parentCategoryId
        bb.putInt(model.parentCategoryId);

        //toBytes nameLen
        bb.putShort(model.nameLen);

        //toBytes name
        if (model.name != null && model.name.length != 0) {
            // A given name must be exactly nameLen bytes; a longer one overflows the buffer sized
            // by parseLen.
            bb.put(model.name);
        } else {
            bb.put(new byte[model.nameLen]);
        }

        //toBytes extendDataLen
        bb.putShort(model.extendDataLen);

        //toBytes extendData
        if (model.extendData != null && model.extendData.length != 0) {
            bb.put(model.extendData);
        } else {
            // Missing extendData is padded with extendDataLen zero bytes.
            bb.put(new byte[model.extendDataLen]);
        }

        return bb.array();
    }

    /**
     * Body is 18 fixed bytes (4+2+4+4+2+2) plus nameLen and extendDataLen, e.g. 18+6+2 = 26 for a
     * 6-byte name and 2 bytes of extendData, plus the header.
     */
    public static int parseLen(CategoryUpdateRequestPacket model) {
        if (model == null) {
            return 0;
        }
        int leastLength = 0;
        //toBytes timestamp

        leastLength+=4;
        //toBytes msgId

        leastLength+=2;
        //toBytes categoryId

        leastLength+=4;
        //toBytes parentCategoryId

        leastLength+=4;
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
