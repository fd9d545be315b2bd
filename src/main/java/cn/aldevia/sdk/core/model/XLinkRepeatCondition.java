/*
 * Holds a repeating-schedule trigger condition as a count plus a unit code taken from the
 * REPEAT_TYPE_ constants. Both fields are plain ints, so clone makes a full copy and update simply
 * copies the two values. equals and hashCode use exactly these two fields.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.CommonUtil;
import org.jetbrains.annotations.NotNull;

/**
 * 重复类型的联动条件
 */
public class XLinkRepeatCondition implements XLinkTriggerCondition {
    /**
     * 重复频率值
     */
    private int mRepeatValue;
    /**
     * 重复频率类型，目前支持 REPEAT_TYPE_ 开头的常量
     */
    private int mRepeatType;

    /**
     * Unit codes for mRepeatType. The no-arg constructor leaves both type and value at 0, which
     * reads as per-hour with a value of 0.
     */
    public static final int REPEAT_TYPE_PER_HOUR = 0;
    public static final int REPEAT_TYPE_PER_DAY = 1;
    public static final int REPEAT_TYPE_PER_WEEK = 2;
    public static final int REPEAT_TYPE_PER_MONTH = 3;
    public static final int REPEAT_TYPE_PER_YEAR = 4;

    public XLinkRepeatCondition(){
    }

    public XLinkRepeatCondition(int repeatValue, int repeatType) {
        mRepeatValue = repeatValue;
        mRepeatType = repeatType;
    }

    public int getRepeatValue() {
        return mRepeatValue;
    }

    public XLinkRepeatCondition setRepeatValue(int repeatValue) {
        mRepeatValue = repeatValue;
        return this;
    }

    public int getRepeatType() {
        return mRepeatType;
    }

    public XLinkRepeatCondition setRepeatType(int repeatType) {
        mRepeatType = repeatType;
        return this;
    }

    @Override
    public boolean update(XLinkTriggerCondition update, boolean clone) {
        // There is no clone branch because both fields are ints copied by value, so the clone flag
        // has no effect here.
        if (!XLinkRepeatCondition.class.isInstance(update)) {
            return false;
        }
        XLinkRepeatCondition src = (XLinkRepeatCondition) update;
        mRepeatType = src.mRepeatType;
        mRepeatValue = src.mRepeatValue;
        return true;
    }

    @NotNull
    @Override
    public XLinkRepeatCondition clone() {
        return new XLinkRepeatCondition(mRepeatValue, mRepeatType);
    }

    @Override
    public boolean equals(Object o) {
        if (!CommonUtil.isClassEquals(getClass(), o)) {
            return false;
        }
        XLinkTriggerCondition target = (XLinkTriggerCondition) o;
        if (target.getConditionType() != getConditionType()) {
            return false;
        }
        XLinkRepeatCondition linkage = (XLinkRepeatCondition) target;
        // Only type and value decide equality; the condition type was already matched above.
        return linkage.getRepeatType() == getRepeatType()
                && linkage.getRepeatValue() == getRepeatValue();
    }

    @Override
    public int hashCode() {
        // For example, type 1 with value 2 hashes to 33, and so does type 0 with value 33.
        return 31 * getRepeatType() + getRepeatValue();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // No separator is written between the two fields, so value 2 with type 1 prints as
        // {repeateValue:2repeateType:1}.
        builder.append("{")
                .append("repeateValue:").append(mRepeatValue)
                .append("repeateType:").append(mRepeatType)
                .append("}");
        return builder.toString();
    }

    @Override
    public int getConditionType() {
        // Type code for this condition kind, checked by equals.
        return 2;
    }
}
