package cn.aldevia.sdk.core.java.model.gateway;

/**
 * One category record as CategoryInfoPacketParser reads and writes it: id, type, name, parent id,
 * child ids (4 bytes each) and extension data.
 */
public class CategoryInfo {
    public int categoryId;
    public byte categoryType;
    public short nameLen;
    public byte[] name;
    public int parentCategoryId;
    public short childrenCategoryIdArraySize;
    public byte[] childrenCategoryIdArray;
    public short extendDataLen;
    public byte[] extendData;

    public CategoryInfo() {
    }
}
