/*
 * Trigger condition holding a delay amount and its TimeUnit, with type code 1. The amount means
 * nothing without the unit, so update, clone, equals and hashCode always treat the two as a pair.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.CommonUtil;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.TimeUnit;

public class XLinkDelayCondition implements XLinkTriggerCondition {

    private int mDelay;
    /**
     * May be null; hashCode maps null to 0, and equals then matches only another null unit.
     */
    private TimeUnit mTimeUnit;

    public XLinkDelayCondition(int delay, TimeUnit timeUnit) {
        this.mDelay = delay;
        this.mTimeUnit = timeUnit;
    }

    public int getDelay() {
        return mDelay;
    }

    public TimeUnit getTimeUnit() {
        return mTimeUnit;
    }

    public XLinkDelayCondition setDelay(int delay) {
        this.mDelay = delay;
        return this;
    }

    public XLinkDelayCondition setTimeUnit(TimeUnit timeUnit) {
        this.mTimeUnit = timeUnit;
        return this;
    }

    @Override
    public int getConditionType() {
        return 1;
    }

    @Override
    public boolean update(XLinkTriggerCondition newCondition, boolean callback) {
        if (XLinkDelayCondition.class.isInstance(newCondition)) {
            // Replaces both fields from another XLinkDelayCondition; any other type or null is
            // rejected with false and no change.
            XLinkDelayCondition condition = (XLinkDelayCondition) newCondition;
            this.mDelay = condition.mDelay;
            this.mTimeUnit = condition.mTimeUnit;
            return true;
        }
        return false;
    }

    @NotNull
    @Override
    public XLinkDelayCondition clone() {
        int delay = this.mDelay;
        // TimeUnit is an enum, so sharing the same constant in the copy is enough.
        TimeUnit timeUnit = this.mTimeUnit;
        return new XLinkDelayCondition(delay, timeUnit);
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = CommonUtil.isClassEquals(getClass(), obj) && ((XLinkTriggerCondition) obj).getConditionType() == getConditionType();
        if (ret) {
            XLinkDelayCondition condition = (XLinkDelayCondition) obj;
            // Using == works for TimeUnit because each enum constant exists only once.
            ret = condition.getDelay() == getDelay() && condition.getTimeUnit() == getTimeUnit();
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // For delay 5 with a null unit this yields 31 * 5 + 0 = 155.
        return 31 * getDelay() + (getTimeUnit() != null ? getTimeUnit().hashCode() : 0);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("delay:" + this.mDelay);
        builder.append(",");
        builder.append("timeUnit:" + this.mTimeUnit);
        builder.append("}");
        return builder.toString();
    }
}
