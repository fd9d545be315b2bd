/*
 * Holds a trigger action that names other triggers by integer ID. IDs can be given to the
 * constructor, added one at a time with addTriggerId or replaced with setTriggerIds. update takes
 * the ID list from another action of this class, either by reference or, when isDeep is true,
 * through clone.
 */
package cn.aldevia.sdk.core.model;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 联动操作实体类
 */
public class XLinkTriggerLinkageAction implements XLinkTriggerAction {
    private List<Integer> mTriggerIds;

    /**
     * 无参构造方法
     */
    public XLinkTriggerLinkageAction() {
    }

    /**
     * 构造方法
     * @param triggerIds 需要联动的联动ID
     */
    public XLinkTriggerLinkageAction(List<Integer> triggerIds) {
        mTriggerIds = triggerIds;
    }

    /**
     * 增加联动ID
     * @param triggerId 联动ID
     * @return 联动操作类
     */
    public XLinkTriggerLinkageAction addTriggerId(int triggerId) {
        // Created on first add so an action built with the no-argument constructor can take IDs;
        // otherwise the ID goes into whatever list was passed in, and the caller holding that list
        // sees it grow.
        if (mTriggerIds == null) {
            mTriggerIds = new ArrayList<>();
        }
        mTriggerIds.add(triggerId);
        return this;
    }

    /**
     * 设置联动ID列表
     * @param triggerIds 联动ID列表
     * @return 联动操作类
     */
    public XLinkTriggerLinkageAction setTriggerIds(List<Integer> triggerIds) {
        mTriggerIds = triggerIds;
        return this;
    }

    /**
     * 获取联动ID列表
     * @return 联动ID列表
     */
    public List<Integer> getTriggerIds() {
        return mTriggerIds;
    }

    @Override
    public int getActionType() {
        return 3;
    }

    @Override
    public boolean update(XLinkTriggerAction action, boolean isDeep) {
        if (XLinkTriggerLinkageAction.class.isInstance(action)) {
            XLinkTriggerLinkageAction linkageAction = (XLinkTriggerLinkageAction)action;
            if (isDeep) {
                linkageAction = linkageAction.clone();
            }

            // With isDeep false both actions hold the same list after this, so an addTriggerId on
            // either changes both.
            mTriggerIds = linkageAction.mTriggerIds;
            return true;
        }
        return false;
    }

    @NotNull
    @Override
    public XLinkTriggerLinkageAction clone() {
        XLinkTriggerLinkageAction linkageAction = new XLinkTriggerLinkageAction();
        // An empty list clones to null; Integer values can't change, so copying the list alone
        // makes the clone independent.
        if (mTriggerIds != null && mTriggerIds.size() > 0) {
            linkageAction.mTriggerIds = new ArrayList<>(mTriggerIds);
        }

        return linkageAction;
    }

    @Override
    public String toString() {
        return "{" +
                "triggerIds:" + (mTriggerIds != null ? Arrays.toString(mTriggerIds.toArray()) : "null") +
            "}";
    }
}
