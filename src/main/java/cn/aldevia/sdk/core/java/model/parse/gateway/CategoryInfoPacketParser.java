/*
 * Converts a CategoryInfo record, which has no TLV header, between bytes and its model. The fields
 * are categoryId, categoryType, a length-prefixed name, parentCategoryId, a count of child ids at
 * 4 bytes each, and length-prefixed extendData. parse reads from the start of data. toBytes
 * allocates exactly parseLen bytes and writes the same fields in the same order, so the length and
 * count fields must agree with the arrays.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.CategoryInfo;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class CategoryInfoPacketParser {

    /**
     * Fails with BufferUnderflowException on a negative length or one past the remaining bytes,
     * before the array is allocated.
     */
    private static void checkLength(ByteBuffer bb, int length) {
        if (length < 0 || length > bb.remaining()) {
            throw new BufferUnderflowException();
        }
    }

    public static final CategoryInfo parse(byte[] data) throws Exception {
        CategoryInfo model = new CategoryInfo();
        parse(data, model);
        return model;
    }

    /**
     * Returns the offset after extendData, which is the number of bytes consumed because decoding
     * starts at index 0; trailing bytes are left unread.
     */
    public static int parse(byte[] data, CategoryInfo model) throws Exception {
        int currentPosition = 0;
        ByteBuffer bb;
        bb = ByteBuffer.wrap(data, currentPosition, data.length-currentPosition);

        //parse categoryId
        model.categoryId = bb.getInt();

        //parse categoryType
        model.categoryType = bb.get();

        //parse nameLen
        model.nameLen = bb.getShort();

        //parse name
        checkLength(bb, model.nameLen);
        byte[] byteNam = new byte[model.nameLen];
        if (model.nameLen > 0) {
            bb.get(byteNam);
            model.name = byteNam;
        }

        //parse parentCategoryId
        model.parentCategoryId = bb.getInt();

        //parse childrenCategoryIdArraySize
        model.childrenCategoryIdArraySize = bb.getShort();

        //parse childrenCategoryIdArray
        int length = 4*model.childrenCategoryIdArraySize;
        // childrenCategoryIdArraySize is a signed short, so a size of -1 gives length -4 and is
        // rejected here; the largest positive size, 32767, needs 131068 bytes.
        checkLength(bb, length);
        byte[] byteChildren = new byte[length];
        if (length > 0) {
            bb.get(byteChildren);
            // Child ids stay as raw bytes, 4 per id, not as decoded ints.
            model.childrenCategoryIdArray = byteChildren;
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

        length = bb.position();

        return length;
    }

    public static byte[] toBytes(CategoryInfo model) throws Exception {
        if (model == null) {
            return null;
        }
        int leastLength = parseLen(model);
        ByteBuffer bb = ByteBuffer.allocate(leastLength);
        //toBytes categoryId
        bb.putInt(model.categoryId);

        //toBytes categoryType
        bb.put(model.categoryType);

        //toBytes nameLen
        bb.putShort(model.nameLen);

        //toBytes name
        if (model.name != null && model.name.length != 0) {
            bb.put(model.name);
        } else {
            bb.put(new byte[model.nameLen]);
        }

        //toBytes parentCategoryId
        bb.putInt(model.parentCategoryId);

        //toBytes childrenCategoryIdArraySize
        bb.putShort(model.childrenCategoryIdArraySize);

        //toBytes childrenCategoryIdArray
        if (model.childrenCategoryIdArray != null && model.childrenCategoryIdArray.length != 0) {
            bb.put(model.childrenCategoryIdArray);
        } else {
            // A missing child array is written as 4 zero bytes per counted child so the later
            // fields keep their offsets.
            bb.put(new byte[4*model.childrenCategoryIdArraySize]);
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
     * Sums 15 fixed bytes (4+1+2+4+2+2) with nameLen, 4 per child and extendDataLen; e.g. nameLen
     * 4, 2 children and no extendData give 27.
     */
    public static int parseLen(CategoryInfo model) {
        if (model == null) {
            return 0;
        }
        int leastLength = 0;
        //toBytes categoryId

        leastLength+=4;
        //toBytes categoryType

        leastLength+=1;
        //toBytes nameLen

        leastLength+=2;
        //toBytes name

        leastLength+=model.nameLen;
        //toBytes parentCategoryId

        leastLength+=4;
        //toBytes childrenCategoryIdArraySize

        leastLength+=2;
        //toBytes childrenCategoryIdArray

        leastLength+=4*model.childrenCategoryIdArraySize;
        //toBytes extendDataLen

        leastLength+=2;
        //toBytes extendData

        leastLength+=model.extendDataLen;
        return leastLength;
    }
}
