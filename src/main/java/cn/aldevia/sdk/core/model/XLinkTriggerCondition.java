package cn.aldevia.sdk.core.model;

/**
 * A condition of a trigger. getConditionType is the fixed code of the implementing class.
 */
public interface XLinkTriggerCondition extends XLinkTransmittable<XLinkTriggerCondition> {

    int getConditionType();
}
