/*
 * Models a category node of type home, room, zone or unknown. It holds an id, name, parent id,
 * child ids, extra bytes and a device mac-pid map, and can be built from XLinkCategoryInfo
 * records. Identity is the category id alone: equals and hashCode ignore every other field. clone
 * copies the array, list and map. The setters, the builder and update without cloning share the
 * caller's objects.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XLinkCategory implements XLinkTransmittable<XLinkCategory> {
    private int mCategoryId = 0;
    private String mName = "";
    /**
     * Stays CATEGORY_TYPE_UNKNOWN for the no-arg constructor. Builder-made categories take the
     * builder's type, which is also 0 unless set.
     */
    private int mType = CATEGORY_TYPE_UNKNOWN;
    private int mParentCategoryId;
    private byte[] mExtendData;
    /**
     * Null after the no-arg constructor, until checkIfDeviceMapExist(true) creates it.
     */
    private Map<String, String> mDeviceMacPidMap;
    /**
     * 孩子的id列表<<保存孩子列表>>
     */
    private List<Integer> mChildrenCategoryId = null;

    public static final int CATEGORY_TYPE_UNKNOWN = 0x0;
    public static final int CATEGORY_TYPE_HOME = 0x1;
    public static final int CATEGORY_TYPE_ROOM = 0x2;
    public static final int CATEGORY_TYPE_ZONE = 0x3;
    public XLinkCategory() {
    }

    /**
     * Copies references only. Building without setName gives a null name, unlike the no-arg
     * constructor's empty name.
     */
    protected XLinkCategory(Builder builder) {
        mCategoryId = builder.mCategoryId;
        mName = builder.mName;
        mType = builder.mType;
        mParentCategoryId = builder.mParentId;
        mExtendData = builder.mExtendData;
        mChildrenCategoryId = builder.mChildrenId;
        mDeviceMacPidMap = builder.mDeviceMacPidMap;
    }

    public XLinkCategory setName(String name) {
        mName = name;
        return this;
    }

    public XLinkCategory setType(int type) {
        mType = type;
        return this;
    }

    public XLinkCategory setParentCategoryId(int parentId) {
        mParentCategoryId = parentId;
        return this;
    }

    public XLinkCategory setExtendData(byte[] extendData) {
        mExtendData = extendData;
        return this;
    }

    public XLinkCategory setChildrenCategoryId(List<Integer> childrenId) {
        mChildrenCategoryId = childrenId;
        return this;
    }

    public XLinkCategory setDeviceMacPidMap(Map<String, String> deviceMacPidMap) {
        mDeviceMacPidMap = deviceMacPidMap;
        return this;
    }

    public XLinkCategory setCategoryId(int categoryId) {
        mCategoryId = categoryId;
        return this;
    }

    public byte[] getExtendData() {
        return mExtendData;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }

    public int getParentCategoryId() {
        return mParentCategoryId;
    }

    public Map<String, String> getDeviceMacPidMap() {
        return mDeviceMacPidMap;
    }

    public List<Integer> getChildrenCategoryId() {
        return mChildrenCategoryId;
    }

    /**
     * 检测子列表是否存在
     * @param createIfNotExist
     */
    public boolean checkIfChildrenCategoryIdsExist(boolean createIfNotExist) {
        // Returns true when the list exists or was just created. It returns false only when the
        // list is null and creation was not asked for.
        if (mChildrenCategoryId == null) {
            if (createIfNotExist) {
                mChildrenCategoryId = new ArrayList<>();
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 检测设备映射是否存在
     * @param createIfNotExist
     */
    public boolean checkIfDeviceMapExist(boolean createIfNotExist) {
        // Same contract as the child-list check: false only for a null map with createIfNotExist
        // false.
        if (mDeviceMacPidMap == null) {
            if (createIfNotExist) {
                mDeviceMacPidMap = new HashMap<>();
            } else {
                return false;
            }
        }
        return true;
    }


    /**
     * Null input gives an empty list. An exception on any entry discards everything converted so
     * far and also returns an empty list.
     */
    public static List<XLinkCategory> createFromCategoryInfo(List<XLinkCategoryInfo> categoryInfoList) {
        if (categoryInfoList != null) {
            try {
                List<XLinkCategory> list = new ArrayList<>();
                for (XLinkCategoryInfo info: categoryInfoList) {
                    list.add(XLinkCategory.createFromCategoryInfo(info));
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Child ids are unpacked from the info's byte array into ints, and a null name becomes empty.
     * The device map is never set here, so it is the builder's empty map.
     */
    static public XLinkCategory createFromCategoryInfo(XLinkCategoryInfo xLinkCategoryInfo) {
        int[] childrenCategoryIdArray = ByteUtil.byteToIntArray(xLinkCategoryInfo.childrenCategoryIdArray);
        List<Integer> childrenCategoryIdList = new ArrayList<>(childrenCategoryIdArray.length);
        for(int childrenCategoryId : childrenCategoryIdArray) {
            childrenCategoryIdList.add(childrenCategoryId);
        }
        return XLinkCategory.newBuilder()
                .setCategoryId(xLinkCategoryInfo.categoryId)
                .setName(StringUtil.getStringEmptyDefault(xLinkCategoryInfo.name))
                .setExtendData(xLinkCategoryInfo.extendData)
                .setParentCategoryId(xLinkCategoryInfo.parentCategoryId)
                .setType(xLinkCategoryInfo.categoryType)
                .setChildrenId(childrenCategoryIdList)
                .build();
    }

    /**
     * Copies every field from data. With needClone the fields come from a clone, so this object
     * shares no bytes, list or map with data. A null argument changes nothing and returns false.
     */
    @Override
    public boolean update(XLinkCategory data, boolean needClone) {
        if (data != null) {
            if (needClone) {
                data = data.clone();
            }
            mCategoryId = data.mCategoryId;
            mType = data.mType;
            mName = data.mName;
            mExtendData = data.mExtendData;
            mParentCategoryId = data.mParentCategoryId;
            mChildrenCategoryId = data.mChildrenCategoryId;
            mDeviceMacPidMap = data.mDeviceMacPidMap;
            return true;
        }
        return false;
    }

    /**
     * An empty device map is not copied, so the clone holds null where the source held an empty
     * map.
     */
    @NotNull
    @Override
    public XLinkCategory clone() {
        XLinkCategory newCategory = new XLinkCategory();
        newCategory.mCategoryId = mCategoryId;
        newCategory.mType = mType;
        newCategory.mName = mName;
        newCategory.mParentCategoryId = mParentCategoryId;
        if (mExtendData != null) {
            newCategory.mExtendData = Arrays.copyOf(mExtendData, mExtendData.length);
        }
        if (mChildrenCategoryId != null) {
            newCategory.mChildrenCategoryId = new ArrayList<>(mChildrenCategoryId);
        }
        if (mDeviceMacPidMap != null && mDeviceMacPidMap.size() > 0) {
            newCategory.mDeviceMacPidMap = new HashMap<>(mDeviceMacPidMap);
        }
        return newCategory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XLinkCategory)) return false;
            XLinkCategory category = (XLinkCategory) o;
            return mCategoryId == category.mCategoryId;

    }

    /**
     * Returns the id itself, consistent with equals comparing ids.
     */
    @Override
    public int hashCode() {
        return mCategoryId;
    }

    @Override
    public String toString() {
        return "XLinkCategory{" +
                "mCategoryId=" + mCategoryId +
                ", mName='" + mName + '\'' +
                ", mType=" + mType +
                ", mParentCategoryId=" + mParentCategoryId +
                ", mExtendData=" + Arrays.toString(mExtendData) +
                ", mChildrenCategoryId=" + mChildrenCategoryId +
                ", mDeviceMacPidMap=" + mDeviceMacPidMap +
                '}';
    }

    @Deprecated
    public static Builder newBuilder() {
        return new Builder();
    }

    @Deprecated
    public static class Builder {
        private int mCategoryId = 0;
        private String mName;
        private int mType;
        private byte[] mExtendData;
        private int mParentId;
        /**
         * Starts as an empty HashMap, so built categories have a non-null map unless
         * setDeviceMacPidMap passes null.
         */
        private Map<String, String> mDeviceMacPidMap = new HashMap<>();
        private List<Integer> mChildrenId;

        public Builder setName(String name) {
            // Null names are stored as empty strings.
            if(name == null){
                mName = "";
            }else{
                mName = name;
            }
            return this;
        }

        public Builder setDeviceMacPidMap(Map<String, String> deviceMacPidMap) {
            mDeviceMacPidMap = deviceMacPidMap;
            return this;
        }

        public Builder setCategoryId(int id) {
            mCategoryId = id;
            return this;
        }

        public Builder setType(int type) {
            mType = type;
            return this;
        }

        public Builder setExtendData(byte[] data) {
            mExtendData = data;
            return this;
        }

        public Builder setParentCategoryId(int parentId) {
            mParentId = parentId;
            return this;
        }

        public Builder setChildrenId(List<Integer> list) {
            mChildrenId = list;
            return this;
        }

        public XLinkCategory build() {
            return new XLinkCategory(this);
        }


    }
}
