/*
 * Holds one gateway category record in public fields and builds it from a CategoryInfo by copying
 * each field as-is, so a caller can use the core model type in place of the gateway one.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.core.java.model.gateway.CategoryInfo;

import org.jetbrains.annotations.NotNull;

public class XLinkCategoryInfo {

    public int      categoryId;
    public byte     categoryType;
    public byte[]   name;
    public int      parentCategoryId;
    public byte[]   childrenCategoryIdArray;
    public byte[]   extendData;

    @NotNull
    public static XLinkCategoryInfo createFromCategoryInfo(@NotNull CategoryInfo categoryInfo) {
        XLinkCategoryInfo info = new XLinkCategoryInfo();
        info.categoryId = categoryInfo.categoryId;
        info.categoryType = categoryInfo.categoryType;
        // Plain assignment copies only the array references, so the name, children and extend-data
        // arrays are shared with the source CategoryInfo, and changes to either are visible in
        // both.
        info.name = categoryInfo.name;
        info.parentCategoryId = categoryInfo.parentCategoryId;
        info.childrenCategoryIdArray = categoryInfo.childrenCategoryIdArray;
        info.extendData = categoryInfo.extendData;
        return info;
    }

}
