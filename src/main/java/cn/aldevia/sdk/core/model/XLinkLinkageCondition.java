/*
 * Models a trigger condition that compares one device's data point against a value, or against two
 * bounds for a range check. A caller builds it with the constructor and then either the fluent
 * setters or one of the comparison shortcuts. Each shortcut stores the left value and picks the
 * compare method in a single call. update copies all five fields from another condition of this
 * class, optionally from a fresh copy made by clone. equals also compares the raw values of both
 * data points on top of object equality.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.StringUtil;
import org.jetbrains.annotations.NotNull;

/**
 * 联动 - 设备数据点条件
 */
public class XLinkLinkageCondition implements XLinkTriggerCondition {
    /**
     * 设备MAC
     */
    private String mDeviceMac;
    /**
     * 设备 PID
     */
    private String mDevicePid;
    /**
     * 比较方法，参考 METHOD_ 开头字段
     */
    private byte mCompareMethod;
    /**
     * 待比较值
     */
    private XLinkCoreDataPoint mLeftValue;
    /**
     * 可选，在区间比较的时候使用
     */
    private XLinkCoreDataPoint mRightValue;

    /**
     * Codes stored in mCompareMethod. The constructor never sets that field, so it keeps Java's
     * byte default of 0 and a condition with no method chosen reads as greater-than.
     */
    public static final byte METHOD_GREATER_THAN = 0; // 大于
    public static final byte METHOD_GREATER_EQUAL = 1; // 大于等于
    public static final byte METHOD_LESS_THAN = 2; // 小于
    public static final byte METHOD_LESS_EQUAL = 3; // 小于等于
    public static final byte METHOD_EQUAL = 4; // 等于
    public static final byte METHOD_NOT_EQUAL = 5; // 不等于
    public static final byte METHOD_IN_RANGE = 6; // 区间

    public XLinkLinkageCondition(String deviceMac, String devicePid) {
        mDeviceMac = deviceMac;
        mDevicePid = devicePid;
    }

    public XLinkLinkageCondition setDeviceMac(String deviceMac) {
        mDeviceMac = deviceMac;
        return this;
    }

    public XLinkLinkageCondition setDevicePid(String devicePid) {
        mDevicePid = devicePid;
        return this;
    }

    /**
     * Plain setters change a single field and do not adjust the compare method, so setting a right
     * value alone does not make the condition a range.
     */
    public XLinkLinkageCondition setLeftValue(XLinkCoreDataPoint leftValue) {
        mLeftValue = leftValue;
        return this;
    }

    public XLinkLinkageCondition setRightValue(XLinkCoreDataPoint rightValue) {
        mRightValue = rightValue;
        return this;
    }

    public XLinkLinkageCondition setCompareMethod(byte compareMethod) {
        mCompareMethod = compareMethod;
        return this;
    }

    public String getDeviceMac() {
        return mDeviceMac;
    }

    public String getDevicePid() {
        return mDevicePid;
    }

    public byte getCompareMethod() {
        return mCompareMethod;
    }

    /**
     * 与 getLeftValue 相同
     */
    public XLinkCoreDataPoint getValue() {
        return mLeftValue;
    }

    public XLinkCoreDataPoint getLeftValue() {
        return mLeftValue;
    }

    public XLinkCoreDataPoint getRightValue() {
        return mRightValue;
    }

    /**
     * Each single-value shortcut overwrites the left value and the method but leaves mRightValue
     * as it was. A right value kept from an earlier inRange call therefore still takes part in
     * equals and toString.
     */
    public XLinkLinkageCondition greaterThan(XLinkCoreDataPoint leftValue) {
        mLeftValue = leftValue;
        mCompareMethod = METHOD_GREATER_THAN;
        return this;
    }

    public XLinkLinkageCondition greaterEqual(XLinkCoreDataPoint leftValue) {
        mLeftValue = leftValue;
        mCompareMethod = METHOD_GREATER_EQUAL;
        return this;
    }

    public XLinkLinkageCondition lessThan(XLinkCoreDataPoint leftValue) {
        mLeftValue = leftValue;
        mCompareMethod = METHOD_LESS_THAN;
        return this;
    }

    public XLinkLinkageCondition lessEqual(XLinkCoreDataPoint leftValue) {
        mLeftValue = leftValue;
        mCompareMethod = METHOD_LESS_EQUAL;
        return this;
    }

    public XLinkLinkageCondition equal(XLinkCoreDataPoint leftValue) {
        mLeftValue = leftValue;
        mCompareMethod = METHOD_EQUAL;
        return this;
    }

    public XLinkLinkageCondition notEqual(XLinkCoreDataPoint leftValue) {
        mLeftValue = leftValue;
        mCompareMethod = METHOD_NOT_EQUAL;
        return this;
    }

    /**
     * Both bounds and the range method are set together. Which of the two bounds is the lower one
     * is not checked here.
     */
    public XLinkLinkageCondition inRange(XLinkCoreDataPoint leftValue, XLinkCoreDataPoint rightValue) {
        mLeftValue = leftValue;
        mRightValue = rightValue;
        mCompareMethod = METHOD_IN_RANGE;
        return this;
    }


    /**
     * @param clone 为 true 时先拷贝 update 再保存其内容
     */
    @Override
    public boolean update(XLinkTriggerCondition update, boolean clone) {
        // isInstance returns false for null as well as for other condition kinds, so such input
        // leaves this object unchanged and reports false.
        if (!XLinkLinkageCondition.class.isInstance(update)) {
            return false;
        }
        XLinkLinkageCondition src = (XLinkLinkageCondition) update;
        // Without clone the data points are shared with src, so later changes to them show in both
        // objects; with clone this condition gets its own copies.
        if (clone) {
            src = (XLinkLinkageCondition) src.clone();
        }
        mDeviceMac = src.mDeviceMac;
        mDevicePid = src.mDevicePid;
        mCompareMethod = src.mCompareMethod;
        mLeftValue = src.mLeftValue;
        mRightValue = src.mRightValue;
        return true;
    }

    @NotNull
    @Override
    public XLinkLinkageCondition clone(){
        // Builds a new object instead of calling Object.clone. The strings are copied by
        // reference, being immutable, and each non-null data point is copied through its own
        // clone; a null value stays null.
        XLinkLinkageCondition condition = null;
        condition = new XLinkLinkageCondition(mDeviceMac, mDevicePid);
        condition.mCompareMethod = mCompareMethod;
        if (mLeftValue != null) {
            condition.mLeftValue = mLeftValue.clone();
        }
        if (mRightValue != null) {
            condition.mRightValue = (XLinkCoreDataPoint) mRightValue.clone();
        }
        return condition;
    }

    @Override
    public int hashCode() {
        // The hash uses only mac, pid and method. That keeps it consistent with equals, which
        // checks these three and more, but conditions that differ only in their values share a
        // hash.
        int result = mDeviceMac != null ? mDeviceMac.hashCode() : 0;
        result = 31 * result + (mDevicePid != null ? mDevicePid.hashCode() : 0);
        result = 31 * result + mCompareMethod;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!CommonUtil.isClassEquals(getClass(), o)) {
            return false;
        }
        XLinkTriggerCondition target = (XLinkTriggerCondition) o;
        // For this class getConditionType always returns 4, so this check compares against that
        // code.
        if (target.getConditionType() != getConditionType()) {
            return false;
        }

        XLinkLinkageCondition linkage = (XLinkLinkageCondition) target;
        boolean ret = linkage.getCompareMethod() == getCompareMethod()
                && StringUtil.equals(linkage.getDeviceMac(), getDeviceMac())
                && StringUtil.equals(linkage.getDevicePid(), getDevicePid())
                && CommonUtil.isObjEquals(linkage.getLeftValue(), getLeftValue())
                && CommonUtil.isObjEquals(linkage.getRightValue(), getRightValue());
        // After object equality, the raw values of each data point are compared as an extra step.
        // This runs only when the other side's value is non-null.
        if (ret && linkage.getLeftValue() != null) {
            ret = CommonUtil.isObjEquals(
                    linkage.getLeftValue().getRawValue(),
                    getLeftValue().getRawValue()
            );
        }
        if (ret && linkage.getRightValue() != null) {
            ret = CommonUtil.isObjEquals(
                    linkage.getRightValue().getRawValue(),
                    getRightValue().getRawValue()
            );
        }
        return ret;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // compareMethod is printed as its numeric code, for example 6 for a range condition.
        builder.append("{")
                .append("deviceMac:").append(mDeviceMac)
                .append(",").append("devicePid:").append(mDevicePid)
                .append(",").append("compareMethod:").append(mCompareMethod)
                .append(",").append("leftDp:").append(mLeftValue)
                .append(",").append("rightDp:").append(mRightValue)
                .append("}");
        return builder.toString();
    }

    @Override
    public int getConditionType() {
        // Type code for this condition kind, compared by equals against the other object's code.
        return 4;
    }
}
