/*
 * Trigger condition holding a from and to pair with type code 6. Update, clone, equals and
 * hashCode all work on both values together.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.CommonUtil;

import org.jetbrains.annotations.NotNull;

public class XLinkDateRangeCondition implements XLinkTriggerCondition {

    private int mFrom;
    private int mTo;

    /**
     * No order between from and to is enforced; the values are stored as given.
     */
    public XLinkDateRangeCondition(int from, int to) {
        this.mFrom = from;
        this.mTo = to;
    }

    public int getFrom() {
        return mFrom;
    }

    /**
     * Setters return this so calls can be chained, for example setFrom(1).setTo(2).
     */
    public XLinkDateRangeCondition setFrom(int from) {
        this.mFrom = from;
        return this;
    }

    public int getTo() {
        return mTo;
    }

    public XLinkDateRangeCondition setTo(int to) {
        this.mTo = to;
        return this;
    }

    @Override
    public int getConditionType() {
        return 6;
    }

    @Override
    public boolean update(XLinkTriggerCondition newCondition, boolean callback) {
        // Only another XLinkDateRangeCondition is accepted: both bounds are copied together and
        // true is returned. Otherwise the result is false and nothing changes.
        if (XLinkDateRangeCondition.class.isInstance(newCondition)) {
            XLinkDateRangeCondition condition = (XLinkDateRangeCondition) newCondition;
            mFrom = condition.mFrom;
            mTo = condition.mTo;
            return true;
        }
        return false;
    }

    @NotNull
    @Override
    public XLinkDateRangeCondition clone() {
        int from = this.mFrom;
        int to = this.mTo;
        return new XLinkDateRangeCondition(from, to);
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = CommonUtil.isClassEquals(getClass(), obj) && ((XLinkTriggerCondition) obj).getConditionType() == getConditionType();
        if (ret) {
            XLinkDateRangeCondition other = (XLinkDateRangeCondition) obj;
            ret = other.getFrom() == getFrom() && other.getTo() == getTo();
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Combines both bounds; for from 1 and to 2 it gives 31 * 1 + 2 = 33.
        return 31 * getFrom() + getTo();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        // Prints like {from:1,to:2}.
        builder.append("from:" + this.mFrom);
        builder.append(",");
        builder.append("to:" + this.mTo);
        builder.append("}");
        return builder.toString();
    }
}
