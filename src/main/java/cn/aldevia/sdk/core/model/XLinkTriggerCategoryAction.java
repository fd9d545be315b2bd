/*
 * Describes an action that, for one category id, maps pid strings to lists of data points. The map
 * is created on demand by addTarget or replaced whole by setTargetDataPoints. clone deep-copies
 * the map and its lists, and update adopts another action's id and map, optionally through clone.
 */
package cn.aldevia.sdk.core.model;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联动 - 控制指令
 */
public class XLinkTriggerCategoryAction implements XLinkTriggerAction {
    /**
     * category_ID
     */
    private int mCategoryId;
    /**
     * 控制指令数据点列表
     */
    private Map<String, List<XLinkCoreDataPoint>> mTargetDataPoints;

    public XLinkTriggerCategoryAction(int categoryId) {
        mCategoryId = categoryId;
    }

    /**
     * put replaces any earlier list for the same pid, and the list is stored without being copied.
     */
    public XLinkTriggerCategoryAction addTarget(@NotNull String pid, @NotNull List<XLinkCoreDataPoint> dp){
        if (mTargetDataPoints == null) {
            mTargetDataPoints = new HashMap<>();
        }
        mTargetDataPoints.put(pid, dp);
        return this;
    }

    public XLinkTriggerCategoryAction setTargetDataPoints(Map<String, List<XLinkCoreDataPoint>> targetDataPoints) {
        mTargetDataPoints = targetDataPoints;
        return this;
    }

    public XLinkTriggerCategoryAction setCategoryId(int categoryId) {
        mCategoryId = categoryId;
        return this;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public Map<String, List<XLinkCoreDataPoint>> getTargetDataPoints() {
        return mTargetDataPoints;
    }

    @Override
    public boolean update(XLinkTriggerAction update, boolean clone) {
        // null or another action kind returns false and leaves this action unchanged.
        if (!XLinkTriggerCategoryAction.class.isInstance(update)) {
            return false;
        }
        XLinkTriggerCategoryAction src = (XLinkTriggerCategoryAction) update;
        if (clone) {
            src = src.clone();
        }

        mCategoryId = src.mCategoryId;
        mTargetDataPoints = src.mTargetDataPoints;
        return true;
    }

    @NotNull
    @Override
    public XLinkTriggerCategoryAction clone() {
        XLinkTriggerCategoryAction action = new XLinkTriggerCategoryAction(mCategoryId);
        // A null or empty map leaves the copy's map null, so an empty map clones to null. An entry
        // whose value is null keeps a null value, and null points inside a list are dropped.
        if (mTargetDataPoints != null && mTargetDataPoints.size() > 0) {
            Map<String, List<XLinkCoreDataPoint>> result = new HashMap<>(mTargetDataPoints.size());
            for (Map.Entry<String, List<XLinkCoreDataPoint>> entry : mTargetDataPoints.entrySet()) {
                if (entry.getValue() != null) {
                    List<XLinkCoreDataPoint> pList = new ArrayList<>(entry.getValue().size());
                    for (XLinkCoreDataPoint item : entry.getValue()) {
                        if (item != null) {
                            pList.add((XLinkCoreDataPoint) item.clone());
                        }
                    }
                    result.put(entry.getKey(), pList);
                } else {
                    result.put(entry.getKey(), null);
                }
            }
            action.mTargetDataPoints = result;
        }
        return action;
    }

    @Override
    public String toString() {
        // The map is printed through its own toString, so entries appear in HashMap order.
        return "{" +
                "categoryId:" + mCategoryId +
                ",dps:" + mTargetDataPoints +
                "}";
    }

    @Override
    public int getActionType() {
        // Type code for this action kind.
        return 2;
    }
}
