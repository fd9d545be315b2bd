package cn.aldevia.sdk.core.model;

/**
 * An action of a trigger. getActionType is the fixed code of the implementing class.
 */
public interface XLinkTriggerAction extends XLinkTransmittable<XLinkTriggerAction> {

    int getActionType();
}
