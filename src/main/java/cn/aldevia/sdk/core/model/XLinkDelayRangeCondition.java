/*
 * Trigger condition describing a delay range from mFrom to mTo in a given TimeUnit, with type code
 * 3. All three values move together through update, clone, equals and hashCode, and the chained
 * setters return this.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.CommonUtil;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.TimeUnit;

public class XLinkDelayRangeCondition implements XLinkTriggerCondition {

    private int mFrom;
    private int mTo;
    /**
     * Applies to both bounds; may be null, which hashCode counts as 0.
     */
    private TimeUnit mTimeUnit;

    /**
     * Bounds are stored as given; nothing checks that from is not above to.
     */
    public XLinkDelayRangeCondition(int from, int to, TimeUnit timeUnit) {
        this.mFrom = from;
        this.mTo = to;
        this.mTimeUnit = timeUnit;
    }

    public int getFrom() {
        return mFrom;
    }

    public XLinkDelayRangeCondition setFrom(int from) {
        this.mFrom = from;
        return this;
    }

    public int getTo() {
        return mTo;
    }

    public XLinkDelayRangeCondition setTo(int to) {
        this.mTo = to;
        return this;
    }

    public TimeUnit getTimeUnit() {
        return mTimeUnit;
    }

    public XLinkDelayRangeCondition setTimeUnit(TimeUnit timeUnit) {
        this.mTimeUnit = timeUnit;
        return this;
    }

    @Override
    public int getConditionType() {
        return 3;
    }

    @Override
    public boolean update(XLinkTriggerCondition newCondition, boolean callback) {
        // Accepts only another XLinkDelayRangeCondition, copying all three fields and returning
        // true. For other types or null it returns false and keeps the current values.
        if (XLinkDelayRangeCondition.class.isInstance(newCondition)) {
            XLinkDelayRangeCondition condition = (XLinkDelayRangeCondition) newCondition;
            this.mFrom = condition.mFrom;
            this.mTo = condition.mTo;
            this.mTimeUnit = condition.mTimeUnit;
            return true;
        }
        return false;
    }

    @NotNull
    @Override
    public XLinkDelayRangeCondition clone() {
        int from = this.mFrom;
        int to = this.mTo;
        TimeUnit timeUnit = this.mTimeUnit;
        return new XLinkDelayRangeCondition(from, to, timeUnit);
    }

    @Override
    public boolean equals(Object obj) {
        // The short-circuit && keeps the cast from running when the class check fails.
        boolean ret = CommonUtil.isClassEquals(getClass(), obj) && ((XLinkTriggerCondition) obj).getConditionType() == getConditionType();
        if (ret) {
            XLinkDelayRangeCondition other = (XLinkDelayRangeCondition) obj;
            // TimeUnit constants compare by identity, so == matches equal units and also two
            // nulls.
            ret = other.getFrom() == getFrom()
                    && other.getTo() == getTo()
                    && other.getTimeUnit() == getTimeUnit();
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Folds in each field with 31; for from 1, to 2 and a null unit, (31 * 1 + 2) * 31 + 0 =
        // 1023.
        int result = getFrom();
        result = 31 * result + getTo();
        result = 31 * result + (getTimeUnit() != null ? getTimeUnit().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("from:" + this.mFrom);
        builder.append(",");
        builder.append("to:" + this.mTo);
        builder.append(",");
        builder.append("timeUnit" + this.mTimeUnit);
        builder.append("}");
        return builder.toString();
    }
}
