/*
 * Trigger condition holding a single when value, with type code 5, value equality and copy
 * support.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.CommonUtil;

import org.jetbrains.annotations.NotNull;

public class XLinkDateCondition implements XLinkTriggerCondition {

    private int mWhen;

    public XLinkDateCondition(int when) {
        this.mWhen = when;
    }

    /**
     * The int field is widened to long on return, and equals compares these widened values.
     */
    public long getWhen() {
        return mWhen;
    }

    public XLinkDateCondition setWhen(int when) {
        this.mWhen = when;
        return this;
    }

    @Override
    public int getConditionType() {
        return 5;
    }

    @Override
    public boolean update(XLinkTriggerCondition newCondition, boolean callback) {
        if (XLinkDateCondition.class.isInstance(newCondition)) {
            XLinkDateCondition condition = (XLinkDateCondition) newCondition;
            this.mWhen = condition.mWhen;
            return true;
        }
        return false;
    }

    @NotNull
    @Override
    public XLinkDateCondition clone() {
        int when = this.mWhen;
        return new XLinkDateCondition(when);
    }

    @Override
    public boolean equals(Object obj) {
        // The cast runs only after the class check passes, so a foreign type never reaches it.
        boolean ret = CommonUtil.isClassEquals(getClass(), obj) && ((XLinkTriggerCondition) obj).getConditionType() == getConditionType();
        if (ret) {
            XLinkDateCondition other = (XLinkDateCondition) obj;
            ret = other.getWhen() == getWhen();
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Equals compares only when, so returning it keeps equal objects hashing alike.
        return mWhen;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("when:" + this.mWhen);
        builder.append("}");
        return builder.toString();
    }
}
