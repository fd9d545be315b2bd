/*
 * Converts a category-get request between bytes and a CategoryGetRequestPacket. The layout is a
 * TLV header, a big-endian timestamp and msgId, a one-byte count, then that many 4-byte category
 * ids kept together as one raw byte array. parse resumes after the header offset returned by
 * TLVHeaderPacketPacketParser. toBytes allocates parseLen bytes and writes header and body in wire
 * order.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.CategoryGetRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class CategoryGetRequestPacketPacketParser {

    private static void checkLength(ByteBuffer bb, int length) {
        if (length < 0 || length > bb.remaining()) {
            throw new BufferUnderflowException();
        }
    }

    public static final CategoryGetRequestPacket parse(byte[] data) throws Exception {
        CategoryGetRequestPacket model = new CategoryGetRequestPacket();
        parse(data, model);
        return model;
    }

    public static int parse(byte[] data, CategoryGetRequestPacket model) throws Exception {
        int currentPosition = 0;
        ByteBuffer bb;
        //parse TLVHeaderPacket
        currentPosition = TLVHeaderPacketPacketParser.parse(data, model);
        bb = ByteBuffer.wrap(data, currentPosition, data.length-currentPosition);

        //parse timestamp
        model.timestamp = bb.getInt();

        //parse msgId
        model.msgId = bb.getShort();

        //parse categoryIdArrayLen
        model.categoryIdArrayLen = bb.get();

        //parse categoryArray
        int length = 4*(model.categoryIdArrayLen & 0xFF);
        // The count byte is read unsigned, so 0x82 means 130 ids and 520 bytes; length is never
        // negative, and the check guards only against running past the data.
        checkLength(bb, length);
        byte[] byteNam = new byte[length];
        if (length > 0) {
            bb.get(byteNam);
            model.categoryArray = byteNam;
        }

        // Reuses length for the end offset, counted from the start of data with the header
        // included.
        length = bb.position();

        return length;
    }

    public static byte[] toBytes(CategoryGetRequestPacket model) throws Exception {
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

        //toBytes categoryIdArrayLen
        bb.put(model.categoryIdArrayLen);

        //toBytes categoryArray
        if (model.categoryArray != null && model.categoryArray.length != 0) {
            bb.put(model.categoryArray);
        } else {
            // Without ids the array is zero-filled to 4 bytes per counted id; given ids must be
            // exactly that long to match parseLen.
            bb.put(new byte[4*(model.categoryIdArrayLen & 0xFF)]);
        }

        return bb.array();
    }

    /**
     * Body is 7 fixed bytes plus 4 per id, e.g. a count of 3 gives 19, then the header length is
     * added.
     */
    public static int parseLen(CategoryGetRequestPacket model) {
        if (model == null) {
            return 0;
        }
        int leastLength = 0;
        //toBytes timestamp

        leastLength+=4;
        //toBytes msgId

        leastLength+=2;
        //toBytes categoryIdArrayLen

        leastLength+=1;
        //toBytes categoryArray

        leastLength+=4*(model.categoryIdArrayLen & 0xFF);
        leastLength += TLVHeaderPacketPacketParser.parseLen(model);
        return leastLength;
    }
}
