/*
 * Condition of type 7 holding a delay and a last trigger time. update copies both values from
 * another condition of the same class, and clone builds a fresh copy of both. equals and hashCode
 * look only at the delay, so two conditions that differ only in last trigger time are equal.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.core.model.XLinkTriggerCondition;

public class XLinkDelayTriggerCondition implements XLinkTriggerCondition {
    private int mDelay;
    private int mLastTriggerTime;

    public XLinkDelayTriggerCondition(int delay) {
        mDelay = delay;
        // A new condition starts with a last trigger time of 0.
        mLastTriggerTime = 0;
    }

    public XLinkDelayTriggerCondition setDelay(int delay) {
        mDelay = delay;
        return this;
    }

    public XLinkDelayTriggerCondition setLastTriggerTime(int time) {
        mLastTriggerTime = time;
        return this;
    }

    public int getDelay() {
        return mDelay;
    }

    public int getLastTriggerTime() {
        return mLastTriggerTime;
    }

    @Override
    public int getConditionType() {
        //延时触发类型
        return 7;
    }

    /**
     * Returns false and leaves this object unchanged when oldCondition is not an
     * XLinkDelayTriggerCondition, and isInstance(null) is false. compareValue is not used.
     */
    @Override
    public boolean update(XLinkTriggerCondition oldCondition, boolean compareValue) {
        if (XLinkDelayTriggerCondition.class.isInstance(oldCondition)) {
            XLinkDelayTriggerCondition condition = (XLinkDelayTriggerCondition) oldCondition;
            mDelay = condition.mDelay;
            mLastTriggerTime = condition.mLastTriggerTime;
            return true;
        }

        return false;
    }

    /**
     * Builds a new instance through the constructor instead of Object.clone, carrying over both
     * delay and lastTriggerTime.
     */
    @Override
    public XLinkDelayTriggerCondition clone() {
        XLinkDelayTriggerCondition condition = new XLinkDelayTriggerCondition(mDelay).setLastTriggerTime(mLastTriggerTime);
        return condition;
    }

    /**
     * Casts only after CommonUtil.isClassEquals accepts the argument. lastTriggerTime is not
     * compared.
     */
    @Override
    public boolean equals(Object that) {
        boolean eq = false;
        if (CommonUtil.isClassEquals(this.getClass(), that)) {
            XLinkTriggerCondition thatCondition = (XLinkTriggerCondition)that;
            eq = thatCondition.getConditionType() == this.getConditionType() &&
                    ((XLinkDelayTriggerCondition)thatCondition).getDelay() == this.getDelay();
        }
        return eq;
    }

    @Override
    public int hashCode() {
        // Uses the delay alone, matching the fields equals compares.
        return getDelay();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        builder.append("delay:").append(mDelay).append(",");
        builder.append("lastTriggerTime:").append(mLastTriggerTime);
        builder.append("}");
        return builder.toString();
    }
}
